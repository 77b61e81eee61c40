/*
 * Builds one auction request for a placement and ad unit, posts it as JSON to an exchange
 * endpoint, and turns the HTTP outcome into the result of a settable future held by the caller.
 * requestAuction records the start time and calls sendAuctionRequest. That method gathers session
 * info from programmatic network adapters, blocking until their start futures finish, then
 * assembles the body from user, privacy, device, location, request, unit, mediation and session
 * data. A listener on a timeout-wrapped future hands the outcome to handleAuctionResponse, which
 * reports analytics, posts an event-bus message and completes auctionResult with a response object
 * or an AuctionException. auctionStartTime is shared between sending and handling, so
 * requestAuction must be the entry point.
 */
package com.fyber.offerwall

import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Pair
import com.fyber.fairbid.common.concurrency.FutureUtils
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.http.FairBidHttpUtils
import com.fyber.fairbid.http.connection.HttpClient
import com.fyber.fairbid.http.requests.DefaultUserAgentProvider
import com.fyber.fairbid.http.requests.JsonPostBodyProvider
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Framework
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.TrackingIDsUtils
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.mediation.adapter.AdapterPool
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkAdapter
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkInfo
import com.fyber.fairbid.mediation.pmn.ProgrammaticSessionInfo
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.ads.PMNAd
import com.fyber.fairbid.sdk.mediation.adapter.marketplace.MarketplaceAdapter
import com.fyber.fairbid.sdk.placements.Placement
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult
import com.fyber.fairbid.sdk.session.UserSessionTracker
import com.fyber.fairbid.sdk.testsuite.bus.EventBus
import com.fyber.fairbid.user.Gender
import com.fyber.fairbid.user.UserInfo
import ad.mediation.AdUnit
import core.AuctionBodyParseException
import ad.mediation.AuctionRequestResponse
import core.AuctionResponseException
import ad.mediation.TimeWindow
import core.MarketplaceAuctionResponse
import ad.mediation.ExchangeAuctionResponse
import core.OldMediationResponse
import com.fyber.fairbid.mediation.pmn.OnScreenFetchPolicy
import ad.mediation.ProgrammaticAuctionResponse
import core.PrivacyStore
import ad.mediation.PrefixedLogger
import ad.mediation.AuctionFetchResult
import core.TrackingUrls
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * Each instance drives a single auction. The auctionResult future comes from the caller and is
 * returned unchanged by requestAuction, so the caller observes the outcome through the future it
 * supplied. The fallback flag is carried into every analytics report and adds a request header,
 * and testMode forces the test-ad flag into the body.
 */
