/*
 * Wraps an AppLovin ad that has already been loaded and shows it in an interstitial dialog. Each
 * show() creates a new dialog and attaches one shared AppLovinCachedAdListener, built from this
 * ad, for both click and display events. It then renders whatever `ad` holds at that moment. The
 * same adDisplay passed to the constructor is returned, so callers follow the outcome through that
 * object.
 */
package ad.mediation

import android.content.Context
import com.applovin.adview.AppLovinInterstitialAd
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinSdk
import com.fyber.fairbid.adtransparency.interceptors.MetadataProvider
import com.fyber.fairbid.adtransparency.interceptors.applovin.AppLovinInterceptor
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

internal class AppLovinCachedInterstitialAd(
    instanceId: String,
    context: Context,
    applovinSdk: AppLovinSdk,
    fetchFuture: SettableFuture<DisplayableFetchResult>,
    metadataProvider: AppLovinInterceptor,
    adDisplay: AdDisplay
) : AbstractAd() {

    var ad: AppLovinAd? = null

    val instanceId: String = instanceId
    val context: Context = context
    val applovinSdk: AppLovinSdk = applovinSdk
    val fetchFuture: SettableFuture<DisplayableFetchResult> = fetchFuture
    val metadataProvider: MetadataProvider = metadataProvider
    val adDisplay: AdDisplay = adDisplay

    /**
     * Created once for each cached ad, so every dialog that show() creates reports to this same
     * listener.
     */
    private val listener =
        AppLovinCachedAdListener(this)

    /**
     * Always reports available, without checking whether `ad` has been set.
     */
    override val isAvailable: Boolean
        get() = true

    override fun show(): AdDisplay {
        // A new dialog is built on every call, so dialogs are not reused between shows.
        val interstitialAdDialog = AppLovinInterstitialAd.create(
            applovinSdk, context
        )


        interstitialAdDialog.setAdClickListener(listener)
        interstitialAdDialog.setAdDisplayListener(listener)

        interstitialAdDialog.showAndRender(ad)

        return adDisplay
    }
}
