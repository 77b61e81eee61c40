/*
 * WebView client for the offer wall. It logs each page-load error with its code, description and
 * failing URL, then reports an analytics error event. I/O and host-lookup failures are reported as
 * a no-internet error, and every other code maps to the generic loading error.
 */
package ad.mediation;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

import util.OfferwallLog;

public final class OfferWallWebClient extends OfferWebClient {
    public final boolean fullScreen;

    public OfferWallWebClient(final Activity activity, final boolean fullScreen) {
        super(activity);
        this.fullScreen = fullScreen;
    }

    @Override
    public final void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
        OfferwallLog.error(
                "ActivityOfferWebClient",
                String.format(Locale.ENGLISH,
                        "OfferWall WebView triggered an error. Error code: %d, error description: %s. " +
                                "Failing URL: %s",
                        errorCode, description, failingUrl));
        final OfferWallPageError errorEvent;

        // Only these two codes count as a lost connection; for example, ERROR_TIMEOUT falls to the
        // generic error.
        if (errorCode == WebViewClient.ERROR_IO || errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
            errorEvent = OfferWallPageError.ERROR_LOADING_OFFERWALL_NO_INTERNET_CONNECTION;
        } else {
            errorEvent = OfferWallPageError.ERROR_LOADING_OFFERWALL;
        }

        // The event goes to the reporter inherited from OfferWebClient.
        this.reportError(AnalyticsReporter.errorEvent(errorEvent));
    }

}
