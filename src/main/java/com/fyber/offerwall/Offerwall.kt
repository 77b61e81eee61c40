/*
 * Serves the offer wall of one app and user: construction wires an analytics pipeline and reports
 * the SDK start, show builds the page URL into an intent for OfferWallActivity, and
 * requestCurrency asks the server for earned currency. A currency request reads the last
 * transaction id from the private preferences file fairbid.offerwall.transactions, keyed
 * userId/currencyId. CurrencyResponseHandler checks the signed reply; then, on the UI executor,
 * the new id is stored, a toast may be shown and the callback is told. analyticsReporter's
 * initializer also sets eventSender, so both exist once construction ends.
 */
package com.fyber.offerwall

import ad.mediation.AdvertisingIdHolder
import ad.mediation.AnalyticsConfiguration
import ad.mediation.AnalyticsReporter2
import ad.mediation.DataHolder
import ad.mediation.EventReporter
import ad.mediation.LogBridge
import ad.mediation.OfferWallEventSender
import ad.mediation.PayloadSender
import ad.mediation.OfferWallCloseCallback
import ad.mediation.SdkContext
import ad.mediation.ShowIntentCallback
import ad.mediation.VirtualCurrencyCallback
import ad.mediation.VirtualCurrencyConfig
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.fyber.ads.ofw.OfferWallActivity
import com.fyber.fairbid.ads.offerwall.OfferWallListener
import com.fyber.fairbid.ads.offerwall.ShowOptions
import com.fyber.fairbid.ads.offerwall.VirtualCurrencyListener
import com.fyber.fairbid.ads.offerwall.VirtualCurrencyRequestOptions
import com.fyber.fairbid.http.connection.HttpClient
import com.fyber.fairbid.http.responses.ResponseHandler
import com.fyber.fairbid.internal.ServiceLocator
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.sdk.R
import currency.CurrencyErrorResponse
import currency.CurrencySuccessResponse
import org.json.JSONException
import org.json.JSONObject
import requests.CurrencyRequestCallback
import requests.RequestFailureReason
import requests.ShowErrorType
import java.io.InputStream
import java.util.UUID
import java.util.concurrent.atomic.AtomicReference
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import ad.mediation.AdvertisingSettings
import ad.mediation.ScreenUtils
import com.fyber.fairbid.ads.OfferWallStartOptions
import com.fyber.fairbid.internal.FairBidState
import com.fyber.fairbid.internal.TrackingIDsUtils
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import java.util.concurrent.Callable
import java.util.concurrent.Future

/**
 * The offer wall of one app and user, served from serverUrl: shows its page and asks for the
 * virtual currency the user earned since the last transaction seen (kept per user and currency),
 * telling the user of the coins in a toast when asked to.
 */
