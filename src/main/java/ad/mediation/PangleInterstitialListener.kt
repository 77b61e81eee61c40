/*
 * Forwards Pangle interstitial interaction callbacks to the adapter: a click is reported as a
 * click, a dismissal as a close, and showing as a display success.
 */
package ad.mediation

import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionListener

internal class PangleInterstitialListener(private val pangleInterstitialAdapter: PangleInterstitialAdapter) :
    PAGInterstitialAdInteractionListener {

    override fun onAdClicked() {
        pangleInterstitialAdapter.reportClick()
    }

    override fun onAdDismissed() {
        pangleInterstitialAdapter.reportClose()
    }

    override fun onAdShowed() {
        pangleInterstitialAdapter.reportDisplaySuccess()
    }

}
