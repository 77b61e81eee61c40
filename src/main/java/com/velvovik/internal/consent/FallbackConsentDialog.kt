package com.velvovik.internal.consent

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup

/**
 * The consent sheet when the Material bottom sheet is not available: a dialog at the bottom of
 * the screen, full width, opened expanded (state 3).
 */
internal class FallbackConsentDialog(context: Context) : Dialog(context) {

    var dismissWithAnimation = false

    val behavior = Behavior()

    class Behavior {
        var isDraggable = true
        // Starts at 4. Only state 3, set before the dialog starts, makes the window wrap its
        // content.
        var state = 4
    }

    override fun onStart() {
        super.onStart()
        window?.apply {
            setGravity(Gravity.BOTTOM)
            // Read in onStart, so state and dismissWithAnimation must be set before show.
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                if (behavior.state == 3) ViewGroup.LayoutParams.WRAP_CONTENT else ViewGroup.LayoutParams.MATCH_PARENT)
            if (dismissWithAnimation) setWindowAnimations(android.R.style.Animation_InputMethod)
        }
    }
}
