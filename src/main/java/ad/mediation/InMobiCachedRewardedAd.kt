/*
 * Holds one InMobi interstitial loaded from programmatic markup and shows it as a rewarded ad.
 * loadPmn must run first: it creates the listener and the InMobiInterstitial, or it fails the
 * fetch future when markup is missing. After that, isAvailable follows the SDK's readiness. show
 * either posts the display to the UI executor or sends NOT_READY, and it returns the same
 * adDisplay every time.
 */
package ad.mediation

import android.content.Context
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.CachedAd
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.fairbid.sdk.ads.PMNAd
import com.inmobi.ads.InMobiInterstitial
import java.util.concurrent.ExecutorService

internal class InMobiCachedRewardedAd(
    private val placementId: Long,
    private val context: Context,
    cpraExtra: java.util.LinkedHashMap<String, String>,
    private val uiExecutor: ExecutorService,
    val adDisplay: AdDisplay
) : CachedAd {

    val displayName = "InMobiCachedRewardedAd ($placementId)"

    private var interstitialAd: InMobiInterstitial? = null

    /**
     * Assigned in loadPmn before the interstitial is built, because the interstitial's constructor
     * and setListener both take it.
     */
    private lateinit var adListener: InMobiRewardedListener

    private val extras = cpraExtra

    /**
     * False until loadPmn has built an interstitial, then whatever the SDK reports through
     * isReady.
     */
    override val isAvailable: Boolean
        get() = interstitialAd?.isReady ?: false

    private fun showLoadedAd() {
        val ad = interstitialAd

        if (ad != null) {
            ad.show()
        } else {
            Logger.error("$displayName - Rewarded ad was not loaded")
        }
    }

    override fun show(): AdDisplay {
        Logger.debug("$displayName - show() called")

        if (isAvailable) {
            uiExecutor.execute {
                showLoadedAd()
            }
        } else {
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        }

        return adDisplay
    }

    fun loadPmn(pmnAd: PMNAd, fetchResult: SettableFuture<DisplayableFetchResult>) {
        Logger.debug("$displayName - loadPmn() called. PMN = $pmnAd")
        adListener = InMobiRewardedListener(this, fetchResult)
        val markup = pmnAd.getMarkup()
        if (!markup.isNullOrEmpty()) {
            val interstitial = InMobiInterstitial(context, placementId, adListener).apply {
                // The default extras are merged with the CPRA extras, and the right-hand map wins
                // on duplicate keys, so a CPRA value overrides a default with the same key.
                setExtras(InMobiDefaultExtras.extras + extras)
                setListener(adListener)
                load(markup.toByteArray())
            }
            interstitialAd = interstitial
        } else {
            Logger.debug("$displayName - markup is null.")
            val fetchFailure = FetchFailure(
                RequestFailure.INTERNAL,
                "PMN markup is null"
            )
            // The failure goes straight into the fetch future, and interstitialAd is left
            // unchanged.
            fetchResult.set(DisplayableFetchResult(fetchFailure))
        }
    }

}
