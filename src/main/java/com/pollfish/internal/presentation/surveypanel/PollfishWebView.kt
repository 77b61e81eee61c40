package com.pollfish.internal.presentation.surveypanel

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import com.pollfish.internal.core.event.EventBus

/**
 * Shows the cached survey page; the page reports through the "Pollfish" script object.
 */
@SuppressLint("SetJavaScriptEnabled", "ViewConstructor")
internal class PollfishWebView(context: Context, private val eventBus: EventBus) : WebView(context) {

    var pageFinishedListener: (() -> Unit)? = null

    init {
        settings.javaScriptEnabled = true
        // File access lets the page load from the app's cache directory.
        settings.allowFileAccess = true
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                // Runs for every page that finishes loading, not only the first.
                pageFinishedListener?.invoke()
            }
        }
        addJavascriptInterface(Bridge(), "Pollfish")
    }

    /**
     * Expects index.html under the cache directory's pollfish folder.
     */
    fun panelOpened() = loadUrl("file://${context.cacheDir}/pollfish/index.html")

    /** Called by the page's script on a background thread; the events go out on the main one. */
    inner class Bridge {
        @JavascriptInterface
        fun surveyCompleted() = report(EventBus.Event.SURVEY_COMPLETED)

        @JavascriptInterface
        fun userNotEligible() = report(EventBus.Event.USER_NOT_ELIGIBLE)

        @JavascriptInterface
        fun close() = report(EventBus.Event.CLOSED)

        private fun report(event: EventBus.Event) {
            post { eventBus.post(event) }
        }
    }
}
