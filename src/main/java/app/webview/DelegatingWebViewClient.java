/*
 * Forwards WebView page events to the PageListener given at construction. onPageStarted clears the
 * error flag before notifying the listener. Both onReceivedError overloads pass their error code
 * to handleError, so a host-lookup failure calls onConnectionError once until the next page start.
 * Whether a URL load is overridden is decided wholly by the listener's return value.
 */
package app.webview;

import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class DelegatingWebViewClient extends WebViewClient {

    interface PageListener {
        boolean shouldOverrideLoad(WebView view, String url);

        void onPageFinished(WebView view);

        void onPageLoadStarted(WebView view, String url);

        void onConnectionError();
    }

    private final PageListener listener;
    private boolean errorReported = false;

    DelegatingWebViewClient(PageListener listener) {
        this.listener = listener;
    }

    // Reports a failed host lookup to the listener at most once per page load.
    private void handleError(int errorCode) {
        if (errorReported) {
            return;
        }
        // Other error codes are ignored and leave the flag unset, so a later host-lookup failure
        // in the same load is still reported.
        if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
            errorReported = true;
            listener.onConnectionError();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        listener.onPageFinished(view);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Resetting before the listener runs lets each new load report its own lookup failure.
        errorReported = false;
        listener.onPageLoadStarted(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String error, String failingUrl) {
        super.onReceivedError(view, errorCode, error, failingUrl);
        handleError(errorCode);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return listener.shouldOverrideLoad(view, url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // WebResourceError.getErrorCode exists only from API 23, so below that this overload skips
        // handleError.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            handleError(error.getErrorCode());
        }
    }
}
