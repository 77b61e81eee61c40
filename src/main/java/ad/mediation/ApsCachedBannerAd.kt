/*
 * Connects an APS banner to the shared cached-ad base. The constructor passes the fetch future, UI
 * executor, context, activity provider, API wrapper and price-point lookup to AbstractCachedAd,
 * along with an AdapterFetchAction built from the fetch options. It keeps width, height and screen
 * utils for itself, and uses them to build each adapter.
 */
package ad.mediation

import android.content.Context
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.offerwall.ApsBannerAdapter
import java.util.concurrent.ExecutorService

class ApsCachedBannerAd(
    private val width: Int,
    private val height: Int,
    private val screenUtils: ScreenUtils,
    fetchOptions: FetchOptions,
    fetchResultFuture: SettableFuture<DisplayableFetchResult>,
    uiThreadExecutorService: ExecutorService,
    context: Context,
    activityProvider: ActivityProvider,
    apsApiWrapper: ApsApiWrapper,
    decodePricePoint: AmazonPricePointLookup
) : AbstractCachedAd<ApsBannerAdapter>(
    fetchResultFuture, uiThreadExecutorService,  context,  activityProvider, apsApiWrapper,  decodePricePoint,
    AdapterFetchAction(fetchOptions)
) {

    /**
     * Each call builds a new ApsBannerAdapter. It combines the given price and bidInfo with this
     * banner's width, height and screenUtils and the values held by the base class.
     */
    override fun createCachedAd(price: Double, bidInfo: String): ApsBannerAdapter {
        val adSize = AdDisplayFactory.createDisplay("newBuilder().build()")
        return ApsBannerAdapter(
            price,
            bidInfo,
            width,
            height,
            fetchResultFuture,
            uiThreadExecutorService,
            context,
            apsApiWrapper,
            screenUtils,
            adSize
        )
    }

}
