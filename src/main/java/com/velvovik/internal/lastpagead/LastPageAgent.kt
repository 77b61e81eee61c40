/*
 * Full-screen form of the house ad. requestAd reports loaded at once. showAd places the shared
 * last-page view, plus a Close button, in a full-screen dialog. The dialog's listeners turn its
 * lifecycle into agent events: shown when it appears, then completed and closed when it is
 * dismissed.
 */
package com.velvovik.internal.lastpagead

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.widget.Button
import android.widget.LinearLayout
import com.velvovik.internal.mediation.MediationNetworkInfo
import com.velvovik.internal.mediation.MediationUnitRegistry
import com.velvovik.mediation.MediationAgent
import ads.core.LastPageAd as LastPageContent

/**
 * The house ad full screen: ready at once, shown in a full-screen dialog; closing it completes the
 * ad.
 */
internal open class LastPageAgent(
    private val content: LastPageContent,
    registry: MediationUnitRegistry,
    info: MediationNetworkInfo
) : MediationAgent("LastPage") {

    init {
        initManager(registry, 0.0, info)
        priceAccuracy = 2
        errorCode = -1
    }

    override fun requestAd() {
        onAdLoaded()
    }

    override fun showAd(activity: Activity) {
        val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        val page = createLastPageView(activity, content, this)
        // The Close button is appended below the title and description.
        page.addView(Button(activity).apply {
            text = "Close"
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.rgb(33, 33, 33))
            setOnClickListener { dialog.dismiss() }
        }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        dialog.setContentView(page)
        // The dialog is not cancelable, so Back does not close it and only the Close button
        // dismisses it.
        dialog.setCancelable(false)
        dialog.setOnShowListener { onAdShown() }
        dialog.setOnDismissListener {
            // Completed is reported before closed on every dismissal.
            onAdCompleted()
            onAdClosed()
        }
        dialog.show()
    }
}
