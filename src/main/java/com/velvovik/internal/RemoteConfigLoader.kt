/*
 * Builds the request URL once in setup, then makes one GET in run on a worker thread. Every path
 * through run that returns normally ends in exactly one applyConfig call on the manager. On
 * success the call gets the parsed settings and a null error; otherwise it gets null settings and
 * a reason.
 */
package com.velvovik.internal

import android.content.Context
import android.net.Uri
import androidx.annotation.WorkerThread
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.velvovik.internal.impl.AdsManagerImpl
import com.velvovik.sdk.android.R
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Fetches a manager's configuration from the config server, whose address is the system property
 * velvovik.config.url or else the string resource cas_config_url.
 */
class RemoteConfigLoader(context: Context, private val manager: AdsManagerImpl) {

    /**
     * setup must run before run, which requests whatever this holds.
     */
    private var url = ""

    fun setup(context: Context, managerId: String, enabledPlacements: Int, customData: String?) {
        // The system property, when set, overrides the bundled resource.
        val base = System.getProperty("velvovik.config.url") ?: context.getString(R.string.cas_config_url)
        val builder = Uri.parse(base).buildUpon()
            .appendQueryParameter("id", managerId)
            .appendQueryParameter("placements", enabledPlacements.toString())
        // The custom parameter is left out entirely when there is no custom data.
        if (customData != null) builder.appendQueryParameter("custom", customData)
        url = builder.build().toString()
    }

    @WorkerThread
    fun run() {
        val text: String
        val code: Int
        try {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = 10_000
            connection.readTimeout = 10_000
            // Reading responseCode sends the request. A 10 s connect or read timeout raises an
            // IOException and takes the Connection failed path.
            code = connection.responseCode
            text = if (code == 200) connection.inputStream.bufferedReader().use { it.readText() } else ""
            connection.disconnect()
        } catch (e: IOException) {
            manager.applyConfig(null, "Connection failed")
            return
        }
        if (code != 200) {
            // A 404 means the server does not know this id; any other non-200 code is reported
            // with its number.
            manager.applyConfig(null, if (code == 404) "Not registered ID" else "Server error $code")
            return
        }
        // Malformed JSON and an empty body both end as null here and are reported as Invalid
        // response.
        val settings: RemoteSettings? = try {
            Gson().fromJson(text, RemoteSettings::class.java)
        } catch (e: JsonParseException) {
            null
        }
        if (settings == null) {
            manager.applyConfig(null, "Invalid response")
            return
        }
        settings.source = "remote"
        manager.applyConfig(settings, null)
    }
}