class Offerwall(
    val appId: String,
    val userId: String,
    private val securityToken: String?,
    private val serverUrl: String,
    private val sdkContext: SdkContext,
    val listener: AtomicReference<OfferWallListener>,
    val vcsListener: AtomicReference<VirtualCurrencyListener?>,
) {
    /**
     * One clock shared by the event factory, the reporter and the request times given to the show
     * and currency callbacks.
     */
    private val clockHelper = Utils.ClockHelper()

    /**
     * Assigned inside analyticsReporter's initializer below, which runs during construction, so
     * reportEvent can use it on any built instance.
     */
    private lateinit var eventSender: OfferWallEventSender

    /** The offer wall's own analytics: its start event, then its other events once the start is answered. */
    private val analyticsReporter: AnalyticsReporter2 = with(ServiceLocator) {
        val context = contextReference.applicationContext
        // Events go out on the ServiceLocator executor and are logged through LogBridge; the same
        // sender also serves the start reporter and crash reporting.
        val sender = EventReporter(PayloadSender(executor), LogBridge)
        // One queue is shared by the start handler and eventSender, so start and later events pass
        // through it.
        val queue = QueuingEventSender(sender, executor, PausableTask.Dependencies(contextReference, executor))
        val startHandler = EventSender(DataHolder(context), queue, AdvertisingIdHolder(context))
        val eventFactory = AnalyticsEvent.EventFactory(clockHelper)
        // The offer wall's module: the device and app values of its start event and crash reports.
        val startOptions = OfferWallStartOptions(appId, securityToken != null)
        // Nothing is looked up until the Callable is called; each call submits a new advertising
        // id lookup and returns its Future.
        val advertisingId = Callable<Future<*>?> {
            executor.submit(Callable {
                AdvertisingIdClient.getAdvertisingIdInfo(context).let { AdCacheRequests.CacheResult(it.id, it.isLimitAdTrackingEnabled) }
            })
        }
        val startTask = OfferWallStartTask(contextReference, contextReference, startOptions, AdvertisingSettings(FairBidState()), advertisingId)
        val module = OfferWallInfoProvider(context, startTask, ScreenUtils(context), TrackingIDsUtils(), Utils(), startOptions)
        // Crash reports get the same module and start options as the start event.
        startCrashReporting(sender, eventFactory).run { setOfferWallModule(module); setStartOptions(startOptions) }
        // The start handler is built before this reporter, so its start-failure hook can only be
        // set here, once the reporter exists.
        val startReporter = SdkStartReporter(
            ProductName.OFFERWALL, eventFactory, executor, sender, startHandler,
            module, PausableTask.Dependencies(contextReference, executor), DataHolder(context), startOptions
        ).also { startHandler.reportStartEventFailure = it::sendStartFailEvent }
        eventSender = OfferWallEventSender(queue, AnalyticsConfiguration())
        OfferWallEventReporter(startReporter, eventFactory, eventSender, clockHelper)
    }

    init {
        // Runs after every property above, so the start is reported once per instance, before any
        // show or currency request.
        analyticsReporter.reportSdkStart()
    }

    /**
     * The show is reported first; with no application context, the callback gets
     * NULL_CONTEXT_REFERENCE and no intent is built.
     */
    fun show(showOptions: ShowOptions, placementId: String) {
        analyticsReporter.reportShow(showOptions, placementId)
        val presenter = OfferWallCloseCallback(listener, analyticsReporter, clockHelper.currentTimeMillis, showOptions)
        val callback = ShowIntentCallback(presenter, placementId, sdkContext)
        val context = sdkContext.activityProvider.applicationContext
            ?: return callback.onRequestError(ShowErrorType.NULL_CONTEXT_REFERENCE)
        // Appends offerwall to serverUrl's path, then appid, uid and placement_id; custom
        // parameters follow, and since appendQueryParameter adds rather than replaces, a custom
        // name equal to a fixed one appears twice.
        val page = Uri.parse(serverUrl).buildUpon().appendPath("offerwall")
            .appendQueryParameter("appid", appId).appendQueryParameter("uid", userId)
            .appendQueryParameter("placement_id", placementId)
        showOptions.customParams?.forEach { (name, value) -> page.appendQueryParameter(name, value) }
        // Each show carries a fresh random request id along with the page URL and closeOnRedirect.
        callback.onIntentAvailable(
            Intent(context, OfferWallActivity::class.java)
                .putExtra("EXTRA_REQUEST_ID", UUID.randomUUID().toString())
                .putExtra(OfferWallActivity.EXTRA_URL, page.build().toString())
                .putExtra(OfferWallActivity.EXTRA_CLOSE_ON_REDIRECT, showOptions.closeOnRedirect)
        )
    }

    /** Sends an event of the offer wall's screen with the offer wall's other events. */
    fun reportEvent(event: AnalyticsEvent) = eventSender.sendEvent(event, false)

    /** Finishes the offer wall's screen when it is the one in front. */
    fun close() {
        (sdkContext.activityProvider.foregroundActivity as? OfferWallActivity)?.finish()
    }

    /**
     * Reports the request, then fails early with no network call: NULL_CONTEXT without an
     * application context, MISSING_SECURITY_TOKEN without a token, since the reply could not be
     * verified.
     */
    fun requestCurrency(options: VirtualCurrencyRequestOptions) {
        analyticsReporter.reportVcsRequest(options)
        val callback = VirtualCurrencyCallback(
            options, VirtualCurrencyConfig(vcsListener, analyticsReporter, clockHelper.currentTimeMillis)
        )
        val context = sdkContext.activityProvider.applicationContext
            ?: return callback.onFailure(RequestFailureReason.NULL_CONTEXT)
        val token = securityToken ?: return callback.onFailure(RequestFailureReason.MISSING_SECURITY_TOKEN)
        val transactions = context.getSharedPreferences("fairbid.offerwall.transactions", Context.MODE_PRIVATE)
        // One key per user and currency: user u1 with currency gold gives u1/gold, and with no
        // currency id it gives u1/.
        val key = "$userId/${options.currencyId.orEmpty()}"
        // ltid sends the transaction id last stored under that key, or the getString default when
        // none is stored.
        val url = Uri.parse(serverUrl).buildUpon().appendPath("vcs")
            .appendQueryParameter("appid", appId).appendQueryParameter("uid", userId)
            .appendQueryParameter("ltid", transactions.getString(key, ""))
        options.currencyId?.let { url.appendQueryParameter("currency_id", it) }
        // The request runs on the ServiceLocator executor; the lambda runs only for a verified,
        // parsed reply, on the UI executor.
        HttpClient.createHttpConnectionBuilder(url.build().toString())
            .withResponseHandler(CurrencyResponseHandler(token, callback) { response ->
                // Kept under the answer's currency, and under no currency too when it is the default one.
                val edit = transactions.edit().putString("$userId/${response.currencyId}", response.latestTransactionId)
                // The default currency's id is also stored under u1/, so a later request without a
                // currency id continues from the same transaction.
                if (response.isDefaultCurrency) edit.putString("$userId/", response.latestTransactionId)
                edit.apply()
                // The toast needs both the caller's toastOnReward and a positive delta; a reply of
                // 0 coins still stores the id and succeeds.
                if (options.toastOnReward && response.amount > 0) {
                    val text = context.getString(R.string.fb_ofw_coins_earned, response.amount, response.currencyName)
                    Toast.makeText(context, text, Toast.LENGTH_LONG).show()
                }
                callback.onSuccess(response)
            })
            .build().trigger(ServiceLocator.executor)
    }

    /**
     * Takes the server's answer when its signature (HMAC-SHA256 of the body under the security
     * token, header X-Signature) matches; the outcome reaches the callback on the main thread.
     */
    private class CurrencyResponseHandler(
        private val token: String,
        private val callback: CurrencyRequestCallback,
        private val onCurrency: (CurrencySuccessResponse) -> Unit,
    ) : ResponseHandler<String> {
        override fun process(statusCode: Int, contentType: String?, content: InputStream): String =
            content.bufferedReader().use { it.readText() }

        override fun onSuccess(statusCode: Int, headers: Map<String, List<String>>, response: String?) {
            val body = response.orEmpty()
            // The header name matches in any case and only its first value counts; a missing
            // header gives null, which never equals a signature.
            val signature = headers.entries.firstOrNull { it.key.equals("X-Signature", true) }?.value?.firstOrNull()
            // Strings are compared exactly, so the header must hold the lowercase hex that sign
            // produces.
            val result: Any = if (signature != sign(token, body)) {
                CurrencyErrorResponse(CurrencyErrorResponse.ErrorType.RESPONSE_SIGNATURE_DOES_NOT_MATCH, null)
            } else try {
                // getDouble, getString and getBoolean throw on a missing or mistyped field, and
                // JSONObject throws on a body that is not an object; each such case becomes
                // INVALID_SIGNATURE_RESPONSE.
                JSONObject(body).run {
                    CurrencySuccessResponse(
                        getDouble("delta_of_coins"), getString("latest_transaction_id"),
                        getString("currency_id"), getString("currency_name"), getBoolean("is_default")
                    )
                }
            } catch (e: JSONException) {
                CurrencyErrorResponse(CurrencyErrorResponse.ErrorType.INVALID_SIGNATURE_RESPONSE, e.message)
            }
            // Both outcomes reach their callbacks on the UI executor; a success goes to
            // onCurrency, which stores the id before calling onSuccess.
            ServiceLocator.uiExecutor.execute {
                if (result is CurrencySuccessResponse) onCurrency(result) else callback.onError(result as CurrencyErrorResponse)
            }
        }

        override fun onError(statusCode: Int, headers: Map<String, List<String>>, response: String?, errorMessage: String?) {
            ServiceLocator.uiExecutor.execute {
                // A status of -1 is reported as no internet connection; any other status counts as
                // a bad response.
                if (statusCode == -1) {
                    callback.onFailure(RequestFailureReason.NO_INTERNET_CONNECTION)
                } else {
                    // Uses the body's message field when the body is JSON that has one, otherwise
                    // the client's errorMessage.
                    val message = try { JSONObject(response.orEmpty()).optString("message", errorMessage) } catch (e: JSONException) { errorMessage }
                    callback.onError(CurrencyErrorResponse(CurrencyErrorResponse.ErrorType.VCS_BAD_RESPONSE, message))
                }
            }
        }

        /**
         * HMAC-SHA256 keyed by the token's bytes over the body's bytes, with each of the 32 result
         * bytes written as two lowercase hex digits, giving 64 characters.
         */
        private fun sign(token: String, body: String): String =
            Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(token.toByteArray(), "HmacSHA256")) }
                .doFinal(body.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
