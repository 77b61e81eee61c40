/*
 * LastPageAd wraps the view from createLastPageView as a banner agent. LastPageAgent's full-screen
 * dialog uses the same builder. Loading never goes to the network: requestAd reports loaded at
 * once. Clicks reach the agent through the panel's listener, which reports the click before it
 * tries to open the URL.
 */
package com.velvovik.internal.lastpagead

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.velvovik.internal.mediation.MediationNetworkInfo
import com.velvovik.internal.mediation.MediationUnitRegistry
import com.velvovik.mediation.BannerMediationAd
import com.velvovik.mediation.MediationAgent
import ads.core.LastPageAd as LastPageContent

/**
 * The house ad as a banner: it is ready at once and a tap opens its destination.
 */
internal class LastPageAd(
    context: Context,
    content: LastPageContent,
    registry: MediationUnitRegistry,
    info: MediationNetworkInfo
) : BannerMediationAd("LastPage", false) {

    private val adView: View

    init {
        initManager(registry, 0.0, info)
        priceAccuracy = 2
        // The view is built once and reused for every load. Its click listener reports clicks
        // through this agent.
        adView = createLastPageView(context, content, this)
        adView.layoutParams = createLayoutParams()
        errorCode = -1
    }

    override val view: View
        get() = adView

    override fun requestAd() {
        // Every request succeeds immediately, so this agent never reports a no-fill.
        onAdLoaded()
    }
}

/**
 * Title and description of the house ad on a light panel; a tap reports the click and opens the
 * destination URL.
 */
internal fun createLastPageView(context: Context, content: LastPageContent, agent: MediationAgent): LinearLayout {
    return LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER
        setBackgroundColor(Color.rgb(255, 243, 224))
        addView(TextView(context).apply {
            text = content.title
            setTextColor(Color.BLACK)
            setTypeface(typeface, Typeface.BOLD)
            gravity = Gravity.CENTER
        })
        addView(TextView(context).apply {
            text = content.description
            setTextColor(Color.DKGRAY)
            gravity = Gravity.CENTER
        })
        setOnClickListener {
            // The click is counted even when opening the destination fails below.
            agent.onAdClicked()
            try {
                // NEW_TASK is needed because the context may not be an activity; LastPageAd
                // accepts any Context.
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(content.url))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            } catch (e: Throwable) {
                agent.warning("Open last page: $e")
            }
        }
    }
}
