package com.fyber.fairbid.mediation

import ad.mediation.FallbackImpressionData
import ad.mediation.ImpressionDataInternal
import ad.mediation.ListenerHolder
import ad.mediation.ScreenUtils
import android.app.Activity
import com.fyber.fairbid.ads.FairBidListener
import com.fyber.fairbid.ads.FullscreenAdListener
import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.mediation.MediatedNetwork
import com.fyber.fairbid.ads.mediation.MediationStartedListener
import com.fyber.fairbid.common.concurrency.FutureUtils
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.concurrency.withTimeout
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.adapter.AdapterPool
import com.fyber.fairbid.mediation.config.MediationConfig
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.session.UserSessionTracker
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * Starts the SDK (config, network adapters), runs each placement request through its waterfall,
 * keeps the fill and shows it, telling the app's listeners what happens.
 */
class MediationManager(
    private val appId: String,
    private val configUrl: String,
    private val contextReference: ContextReference,
    private val adapterPool: AdapterPool,
    private val listeners: ListenerHolder,
    private val sessionTracker: UserSessionTracker,
    private val executor: ScheduledExecutorService,
    private val uiExecutor: Executor,
    private val autoRequesting: Boolean,
) {
    val config: SettableFuture<MediationConfig> = SettableFuture.create()
    private val fills = ConcurrentHashMap<Int, NetworkResult>()
    private val impressionData = ConcurrentHashMap<Int, ImpressionData>()
    private val autoRequestDisabled = ConcurrentHashMap.newKeySet<Int>()

    /**
     * Fetches the config, then starts the adapters of the networks it names.
     */
    fun start(fairBidListener: FairBidListener?, startedListener: MediationStartedListener?) {
        executor.execute {
            val mediationConfig = try {
                MediationConfig(JSONObject(fetchConfig()))
            } catch (e: Exception) {
                Logger.error("MediationManager - config request failed", e)
                config.setException(e)
                uiExecutor.execute { fairBidListener?.mediationFailedToStart(e.toString(), 0) }
                return@execute
            }
            adapterPool.createAdapters(contextReference.applicationContext, contextReference)
            mediationConfig.networks.forEach { (name, settings) ->
                val adapter = adapterPool.getAdapter(name)
                if (adapter == null) {
                    uiExecutor.execute { startedListener?.onNetworkFailedToStart(MediatedNetwork(name, null), "No adapter for $name") }
                    return@forEach
                }
                adapter.adapterStarted.addListener({ started, error ->
                    val network = MediatedNetwork(adapter.marketingName, adapter.marketingVersion)
                    if (started == true) startedListener?.onNetworkStarted(network)
                    else startedListener?.onNetworkFailedToStart(network, error?.toString() ?: "Not started")
                }, uiExecutor)
                adapter.start(settings)
            }
            config.set(mediationConfig)
            uiExecutor.execute { fairBidListener?.mediationStarted() }
        }
    }

    private fun fetchConfig(): String {
        val url = URL("$configUrl?app_id=" + URLEncoder.encode(appId, "UTF-8"))
        val connection = url.openConnection() as HttpURLConnection
        try {
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IllegalStateException("Config server answered ${connection.responseCode}")
            }
            return connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }

    fun isStarted() = FutureUtils.getOrDefault(config, null) != null

    fun setAutoRequesting(placementId: Int, enabled: Boolean) {
        if (enabled) autoRequestDisabled.remove(placementId) else autoRequestDisabled.add(placementId)
    }

    /**
     * Runs the placement's waterfall; the fill is kept for show and the app hears whether an ad
     * is available.
     */
    fun request(request: MediationRequest) {
        notify(request.adType) { onRequestStart(request.placementId.toString()) }
        config.addListener({ mediationConfig, _ ->
            val placement = mediationConfig?.getPlacement(request.placementId)
            if (placement == null || placement.adType != request.adType) {
                Logger.warn("MediationManager - no ${request.adType} placement ${request.placementId}")
                onRequestFinished(request, null)
            } else {
                fetchWaterfall(request, placement.defaultAdUnit.networkModels, 0)
            }
        }, executor)
    }

    private fun fetchWaterfall(request: MediationRequest, models: List<NetworkModel>, index: Int) {
        if (index >= models.size) {
            onRequestFinished(request, null)
            return
        }
        val model = models[index]
        val adapter = adapterPool.getAdapter(model.name, true)
        if (adapter == null) {
            Logger.debug("MediationManager - ${model.name} is not started, skipping it")
            fetchWaterfall(request, models, index + 1)
            return
        }
        val options = FetchOptions.builder(model.name, model.adType, ScreenUtils(contextReference.applicationContext))
            .setNetworkInstanceId(model.instanceId)
            .build()
        adapter.fetch(options).withTimeout(executor, model.loadTimeout, TimeUnit.SECONDS).addListener({ result, error ->
            val failure = when {
                error != null -> FetchFailure.TIMEOUT
                result?.isSuccess != true -> result?.fetchFailure ?: FetchFailure.UNKNOWN
                else -> null
            }
            if (failure != null) {
                Logger.debug("MediationManager - ${model.name} ${model.instanceId}: $failure")
                fetchWaterfall(request, models, index + 1)
            } else {
                val fill = NetworkResult.Builder(FetchResult(System.currentTimeMillis(), null), model, adapter, request.requestId).build()
                onRequestFinished(request, fill)
            }
        }, executor)
    }

    private fun onRequestFinished(request: MediationRequest, fill: NetworkResult?) {
        val placementId = request.placementId.toString()
        if (fill == null) {
            notify(request.adType) { onUnavailable(placementId) }
        } else {
            fills[request.placementId] = fill
            notify(request.adType) { onAvailable(placementId) }
        }
    }

    fun isAvailable(adType: Constants.AdType, placementId: Int): Boolean {
        val fill = fills[placementId] ?: return false
        return fill.networkModel.adType == adType && fill.networkAdapter.isReady(adType, fill.networkModel.instanceId)
    }

    fun getImpressionData(placementId: Int): ImpressionData? = impressionData[placementId]

    /**
     * Shows the placement's fill; the display's events go to the app's listener.
     */
    fun show(adType: Constants.AdType, placementId: Int, activity: Activity) {
        contextReference.setActivity(activity)
        val id = placementId.toString()
        val fill = fills.remove(placementId)?.takeIf { it.networkModel.adType == adType }
        if (fill == null) {
            val data = FallbackImpressionData(adType.placementType, sessionTracker.currentSession.impressionsFor(adType), null, null)
            notify(adType) { onShowFailure(id, data) }
            return
        }
        val adDisplay = fill.networkAdapter.show(adType, fill.networkModel.instanceId)
        observeDisplay(adType, placementId, fill, adDisplay)
    }

    private fun observeDisplay(adType: Constants.AdType, placementId: Int, fill: NetworkResult, adDisplay: AdDisplay) {
        val id = placementId.toString()
        // The display's events reach the app in the order the network reports them.
        val direct = Executor(Runnable::run)
        adDisplay.displayEventStream.firstEventFuture.addListener({ result, _ ->
            if (result?.isSuccess == true) {
                sessionTracker.currentSession.trackImpression(adType)
                val data = ImpressionDataInternal.create(fill, fill.pricingValue, sessionTracker)
                impressionData[placementId] = data
                notify(adType) { onShow(id, data) }
            } else {
                Logger.debug("MediationManager - show of $adType $id failed: $result")
                val data = ImpressionDataInternal.create(fill, 0.0, sessionTracker)
                notify(adType) { onShowFailure(id, data) }
            }
        }, direct)
        adDisplay.clickEventStream.firstEventFuture.addListener({ _, _ ->
            sessionTracker.currentSession.trackClick(adType)
            notify(adType) { onClick(id) }
        }, direct)
        if (adType == Constants.AdType.REWARDED) {
            adDisplay.rewardListener.addListener({ rewarded, _ ->
                uiExecutor.execute { listeners.rewardedListener.get()?.onCompletion(id, rewarded == true) }
            }, direct)
        }
        adDisplay.closeListener.addListener({ closed, _ ->
            if (closed == true) {
                notify(adType) { onHide(id) }
                if (autoRequesting && placementId !in autoRequestDisabled) request(MediationRequest(adType, placementId))
            }
        }, direct)
    }

    /** Calls the app's listener of the ad type on the UI thread. */
    private fun notify(adType: Constants.AdType, event: FullscreenAdListener.() -> Unit) {
        uiExecutor.execute {
            when (adType) {
                Constants.AdType.INTERSTITIAL -> listOfNotNull(listeners.interstitialListener.get(), listeners.nextInterstitialListener.get())
                Constants.AdType.REWARDED -> listOfNotNull(listeners.rewardedListener.get(), listeners.secondaryRewardedListener.get())
                else -> emptyList()
            }.forEach { it.event() }
        }
    }
}
