/*
 * Builds the consent dialog and the consent platform object. createConsentDialog first tries to
 * build the Material bottom sheet dialog through reflection, so no compile-time reference to that
 * class is needed. If any step throws, it falls back to FallbackConsentDialog with the same
 * settings: not cancelable, animated dismissal, the consent_dialog layout, dragging off and
 * behavior state 3. Both paths must stay in step, because callers bind views from consent_dialog
 * on whichever dialog comes back.
 */
package com.velvovik.internal.consent

import android.app.Dialog
import android.content.Context
import androidx.annotation.MainThread
import com.velvovik.internal.NotInlineFunction
import com.velvovik.sdk.android.R

internal object ConsentDialogFactory {

    @MainThread
    fun createConsentDialog(context: Context): Dialog {
        // Any Throwable, such as a missing class or method, sends control to the fallback, and a
        // dialog already built by reflection is then dropped.
        return try {
            createBottomSheetDialog(context)
        } catch (t: Throwable) {
            FallbackConsentDialog(context).apply {
                setCancelable(false)
                dismissWithAnimation = true
                setContentView(R.layout.consent_dialog)
                behavior.isDraggable = false
                behavior.state = 3
            }
        }
    }

    private fun createBottomSheetDialog(context: Context): Dialog {
        val dialogClass = Class.forName("com.google.android.material.bottomsheet.BottomSheetDialog")
        val dialog = dialogClass.getConstructor(Context::class.java)
            .newInstance(context) as Dialog
        dialogClass.getMethod("setCancelable", Boolean::class.java)
            .invoke(dialog, false)
        dialogClass.getMethod("setDismissWithAnimation", Boolean::class.java)
            .invoke(dialog, true)
        dialogClass.getMethod("setContentView", Int::class.java)
            .invoke(dialog, R.layout.consent_dialog)
        val behavior = dialogClass.getMethod("getBehavior")
            .invoke(dialog)
        // Methods are looked up on the behavior's runtime class, so setDraggable and setState must
        // be public there.
        val bottomSheetClass = behavior!!.javaClass
        bottomSheetClass.getMethod("setDraggable", Boolean::class.java)
            .invoke(behavior, false)
        bottomSheetClass.getMethod("setState", Int::class.java)
            .invoke(behavior, 3)
        return dialog
    }

    /**
     * ConsentFlowController calls this only after UserMessagingPlatform has loaded, and it catches
     * Exception around the call.
     */
    @NotInlineFunction
    fun createPlatform(context: Context): ConsentPlatform {
        return UmpConsentPlatform(context)
    }

}
