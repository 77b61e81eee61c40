/*
 * Fits the shared cached-ad base to APS by supplying a factory for AmazonInterstitialDisplay
 * objects. Every constructor argument goes straight to the base, along with
 * AdapterDisposer2.INSTANCE. The factory then reads them back from the base's properties.
 */
package ad.mediation

import android.content.Context
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.offerwall.AmazonInterstitialDisplay
import java.util.concurrent.ExecutorService

class ApsCachedBannerAd2(
    fetchResultFuture: SettableFuture<DisplayableFetchResult>,
    uiThreadExecutorService: ExecutorService,
    context: Context,
    activityProvider: ActivityProvider,
    apsApiWrapper: ApsApiWrapper,
    decodePricePoint: AmazonPricePointLookup
) : AbstractCachedAd<AmazonInterstitialDisplay>(
    fetchResultFuture,
    uiThreadExecutorService,
    context,
    activityProvider,
    apsApiWrapper,
    decodePricePoint,
    AdapterDisposer2.INSTANCE
) {

    /**
     * Each call builds a new AmazonInterstitialDisplay sharing this ad's fetchResultFuture, executor and wrapper, with
     * a fresh display from AdDisplayFactory.
     */
    override fun createCachedAd(d: Double, bidInfo: String): AmazonInterstitialDisplay = AmazonInterstitialDisplay(
        d,
        bidInfo,
        fetchResultFuture,
        uiThreadExecutorService,
        context,
        activityProvider,
        apsApiWrapper,
        AdDisplayFactory.createDisplay("newBuilder().build()")
    )
}
