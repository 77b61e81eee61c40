package ad.mediation

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.mediation.abstr.CachedAd
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import org.json.JSONObject

/** A marketplace full-screen ad, loaded from the exchange's auction reply. */
abstract class CachedInterstitialAdBase : CachedAd {
    /**
     * fetchResult is the fetch's future; headers are the auction reply's HTTP headers.
     */
    abstract fun load(fetchResult: SettableFuture<DisplayableFetchResult>, auctionResponseBody: JSONObject, headers: Map<String, String>)
}
