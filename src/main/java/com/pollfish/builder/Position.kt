package com.pollfish.builder

import com.pollfish.internal.presentation.surveypanel.PollfishSurveyPanelPosition

/**
 * Where on the screen the survey indicator stands; its side is the side the panel opens from.
 */
enum class Position {
    TOP_LEFT,
    MIDDLE_LEFT,
    BOTTOM_LEFT,
    TOP_RIGHT,
    MIDDLE_RIGHT,
    BOTTOM_RIGHT;

    /**
     * Derived on each read by PollfishSurveyPanelPosition, not stored.
     */
    val side: PollfishSurveyPanelPosition
        get() = PollfishSurveyPanelPosition.fromIndicatorPosition(this)
}
