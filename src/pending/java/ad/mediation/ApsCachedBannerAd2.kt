package ad.mediation

import android.content.Context
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.offerwall.k0_2
import java.util.concurrent.ExecutorService

class ApsCachedBannerAd2(
    fetchResultFuture: SettableFuture<DisplayableFetchResult>,
    uiThreadExecutorService: ExecutorService,
    context: Context,
    activityProvider: ActivityProvider,
    apsApiWrapper: ApsApiWrapper,
    decodePricePoint: AmazonPricePointLookup
) : AbstractCachedAd(
    fetchResultFuture,
    uiThreadExecutorService,
    context,
    activityProvider,
    apsApiWrapper,
    decodePricePoint,
    DemandType.INTERSTITIAL
) {

    /**
     * Each call builds a new k0_2 sharing this ad's fetchResultFuture, executor and wrapper, with
     * a fresh display from AdDisplayFactory.
     */
    override fun createAd(d: Double, bidInfo: String): Any = k0_2(
        d,
        bidInfo,
        context,
        activityProvider,
        uiThreadExecutorService,
        fetchResultFuture,
        apsApiWrapper,
        AdDisplayFactory.createDisplay("newBuilder().build()")
    )
}
