package ads.core

interface AdEvents : AdCallback {

    /**
     * Adds a shown event that carries the ad info, alongside the argument-less onShown.
     */
    fun onAdShown(ad: AdInfo2)

    override fun onShown(ad: AdInfo2) {
        onShown()
        onAdShown(ad)
    }

    /**
     * The impression with its revenue, after the ad is shown.
     */
    fun onImpression(ad: AdInfo2) {
    }
}
