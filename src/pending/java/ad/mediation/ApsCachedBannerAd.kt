package ad.mediation

import android.content.Context
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.offerwall.b4_2
import java.util.concurrent.ExecutorService

class ApsCachedBannerAd(
    private val width: Int,
    private val height: Int,
    private val screenUtils: ScreenUtils,
    fetchOptions: FetchOptions,
    fetchResultFuture: SettableFuture<*>,
    uiThreadExecutorService: ExecutorService,
    context: Context,
    activityProvider: ActivityProvider,
    apsApiWrapper: ApsApiWrapper,
    decodePricePoint: PricePointDecoder
) : ApsCachedAd(
    fetchResultFuture, uiThreadExecutorService,  context,  activityProvider, apsApiWrapper,  decodePricePoint,
    ApsFetchOptions(fetchOptions)
) {

    /**
     * Ignores nothing from the caller: price and bidInfo come from the APS bid, width and height
     * from the constructor.
     */
    override fun createBanner(price: Double, bidInfo: String): Any {
        val adSize = DefaultBuilder.build("newBuilder().build()")
        return b4_2(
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
