/*
 * Maps Pangle banner interaction events onto the adapter: a shown ad marks the billable
 * impression, a click is reported through the adapter, and dismissal is ignored.
 */
package ad.mediation

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionListener

class PangleBannerListener(val adapter: PangleBannerAdapter) : PAGBannerAdInteractionListener {
    override fun onAdShowed() {
        adapter.adDisplay.billableImpressionListener.set(true)
    }

    override fun onAdClicked() {
        adapter.reportClick()
    }

    override fun onAdDismissed() {
    }
}
