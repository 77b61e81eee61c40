/*
 * Wraps any Throwable in a BannerError with its message and RequestFailure.UNKNOWN, and reports it
 * as the banner's load error.
 */
package ad.mediation

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.ads.banner.BannerError
import com.fyber.fairbid.ads.banner.internal.BannerView

class BannerErrorCallback(val banner: BannerView) : Function1<Throwable, Unit> {
    override fun invoke(error: Throwable) {
        val e = BannerError(error.message, RequestFailure.UNKNOWN)

        banner.onLoadError(e)
    }
}
