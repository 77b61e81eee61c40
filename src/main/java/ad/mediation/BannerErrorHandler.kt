/*
 * Reports a failed banner request by logging it and failing the banner view's pending request
 * future with the error.
 */
package ad.mediation

import com.fyber.fairbid.ads.banner.internal.BannerView
import com.fyber.fairbid.internal.Logger

internal class BannerErrorHandler(private val bannerView: BannerView) : (Throwable) -> Unit {

    override fun invoke(error: Throwable) {
        Logger.debug(
            """BannerView - Banner request finished with an error - ${error.message}
                        |Setting its result to be used on the next time interval""".trimMargin()
        )

        // The future completes exceptionally, so whoever waits on it sees this error.
        bannerView.requestResultFuture.setException(error)
    }
}
