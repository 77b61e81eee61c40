package ad.mediation

import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionListener

/**
 * Forwards Pangle interstitial click, dismiss and show callbacks to the adapter one to one.
 */
internal class PangleInterstitialListener(private val pangleInterstitialAdapter: PangleInterstitialAdapter) :
    PAGInterstitialAdInteractionListener {

    override fun onAdClicked() {
        pangleInterstitialAdapter.handleClick()
    }

    override fun onAdDismissed() {
        pangleInterstitialAdapter.handleDismiss()
    }

    override fun onAdShowed() {
        pangleInterstitialAdapter.handleShow()
    }

}
