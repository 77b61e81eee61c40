package ads.core

interface AdEvents : AdCallback {

    /**
     * Adds a shown event that carries the ad info, alongside the argument-less onShown.
     */
    fun onAdShown(ad: AdInfo2)
}
