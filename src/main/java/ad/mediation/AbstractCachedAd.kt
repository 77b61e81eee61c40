package ad.mediation

import android.content.Context
import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdResponse
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import java.util.concurrent.ExecutorService

/**
 * An APS slot's bid: its encoded price point is priced through the network's price points, then the
 * bid's ad is created and fetched, which completes the fetch future; a bid at an unknown price point
 * is no fill.
 */
abstract class AbstractCachedAd<T>(
    val fetchResultFuture: SettableFuture<DisplayableFetchResult>,
    val uiThreadExecutorService: ExecutorService,
    val context: Context,
    val activityProvider: ActivityProvider,
    val apsApiWrapper: ApsApiWrapper,
    private val decodePricePoint: (String) -> Double,
    private val fetch: (T) -> Unit
) : DTBAdCallback {
    /**
     * Builds the network's cached ad for a bid already priced; the fetch passed in then loads it.
     */
    abstract fun createCachedAd(pricePoint: Double, bidInfo: String): T

    override fun onSuccess(response: DTBAdResponse) {
        // decodePricePoint gives a negative price for a price point the network does not know.
        val price = decodePricePoint(response.pricePoint)
        if (price < 0) {
            // An unknown price point ends the fetch as no fill, and no ad is created.
            fetchResultFuture.set(DisplayableFetchResult(FetchFailure(RequestFailure.NO_FILL, "Unknown price point ${response.pricePoint}")))
        } else {
            fetch(createCachedAd(price, response.bidInfo))
        }
    }

    override fun onFailure(error: AdError) {
        // Request errors count as configuration errors; any code not listed here becomes UNKNOWN,
        // and the APS message is kept.
        val failure = when (error.code) {
            AdError.ErrorCode.NO_FILL -> RequestFailure.NO_FILL
            AdError.ErrorCode.NETWORK_ERROR -> RequestFailure.NETWORK_ERROR
            AdError.ErrorCode.NETWORK_TIMEOUT -> RequestFailure.TIMEOUT
            AdError.ErrorCode.REQUEST_ERROR -> RequestFailure.CONFIGURATION_ERROR
            else -> RequestFailure.UNKNOWN
        }
        fetchResultFuture.set(DisplayableFetchResult(FetchFailure(failure, error.message)))
    }
}
