/*
 * Wraps an InMobi interstitial that is loaded from programmatic markup and shown later. loadPmn
 * creates the listener around the caller's result future. It then either fails that future at once
 * when the markup is null or empty, or builds the InMobiInterstitial, applies the extras and
 * starts loading the markup bytes. isAvailable is true only when an interstitial exists and
 * reports ready; only then does show post the display to uiExecutor, and otherwise it sends
 * NOT_READY. Either way, show returns the same adDisplay.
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
import java.util.LinkedHashMap
import java.util.concurrent.ExecutorService

class InMobiCachedInterstitialAd(
    val placementId: Long,
    val context: Context,
    extras: LinkedHashMap<String, String>,
    val uiExecutor: ExecutorService,
    val adDisplay: AdDisplay
) : CachedAd {

    val extras: Map<String, String> = extras

    var interstitial: InMobiInterstitial? = null

    /**
     * Set at the start of loadPmn; reading it before loadPmn has run throws an exception.
     */
    lateinit var adListener: InterstitialAdListener2

    val logPrefix = "InMobiCachedInterstitialAd ($placementId)"

    private fun showInterstitial() {
        interstitial?.show()
            ?: Logger.error("InMobiCachedInterstitialAd - Interstitial ad was not loaded")
    }

    override val isAvailable: Boolean get() = interstitial?.isReady == true

    fun loadPmn(pmn: PMNAd, result: SettableFuture<DisplayableFetchResult>) {
        Logger.debug("$logPrefix - loadPmn() called. PMN = $pmn")
        adListener = InterstitialAdListener2(this, result)
        val markup = pmn.markup
        if (markup.isNullOrEmpty()) {
            Logger.debug("$logPrefix - markup is null.")
            result.set(
                DisplayableFetchResult(
                    FetchFailure(
                        RequestFailure.INTERNAL,
                        "PMN markup is null"
                    )
                )
            )
        } else {
            interstitial = InMobiInterstitial(context, placementId, adListener).apply {
                // With map addition, entries in extras override InMobiDefaultExtras.extras when
                // keys collide.
                setExtras(InMobiDefaultExtras.extras + extras)
                setListener(adListener)
                load(markup.toByteArray())
            }
        }
    }

    override fun show(): AdDisplay {
        Logger.debug("$logPrefix - show() called")
        if (isAvailable) {
            // Showing is posted to uiExecutor. If interstitial has become null by the time it
            // runs, showInterstitial logs an error instead of showing.
            uiExecutor.execute {
                showInterstitial()
            }
        } else {
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        }
        return adDisplay
    }
}
