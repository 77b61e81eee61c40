/*
 * Produces cached Amazon rewarded adapters from bid results. The superclass constructor receives
 * the shared future, UI executor, context, activity provider, API wrapper, price point lookup and
 * adapter disposer. createCachedAd then hands the given price point and bid info, along with those
 * same shared objects, to a new adapter.
 */
package ad.mediation

import android.content.Context
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.offerwall.AmazonRewardedAdapter
import java.util.concurrent.ExecutorService

class ApsBidFactory(
    fetchResultFuture: SettableFuture<DisplayableFetchResult>,
    uiThreadExecutorService: ExecutorService, context: Context,
    activityProvider: ActivityProvider, apsApiWrapper: ApsApiWrapper,
    decodePricePoint: AmazonPricePointLookup
) : AbstractCachedAd<AmazonRewardedAdapter>(
    fetchResultFuture,
    uiThreadExecutorService,
    context,
    activityProvider,
    apsApiWrapper,
    decodePricePoint,
    AdapterDisposer
) {
    /**
     * Each adapter gets its own newly created AdDisplay.
     */
    override fun createCachedAd(pricePoint: Double, bidInfo: String): AmazonRewardedAdapter {
        return AmazonRewardedAdapter(
            pricePoint,
            bidInfo,
            fetchResultFuture,
            uiThreadExecutorService,
            context,
            this.activityProvider,
            apsApiWrapper,
            AdDisplayFactory.createDisplay("newBuilder().build()")
        )
    }
}
