/*
 * Fetches the app's mediation config from the given URL, with the app id as a query parameter, and
 * passes each parsed MediationConfig to onConfig. A MediateRequestTask is handed to
 * Requester.request, which logs whether it is a test-suite request and runs the task on the
 * executor; the task calls fetch, whose HTTP call is triggered on the same executor. A JSON error
 * while building the config goes to the same onError that logs HTTP failures.
 */
package com.fyber.fairbid.mediation.config

import com.fyber.fairbid.http.connection.HttpClient
import com.fyber.fairbid.http.responses.JsonObjectResponseHandler
import com.fyber.fairbid.internal.Logger
import org.json.JSONException
import org.json.JSONObject
import java.net.URLEncoder
import java.util.concurrent.ScheduledExecutorService

/**
 * Asks the config server (the mediate endpoint: the start's config URL) for the app's mediation
 * config again; a config it answers goes to onConfig.
 */
class MediateEndpointHandler(
    private val url: String,
    private val appId: String,
    private val executor: ScheduledExecutorService,
    private val onConfig: (MediationConfig) -> Unit
) {
    val requester = Requester()

    /**
     * The test-suite flag only changes the log line; both kinds of request run the same fetch.
     */
    inner class Requester {
        fun request(task: MediateRequestTask, isTestSuite: Boolean) {
            Logger.debug("MediateEndpointHandler - mediate request${if (isTestSuite) " (test suite)" else ""}")
            executor.execute(task)
        }
    }

    fun fetch() {
        // The app id is URL-encoded as UTF-8, and "?" is appended to url as it stands.
        HttpClient.createHttpConnectionBuilder("$url?app_id=" + URLEncoder.encode(appId, "UTF-8"))
            .withResponseHandler(object : JsonObjectResponseHandler {
                override fun onSuccess(statusCode: Int, headers: Map<String, List<String>>, response: JSONObject?) {
                    try {
                        // A null body becomes an empty JSONObject, so onConfig still gets a
                        // config, with no networks or placements.
                        onConfig(MediationConfig(response ?: JSONObject()))
                    } catch (e: JSONException) {
                        // Only JSONException is rerouted here; other exceptions from the
                        // constructor, such as an unknown ad_type in valueOf, are not caught.
                        onError(statusCode, headers, response, e.toString())
                    }
                }

                override fun onError(statusCode: Int, headers: Map<String, List<String>>, response: JSONObject?, errorMessage: String?) {
                    // A failure is only logged, and onConfig is not called.
                    Logger.error("MediateEndpointHandler - the mediate request failed: $statusCode $errorMessage")
                }
            }).build().trigger(executor)
    }
}

/** One request of the mediate endpoint. */
class MediateRequestTask(private val handler: MediateEndpointHandler, val isTestSuite: Boolean) : Runnable {
    override fun run() = handler.fetch()
}