class AuctionRequester(
    private val mediationRequest: MediationRequest,
    private val programmaticNetworks: List<NetworkModel>,
    private val placement: Placement,
    private val adUnit: AdUnit,
    private val exchangeData: Map<String, Any>,
    private val adapterPool: AdapterPool,
    private val executor: ScheduledExecutorService,
    private val clockHelper: Utils.ClockHelper,
    idUtils: IdUtils,
    analyticsReporter: MediationEventReporter,
    private val fallback: Boolean,
    private val testMode: Boolean,
    logger: PrefixedLogger?,
    private val auctionResult: SettableFuture<TimeWindow>
) {
    private val idUtils: IdUtils = idUtils
    private val analyticsReporter: MediationEventReporter = analyticsReporter
    /**
     * A null logger is replaced with a prefixed logger tagged with this instance, so the rest of
     * the class never null-checks it.
     */
    private val logger: PrefixedLogger = logger ?: PrefixedLogger("AuctionAgent", this) { it }
    /**
     * Written only by requestAuction. handleAuctionResponse reads it to compute durations and to
     * stamp results, so if sendAuctionRequest is called on its own it stays 0 and those durations
     * become the raw clock value.
     */
    private var auctionStartTime: Long = 0

    fun requestAuction(
        exchangeEndpoint: String,
        auctionTimeoutSec: Int,
        auditResult: WaterfallAuditResult,
        disableMarketplace: Boolean,
        sessionTracker: UserSessionTracker,
        externalTrackingIDsUtils: TrackingIDsUtils,
        privacyStore: PrivacyStore,
        isChild: Boolean
    ): SettableFuture<TimeWindow> {
        // Taken before the body is built, so the measured duration also covers the blocking wait
        // for programmatic adapters in getProgrammaticNetworks.
        auctionStartTime = clockHelper.getCurrentTimeMillis()
        logger.debug("go")

        sendAuctionRequest(
            exchangeEndpoint,
            auctionTimeoutSec,
            auditResult,
            disableMarketplace,
            sessionTracker,
            externalTrackingIDsUtils,
            privacyStore,
            isChild
        )

        // The request is still in flight here. The future is completed later by
        // handleAuctionResponse on the executor.
        return auctionResult
    }

    /**
     * Body sections are built one by one, each in its own runCatching whose last step attaches the
     * section to auctionRequestBody. If any put in a section throws, the error is logged and that
     * whole section is left out of the body, while the other sections are still sent.
     */
    fun sendAuctionRequest(
        exchangeEndpoint: String,
        auctionTimeoutSec: Int,
        auditResult: WaterfallAuditResult,
        disableMarketplace: Boolean,
        sessionTracker: UserSessionTracker,
        externalTrackingIDsUtils: TrackingIDsUtils,
        privacyStore: PrivacyStore,
        isChild: Boolean
    ) {
        val connectionFuture = SettableFuture.create<AuctionRequestResponse>()
        // The connection future is wrapped so the listener sees a timeout failure after
        // auctionTimeoutSec seconds, scheduled on the shared executor. For example, a value of 3
        // fails the wrapped future after 3 seconds without a result.
        val listenerFuture = FutureUtils.withTimeout(
            connectionFuture,
            executor,
            auctionTimeoutSec.toLong(),
            TimeUnit.SECONDS
        )

        // The handler is given the timeout-wrapped future, not the raw connection future. The
        // listener added at the end reads whatever outcome that future carries.
        val responseHandler = AuctionResponseHandler(listenerFuture)

        // PMN -> collect the session info of the programmatic networks
        val programmaticNetworkInfoList = getProgrammaticNetworks()

        // Precondition: the adapter pool must hold a marketplace adapter that provides auction
        // parameters for this placement id. Otherwise the non-null assertions here and below throw
        // before any request is sent.
        val fyberMarketplace =
            (adapterPool.getAdapter(Network.FYBERMARKETPLACE.canonicalName) as MarketplaceAdapter?)!!
        val sdkModel = fyberMarketplace.parametersProvider.getAuctionParameters(placement.id.toString())

        // Called before the body is assembled, so the tracker is updated before its sessions are
        // serialized into contextual_data further down.
        sessionTracker.trackAuction()

        val marketplaceParameters = sdkModel!!
        val auctionRequestBody = JSONObject()

        val clientParams = JSONObject()
        runCatching {
            // Age is sent only when a non-negative value is known. For example, a birthdate giving
            // 34 is sent as 34, and a null or negative result omits the key.
            UserInfo.getAgeFromBirthdate()?.takeIf { it >= 0 }?.let { clientParams.put("age", it.toInt()) }
            // Only male and female are sent, as their code. Any other gender value leaves the key
            // out.
            UserInfo.getGender()?.takeIf { it == Gender.MALE || it == Gender.FEMALE }
                ?.let { clientParams.put("gender", it.code) }
            // coppa_applies combines both sources while is_child reflects only the caller's flag.
            // For example, UserInfo.isChild() true with isChild false sends coppa_applies true and
            // is_child false.
            clientParams.put("coppa_applies", UserInfo.isChild() || isChild)
            clientParams.put("is_child", isChild)
            // A system property can inject a distributor id. It is added only when present and
            // non-empty.
            val distributorId = System.getProperty("fairbid.exchange.testEnvironmentConfiguration.portal")
            if (!distributorId.isNullOrEmpty()) {
                clientParams.put("distributor_id", distributorId)
            }
            val advertisingIdInfo = idUtils.getAdvertisingIdInfo(500L)
            clientParams.put("bundle_id", marketplaceParameters.bundleId)
            // A missing advertising id is sent as an explicit JSON null, so the key is always
            // present in client_params.
            clientParams.put("android_advertising_id", advertisingIdInfo?.id ?: JSONObject.NULL)
            idUtils.getAppSetIdInfo(500L)?.let { appSetIdInfo ->
                val appSetId = appSetIdInfo.id
                // The app set id and its scope are added together, and only when the id is
                // non-empty.
                if (appSetId.isNotEmpty()) {
                    clientParams.put("app_set_id", appSetId)
                    clientParams.put("app_set_id_scope", appSetIdInfo.scope)
                }
            }
            clientParams.put("publisher_supplied_user_id", UserInfo.getRawUserId())
            clientParams.put("install_id", externalTrackingIDsUtils.installId)
            clientParams.put("sdk_session_id", externalTrackingIDsUtils.sessionId)
            clientParams.put("disable_marketplace", disableMarketplace)

            val privacy = JSONObject()
            // -1 means that no consent was given either way
            val gdprConsent = PrivacyStore.toConsentValue(privacyStore.gdprConsent)
            // Consent is encoded as a boolean: a value of 1 sends true and any other known value,
            // such as 0, sends false.
            if (gdprConsent != -1) {
                privacy.put("gdpr_privacy_consent", gdprConsent == 1)
            }
            // JSONObject.put with a null value removes the key, so a missing stored string leaves
            // gdpr_consent_string out instead of sending null. The same holds for us_privacy on
            // the next line.
            privacy.put("gdpr_consent_string", privacyStore.preferences.getString("gdpr_consent_string", null))
            privacy.put("us_privacy", privacyStore.iabPreferences.getString("IABUSPrivacy_String", null))
            val lgpdConsent = PrivacyStore.toConsentValue(privacyStore.lgpdConsent)
            if (lgpdConsent != -1) {
                privacy.put("lgpd_privacy_consent", lgpdConsent == 1)
            }
            // Limit-ad-tracking from the advertising id info takes priority. The marketplace
            // parameter is used only when that info could not be obtained.
            val doNotTrack: Boolean = if (advertisingIdInfo != null) {
                advertisingIdInfo.limitAdTracking
            } else {
                marketplaceParameters.doNotTrack
            }
            privacy.put("do_not_track", doNotTrack)
            clientParams.put("privacy", privacy)
            // Attached last, so any exception earlier in this block drops client_params, including
            // privacy, from the body entirely.
            auctionRequestBody.put("client_params", clientParams)
        }.exceptionOrNull()?.let {
            Logger.error("AuctionRequestBody - Error when converting client params to json", it)
        }

        val sdkParams = JSONObject()
        runCatching {
            // Each array is added only when its list is non-null, so absent capabilities are
            // omitted rather than sent as empty arrays.
            marketplaceParameters.supportedApis?.let { sdkParams.put("api", JSONArray(it)) }
            marketplaceParameters.supportedProtocols?.let { sdkParams.put("protocols", JSONArray(it)) }
            marketplaceParameters.supportedMimes?.let { sdkParams.put("mimes", JSONArray(it)) }
            auctionRequestBody.put("sdk_params", sdkParams)
        }.exceptionOrNull()?.let {
            Logger.error("AuctionRequestBody - Error when converting sdk params to json", it)
        }

        val deviceParams = JSONObject()
        runCatching {
            deviceParams.put("height", marketplaceParameters.height)
            deviceParams.put("width", marketplaceParameters.width)
            deviceParams.put("language", marketplaceParameters.language)
            deviceParams.put("device_model", marketplaceParameters.deviceModel)
            deviceParams.put("framework_name", Framework.framework)
            marketplaceParameters.inputLanguages?.let { deviceParams.put("input_languages", JSONArray(it)) }
            auctionRequestBody.put("device_params", deviceParams)
        }.exceptionOrNull()?.let {
            Logger.error("AuctionRequestBody - Error when converting device params to json", it)
        }

        val locationParams = JSONObject()
        runCatching {
            locationParams.put("mobile_country_code", marketplaceParameters.mobileCountryCode)
            locationParams.put("mobile_network_code", marketplaceParameters.mobileNetworkCode)
            locationParams.put("network", marketplaceParameters.network)
            locationParams.put("latitude_longitude", marketplaceParameters.latitudeLongitude)
            locationParams.put("vertical_accuracy", marketplaceParameters.verticalAccuracy)
            locationParams.put("horizontal_accuracy", marketplaceParameters.horizontalAccuracy)
            locationParams.put("time_accuracy", marketplaceParameters.timeAccuracy)
            locationParams.put("carrier", marketplaceParameters.carrier)
            auctionRequestBody.put("location_params", locationParams)
        }.exceptionOrNull()?.let {
            Logger.error("AuctionRequestBody - Error when converting location params to json", it)
        }

        val requestParams = JSONObject()
        runCatching {
            // A system property can set demand_test_ad. The testMode flag sets the same key again
            // further down.
            if (System.getProperty("fairbid.exchange.testEnvironmentConfiguration.pmnTestMode") == "PMN_ENABLED") {
                requestParams.put("demand_test_ad", true)
            }
            requestParams.put("version", "2.2.0-fairbid-android-3.43.0")
            // secure is numeric: 1 when cleartext traffic is not permitted, 0 when it is.
            requestParams.put("secure", if (!FairBidHttpUtils.isCleartextPermitted()) 1 else 0)
            requestParams.put("supported_types_bitwise", marketplaceParameters.supportedTypesBitwise)
            requestParams.put("ad_request_id", mediationRequest.requestId)
            auctionRequestBody.put("request_params", requestParams)
        }.exceptionOrNull()?.let {
            Logger.error("AuctionRequestBody - Error when converting client params to json", it)
        }

        val placementId = placement.id
        val unitId = adUnit.id
        val unitParams = JSONObject()
        runCatching {
            unitParams.put("app_version", marketplaceParameters.appVersion)
            unitParams.put("placement_id", placementId)
            unitParams.put("unit_id", unitId)
            auctionRequestBody.put("unit_params", unitParams)
        }.exceptionOrNull()?.let {
            Logger.error("AuctionRequestBody - Error when converting unit params to json", it)
        }

        val mediationAuctionData = JSONObject()
        runCatching {
            // The waterfall audit and the programmatic session info gathered before building the
            // body become the bid lists. exchangeData is converted to a JSONObject here.
            mediationAuctionData.put("mediation_bids", AuctionRequestBody.waterfallAuditToJson(auditResult))
            mediationAuctionData.put("pmn_bids", AuctionRequestBody.programmaticNetworksToJson(ArrayList(programmaticNetworkInfoList)))
            mediationAuctionData.put("exchange_data", JSONObject(exchangeData))
            auctionRequestBody.put("mediation_auction_data", mediationAuctionData)
        }.exceptionOrNull()?.let {
            Logger.error("AuctionRequestBody - Error when converting mediation auction data to json", it)
        }

        val placementAdType = placement.adType
        // requestTime is passed to session serialization so sessions are measured against the
        // moment the body was built, not auctionStartTime.
        val requestTime = clockHelper.getCurrentTimeMillis()
        val contextualData = JSONObject()
        runCatching {
            contextualData.put(
                "user_sessions",
                AuctionRequestBody.sessionsToJson(sessionTracker, placementAdType, requestTime)
            )
            auctionRequestBody.put("contextual_data", contextualData)
        }.exceptionOrNull()?.let {
            Logger.error("AuctionRequestBody - Error when converting contextual data to json", it)
        }

        val marketplaceSdkParams = marketplaceParameters.marketplaceEntry
        // This is a single put, so a plain try is used instead of a separate JSONObject.
        try {
            auctionRequestBody.put("marketplace_sdk_params", marketplaceSdkParams)
        } catch (e: JSONException) {
            Logger.error("AuctionRequestBody - Error when adding Marketplace SDK params to json", e)
        }

        if (testMode) {
            try {
                // Reuses the request_params section if it was attached, or starts a fresh one if
                // that section failed. Either way demand_test_ad is true whenever testMode is set.
                val testRequestParams = auctionRequestBody.opt("request_params") as JSONObject? ?: JSONObject()
                testRequestParams.put("demand_test_ad", true)
                auctionRequestBody.put("request_params", testRequestParams)
            } catch (e: JSONException) {
                Logger.error("AuctionRequestBody - Error when converting request params to json", e)
            }
        }

        val body = JsonPostBodyProvider(auctionRequestBody)

        // A non-empty system property overrides the endpoint supplied by the caller.
        val inspectorEndpoint = System.getProperty("fairbid.exchange.endpoint")
        val endpoint = if (!TextUtils.isEmpty(inspectorEndpoint)) {
            inspectorEndpoint
        } else {
            exchangeEndpoint
        }

        val url = endpoint
        // Called with either a response or an exception from the wrapped future. Both values are
        // forwarded to handleAuctionResponse along with the programmatic info sent in the request,
        // so a PMN response can be matched to it.
        val listener = SettableFuture.Listener<AuctionRequestResponse> { httpResponse, maybeException ->
            handleAuctionResponse(
                httpResponse,
                responseHandler,
                programmaticNetworkInfoList,
                auctionTimeoutSec,
                maybeException
            )
        }

        val placementString = placement.adType.toString().lowercase()
        logger.debug("Requesting $placementString from Fyber Marketplace - $url")

        // Gap between the audit start and this auction's start. For example, an audit started at
        // 1000 and an auction started at 1250 report 250.
        val auctionTime = auctionStartTime - auditResult.startTimestamp
        analyticsReporter.reportAuctionRequest(mediationRequest, auctionTime, placement, auditResult, fallback)

        val userAgentProvider = DefaultUserAgentProvider(fyberMarketplace.parametersProvider)
        // The fallback header is added only for fallback auctions. Otherwise no extra headers are
        // sent.
        val headers = if (fallback) {
            mapOf("X-FairBid-Fallback" to "true")
        } else {
            emptyMap()
        }

        // The connection runs on the executor and delivers its outcome through responseHandler,
        // which holds the timeout-wrapped future.
        HttpClient.createHttpConnectionBuilder(url)
            .withResponseHandler(responseHandler)
            .withPostBodyProvider(body)
            .withUserAgentProvider(userAgentProvider)
            .withHeaders(headers)
            .build()
            .trigger(executor)

        // The listener also runs on the executor, so handleAuctionResponse does not run on the
        // caller's thread.
        listenerFuture.addListener(listener, executor)
    }

    /**
     * Filters configured programmatic network models down to adapters that implement
     * ProgrammaticNetworkAdapter and support this instance and request. It then waits for all
     * their start futures and collects session info only from adapters that started and may fetch
     * while an ad is on screen. Networks whose adapter is missing, not started, disallowed or
     * without session info are left out.
     */
    private fun getProgrammaticNetworks(): List<ProgrammaticNetworkInfo> {
        val networksTrigger = mutableListOf<Pair<NetworkAdapter, NetworkModel>>()
        val waitingForTheNetworksDeferrals = mutableListOf<SettableFuture<Boolean>>()
        val pmnList = mutableListOf<ProgrammaticNetworkInfo>()

        val adType = mediationRequest.adType

        programmaticNetworks.forEach {
            // Pool access is synchronized on the pool itself, so lookups here are serialized with
            // any other code that locks the same pool.
            val pmnNetwork = synchronized(adapterPool) { adapterPool.getAdapter(it.name, true) }
            // A model with no adapter in the pool is skipped without a log message. Only
            // unsupported adapters are logged.
            if (pmnNetwork != null) {
                if (pmnNetwork is ProgrammaticNetworkAdapter &&
                    pmnNetwork.supportsProgrammatic(it.instanceId, mediationRequest)
                ) {
                    networksTrigger.add(Pair<NetworkAdapter, NetworkModel>(pmnNetwork, it))
                    waitingForTheNetworksDeferrals.add(pmnNetwork.timeoutConstrainedAdapterStartedFuture)
                } else {
                    logger.debugFormatted("NetworkModel[%s] is defined as PMN for %s [%s] and ad type [%s], but does not support it!", it.name, pmnNetwork.marketingName, it.instanceId, adType)
                }
            }
        }

        //PMN -> wait until the rest of networks start
        try {
            // get() is called with no timeout argument, so this thread blocks until the combined
            // future completes. If it throws, the outer catch returns the still-empty list and no
            // network is included.
            val connectedCallsFuture = FutureUtils.allOf(
                waitingForTheNetworksDeferrals,
                executor
            )
            connectedCallsFuture
                .get()

            networksTrigger.forEach {
                try {
                    val pmn = it.first as ProgrammaticNetworkAdapter
                    // Each start future is read again individually. A false result excludes that
                    // network even though the combined wait succeeded.
                    if (it.first.timeoutConstrainedAdapterStartedFuture.get()) {

                        val fetchConstraintsWhileShowing = pmn.programmaticFetchConstraintsWhileShowing()
                        val currentOnScreenAdTracker = pmn.onScreenAdTracker
                        val marketingName = pmn.marketingName
                        val instanceId = it.second.instanceId

                        // The adapter's constraints and its on-screen ad tracker decide whether
                        // this instance may be requested while another ad is showing.
                        val supportRequestWhileShowing = OnScreenFetchPolicy.canFetchWhileShowing(
                            fetchConstraintsWhileShowing,
                            currentOnScreenAdTracker,
                            instanceId,
                            it.second.adType,
                            marketingName
                        )

                        if (supportRequestWhileShowing) {
                            // A null session info silently drops the network. Otherwise the
                            // network is converted through buildNetworkInfo, which may swap in a
                            // test-mode instance id.
                            pmn.getProgrammaticSessionInfo(it.second, mediationRequest)?.let { sessionInfo ->
                                pmnList.add(buildNetworkInfo(it.second, sessionInfo, it.first, adType))
                            }
                        } else {
                            logger.debugFormatted("NetworkModel[%s] is defined as PMN for %s [%s] and ad type [%s], but the adapter does not support requesting while showing!", it.second.name, it.first.marketingName, it.second.instanceId, adType)
                        }
                    } else {
                        logger.debugFormatted("NetworkModel[%s] is defined as PMN for %s [%s] and ad type [%s], but the adapter is not started!", it.second.name, it.first.marketingName, it.second.instanceId, adType)
                    }
                } catch (ex: Exception) {
                    // Failures are caught per network, so one broken adapter does not drop the
                    // others. A timeout is logged as not started "yet", and any other error
                    // includes its message.
                    logger.debugFormatted("NetworkModel[%s] is defined as PMN for %s [%s] and ad type [%s], but the adapter is not started %s!", it.second.name, it.first.marketingName, it.second.instanceId, adType, if (FutureUtils.isTimeout(ex)) "yet" else "- error message ->" + ex.message)
                }
            }
        } catch (ex: Exception) {
            // Reached only when waiting on the combined future fails, before any network was
            // examined, so the method returns an empty list.
            logger.debug("Something wrong happened while waiting for the adapters to start")
        }

        return pmnList
    }

    /**
     * Handles the response branch and the error branch independently, so both run when both
     * arguments are non-null. A third report covers the case where neither is present. Success
     * paths complete auctionResult with set, and failure paths use setException.
     */
    private fun handleAuctionResponse(
        httpResponse: AuctionRequestResponse?,
        httpConnection: AuctionResponseHandler,
        programmaticNetworkInfoList: List<ProgrammaticNetworkInfo>,
        auctionTimeOut: Int,
        error: Throwable?
    ) {
        val currentTimeMillis = clockHelper.getCurrentTimeMillis()
        // Measured from auctionStartTime, so it includes body building and adapter waiting, not
        // only network time.
        val auctionDuration = currentTimeMillis - auctionStartTime
        if (httpResponse != null) {
            // Any non-null response, including 204 and responses later found invalid, is first
            // reported as a successful auction response with its status code.
            analyticsReporter.reportAuctionResponseSuccess(
                mediationRequest,
                adUnit,
                auctionDuration,
                httpResponse.statusCode,
                fallback
            )

            when (httpResponse.statusCode) {
                // A 204 means no fill. The future completes normally with an OldMediationResponse
                // spanning the start and this handling time, not with an exception.
                204 -> {
                    notifyAuctionFinished(placement.id, AuctionFinishState.NO_FILL)
                    logger.debug("Request success - returned `no fill` response - 204")
                    analyticsReporter.reportAuctionNoFill(placement, adUnit, mediationRequest, fallback)
                    val mediationResponse = OldMediationResponse(auctionStartTime, currentTimeMillis)
                    auctionResult.set(mediationResponse)
                }
                else -> {
                    // length() counts JSON keys, so a body of {} takes the empty-response branch
                    // below.
                    if (httpResponse.response.length() > 0) {
                        logger.debugFormatted(
                            "Request success - returned status code -> %d - response -> %s",
                            httpResponse.statusCode,
                            httpResponse.response.toString()
                        )

                        val responseBody = httpResponse.response
                        val responseHeaders = httpResponse.headers
                        val adTypeHeader = responseHeaders["X-IA-Ad-Type"]
                        // A missing, empty or non-numeric ad-type header yields null, which maps
                        // to UNKNOWN.
                        val adTypeCode = if (adTypeHeader.isNullOrEmpty()) {
                            null
                        } else {
                            try {
                                adTypeHeader.toInt()
                            } catch (e: NumberFormatException) {
                                null
                            }
                        }
                        // For example, a header of "11" gives PMN, "14" gives TMN, "8" gives DTX,
                        // and "7" or a missing header gives UNKNOWN.
                        val responseType = when (adTypeCode) {
                            4, 6, 8, 15 -> AuctionResponse.Type.DTX
                            11 -> AuctionResponse.Type.PMN
                            14 -> AuctionResponse.Type.TMN
                            else -> AuctionResponse.Type.UNKNOWN
                        }
                        // Absent or non-numeric values become null and are passed on as no session
                        // timeout.
                        val sessionTimeout = responseHeaders["X-IA-SESSION-TIMEOUT"]?.toLongOrNull()
                        val trackingUrls = if (responseBody == null) {
                            TrackingUrls.NO_TRACKING
                        } else {
                            TrackingUrls(
                                responseBody.optString("impression"),
                                responseBody.optString("click"),
                                responseBody.optString("completion")
                            )
                        }
                        // Price is read from auction.pricing_value and defaults to 0.0 when
                        // absent. For example, {"auction":{"pricing_value":1.5}} gives 1.5.
                        val price = Utils.getJSONEntryOrEmpty(responseBody, "auction").optDouble("pricing_value", 0.0)
                        // TMN responses carry only tracking URLs, price, headers and timeout. The
                        // ad and markup fields are not read for them.
                        val auctionResponse: AuctionResponse = if (responseType == AuctionResponse.Type.TMN) {
                            AuctionResponse.Tmn(
                                trackingUrls,
                                price,
                                responseType,
                                responseHeaders,
                                sessionTimeout,
                                clockHelper.getCurrentTimeMillis()
                            )
                        } else {
                            // hasAd records only whether an "ad" key exists. Markup defaults to an
                            // empty string when it is missing.
                            val hasAd = responseBody.has("ad")
                            val auctionData = responseBody.optJSONObject("auction")
                            val markup = Utils.getJSONEntryOrEmpty(responseBody, "ad").optString("markup", "")
                            // DTX responses also take domain, creative, campaign and ad-network
                            // values from the headers, and PMN responses carry the "pmn" object.
                            // Any other type becomes an Unknown response holding only a timestamp.
                            when (responseType) {
                                AuctionResponse.Type.DTX -> AuctionResponse.Dtx(
                                    trackingUrls,
                                    responseHeaders["X-IA-Adomain"],
                                    responseHeaders["X-IA-Creative-ID"],
                                    responseHeaders["X-IA-Campaign-ID"],
                                    responseHeaders["X-IA-AdNetwork"],
                                    price,
                                    hasAd,
                                    auctionData,
                                    responseType,
                                    markup,
                                    responseHeaders,
                                    sessionTimeout,
                                    clockHelper.getCurrentTimeMillis()
                                )
                                AuctionResponse.Type.PMN -> {
                                    val pmnData = Utils.getJSONEntryOrEmpty(responseBody, "pmn")
                                    AuctionResponse.Pmn(
                                        trackingUrls,
                                        pmnData,
                                        price,
                                        hasAd,
                                        auctionData,
                                        responseType,
                                        markup,
                                        responseHeaders,
                                        sessionTimeout,
                                        clockHelper.getCurrentTimeMillis()
                                    )
                                }
                                else -> AuctionResponse.Unknown(clockHelper.getCurrentTimeMillis())
                            }
                        }

                        // Validity is decided by the response object itself. An invalid response
                        // sends the ERROR event and completes the future with InvalidResponse
                        // carrying the validation message.
                        val validation = auctionResponse.validation
                        if (!validation.isValid()) {
                            notifyAuctionFinished(placement.id, AuctionFinishState.ERROR)
                            val failure = auctionResponse.validation
                            // reported according to the ordinal of the response type
                            when (auctionResponse.type.ordinal) {
                                0 -> analyticsReporter.reportAuctionPmnResponseFailure(
                                    placement,
                                    adUnit,
                                    mediationRequest,
                                    auctionResponse,
                                    failure.message
                                )
                                2 -> analyticsReporter.reportAuctionFmpResponseFailure(
                                    placement,
                                    adUnit,
                                    mediationRequest,
                                    auctionResponse,
                                    failure.message,
                                    fallback
                                )
                                3 -> analyticsReporter.reportAuctionInvalidResponseError(placement, adUnit, mediationRequest)
                            }
                            auctionResult.setException(AuctionException.InvalidResponse(validation.message))
                        } else {
                            // One timestamp is shared by every result type below, so a result's
                            // received time is the moment validation passed.
                            val receivedTime = clockHelper.getCurrentTimeMillis()
                            notifyAuctionFinished(placement.id, AuctionFinishState.FILL)
                            val type = auctionResponse.type
                            // TMN completes with an AuctionFetchResult that carries the response's
                            // tracking URLs alongside the start and received times.
                            if (type == AuctionResponse.Type.TMN) {
                                analyticsReporter.reportAuctionTmnFillResponse(placement, adUnit, mediationRequest)
                                auctionResult.set(
                                    AuctionFetchResult(
                                        auctionResponse.getTrackingUrls(),
                                        auctionStartTime,
                                        receivedTime,
                                        auctionResponse
                                    )
                                )
                            } else if (type == AuctionResponse.Type.PMN) {
                                // A PMN ad is built from the markup, the "pmn" data and the price,
                                // matched against the programmatic networks sent in the request. A
                                // JSONException ends in PmnParseFailure, and any other exception
                                // ends in PmnFailure with its message, or an empty string if there
                                // is none.
                                try {
                                    val pmnData = (auctionResponse as AuctionResponse.Pmn).pmnData
                                    val ad = PMNAd.fromAuctionResponse(
                                        auctionResponse.markup,
                                        pmnData,
                                        auctionResponse.price,
                                        programmaticNetworkInfoList
                                    )
                                    auctionResult.set(
                                        ProgrammaticAuctionResponse(
                                            ad,
                                            programmaticNetworks,
                                            auctionStartTime,
                                            receivedTime,
                                            auctionResponse
                                        )
                                    )
                                } catch (e: JSONException) {
                                    analyticsReporter.reportAuctionPmnResponseFailure(
                                        placement,
                                        adUnit,
                                        mediationRequest,
                                        auctionResponse,
                                        "There was a problem parsing the json for a programmatic response"
                                    )
                                    auctionResult.setException(AuctionException.PmnParseFailure())
                                } catch (e: Exception) {
                                    val message = e.message ?: ""
                                    analyticsReporter.reportAuctionPmnResponseFailure(
                                        placement,
                                        adUnit,
                                        mediationRequest,
                                        auctionResponse,
                                        message
                                    )
                                    auctionResult.setException(AuctionException.PmnFailure(message))
                                }
                            } else if (type == AuctionResponse.Type.DTX) {
                                // DTX wraps the raw body and headers together with the parsed
                                // price into an exchange response.
                                val marketplaceResponse = MarketplaceAuctionResponse(
                                    httpResponse.response,
                                    httpResponse.headers,
                                    auctionResponse.price
                                )
                                auctionResult.set(
                                    ExchangeAuctionResponse(
                                        marketplaceResponse,
                                        auctionStartTime,
                                        receivedTime,
                                        auctionResponse
                                    )
                                )
                            }
                        }
                    } else {
                        // An empty body is reported as invalid. The future fails with
                        // EmptyResponse carrying the handler's error message, or an empty string
                        // if there is none.
                        analyticsReporter.reportAuctionInvalidResponseError(placement, adUnit, mediationRequest)
                        logger.debugFormatted(
                            "Request finish - returned status code -> %s - empty response",
                            httpResponse.statusCode
                        )
                        val errorMessage = httpConnection.errorMessage ?: ""
                        auctionResult.setException(AuctionException.EmptyResponse(errorMessage))
                    }
                }
            }
        }

        if (error != null) {
            // Timeouts are detected by FutureUtils.isTimeout, which also decides the "yet" wording
            // in getProgrammaticNetworks.
            if (FutureUtils.isTimeout(error)) {
                logger.debug("Auction request timed out after $auctionTimeOut seconds")

                // A wrapped cause is cast to TimeoutException. Without a cause, a new one is built
                // from the error's message.
                val timeoutException = if (error.cause != null) {
                    error.cause as TimeoutException
                } else {
                    TimeoutException(error.message)
                }

                // The event and the timeout report are gated on setException returning true, so
                // they are skipped when that call does not succeed.
                if (auctionResult.setException(AuctionException.Timeout(timeoutException))) {
                    notifyAuctionFinished(placement.id, AuctionFinishState.TIMEOUT)
                    analyticsReporter.reportAuctionRequestTimeout(
                        mediationRequest,
                        adUnit,
                        auctionDuration,
                        auctionTimeOut,
                        fallback
                    )
                }
            } else {
                logger.debugFormatted(
                    "Auction - exception performing the request %s",
                    error.localizedMessage
                )
                // Converted via AuctionException.fromThrowable. As with timeouts, the event and
                // reports are gated on setException returning true.
                if (auctionResult.setException(AuctionException.fromThrowable(error))) {
                    notifyAuctionFinished(placement.id, AuctionFinishState.ERROR)
                    // Reporting depends on the cause. A response exception reports its own status
                    // code. A body-parse failure is reported as a successful response with its
                    // status code followed by an invalid-response error. Anything else uses the
                    // handler's response code and the error message.
                    when (error.cause) {
                        is AuctionResponseException -> {
                            val responseException = error.cause as AuctionResponseException
                            analyticsReporter.reportAuctionResponseError(
                                placement,
                                adUnit,
                                mediationRequest,
                                auctionStartTime,
                                responseException.statusCode,
                                responseException.message ?: "",
                                fallback
                            )
                        }
                        is AuctionBodyParseException -> {
                            val parseException = error.cause as AuctionBodyParseException
                            analyticsReporter.reportAuctionResponseSuccess(
                                mediationRequest,
                                adUnit,
                                auctionDuration,
                                parseException.statusCode,
                                fallback
                            )
                            analyticsReporter.reportAuctionInvalidResponseError(placement, adUnit, mediationRequest)
                        }
                        else -> {
                            analyticsReporter.reportAuctionResponseError(
                                placement,
                                adUnit,
                                mediationRequest,
                                auctionStartTime,
                                httpConnection.responseCode,
                                error.message ?: "",
                                fallback
                            )
                        }
                    }
                }
            }
        }

        // With neither a response nor an error, only an error report is sent, using the handler's
        // response code and error message. auctionResult is not completed in this branch.
        if (httpResponse == null && error == null) {
            analyticsReporter.reportAuctionResponseError(
                placement,
                adUnit,
                mediationRequest,
                auctionStartTime,
                httpConnection.responseCode,
                httpConnection.errorMessage!!,
                fallback
            )
        }
    }

    companion object {
        /**
         * Posts to the main-thread event bus only when receivers are registered. The placement id
         * goes in arg1 and the finish state in obj.
         */
        fun notifyAuctionFinished(placementId: Int, auctionResponseState: AuctionFinishState) {
            // 18 is the event bus id of a finished auction
            if (EventBus.hasReceivers(18)) {
                val handler: Handler = EventBus.eventBusMainThread
                val message: Message =
                    handler.obtainMessage(18)
                message.arg1 = placementId
                message.obj = auctionResponseState
                handler.sendMessage(message)
            }
        }

        /**
         * The configured instance id is used unless the adapter's test-mode info has second ==
         * true and the adapter provides a test-mode id, which then replaces it. For example, with
         * test mode on and a provided id, that id is sent. With test mode on and a null result,
         * the configured id is kept.
         */
        fun buildNetworkInfo(
            network: NetworkModel,
            sessionInfo: ProgrammaticSessionInfo,
            adapter: NetworkAdapter,
            adType: Constants.AdType
        ): ProgrammaticNetworkInfo {
            val pmnInstanceId =
                if (adapter.getTestModeInfo()?.second == true) adapter.provideTestModePmnInstanceId(adType, network.instanceId)
                    ?: network.instanceId
                else network.instanceId
            return ProgrammaticNetworkInfo(
                network.name,
                sessionInfo.programmaticName,
                sessionInfo.appId,
                pmnInstanceId,
                sessionInfo.sessionId,
                network.instanceData
            )
        }
    }
}
