package ad.mediation

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.fyber.ads.ofw.OfferWallActivity
import com.fyber.fairbid.internal.ServiceLocator
import com.fyber.offerwall.AnalyticsEvent
import mediation.ShowIds

/**
 * The offer wall screen's web client: the wall's own pages load in it; an offer that leads off the wall opens
 * outside it and, when the show asked for it, closes the wall. Its errors are reported about the screen's show.
 */
open class OfferWebClient(private val activity: Activity) : WebViewClient() {
    /**
     * Read once when the client is built. Uri.parse throws NullPointerException if EXTRA_URL is
     * missing.
     */
    private val page = Uri.parse(activity.intent.getStringExtra(OfferWallActivity.EXTRA_URL))

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        // A matching authority (host and port) keeps the link in the WebView. Returning false lets
        // it load normally.
        if (request.url.authority == page.authority) {
            return false
        }
        // Every other link goes to the system. This throws if no app handles the URL.
        activity.startActivity(Intent(Intent.ACTION_VIEW, request.url))
        if (activity.intent.getBooleanExtra(OfferWallActivity.EXTRA_CLOSE_ON_REDIRECT, false)) {
            OfferwallCloseAction(LazyOfferwallProvider(ServiceLocator).invoke()).invoke()
        }
        return true
    }

    /** Sends the event with the offer wall's others, about this screen's show (request id, placement). */
    fun reportError(event: AnalyticsEvent) {
        // The placement id is null when the wall's URL has no placement_id parameter.
        event.target = ShowIds(activity.intent.getStringExtra("EXTRA_REQUEST_ID"), page.getQueryParameter("placement_id"))
        LazyOfferwallProvider(ServiceLocator).invoke().reportEvent(event)
    }
}
