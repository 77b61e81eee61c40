package com.pollfish.internal.presentation.surveypanel

import com.pollfish.builder.Position

/**
 * Survey Panel Position
 */
enum class PollfishSurveyPanelPosition(val value: Int) {
    LEFT(value = 0),
    RIGHT(value = 1);

    companion object {

        /**
         * @param indicatorPosition
         * Pollfish position of indicator
         *
         * @return the respective survey panel position
         */
        fun fromIndicatorPosition(indicatorPosition: Position): PollfishSurveyPanelPosition =
            when (indicatorPosition) {
                Position.TOP_LEFT,
                Position.MIDDLE_LEFT,
                Position.BOTTOM_LEFT -> LEFT

                Position.TOP_RIGHT,
                Position.MIDDLE_RIGHT,
                Position.BOTTOM_RIGHT -> RIGHT
            }
    }
}
