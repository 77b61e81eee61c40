/*
 * Manages interstitial, rewarded and per-size banner ad loading for one manager id, gating each
 * format by a bit mask of enabled placements. Construction posts task code 1 to a background
 * thread, and startInitialization picks a settings source: cached or default settings, test
 * settings merged over them, or a RemoteConfigLoader run. Each path that reaches applyConfig
 * without a "Connection failed" error, or a skipped repeat of the last error, goes on to
 * completeInitialization. That step sets initialized, rebuilds both mediation requests and every
 * banner queue with the loaded weights, and notifies init listeners on the main thread through
 * task code 15. The config, the requests, the banner map and the mask are plain fields that these
 * background steps replace and that the public getters read.
 */
package com.velvovik.internal.impl

import android.app.Activity
import android.util.Log
import androidx.annotation.WorkerThread
import com.velvovik.internal.PlacementUtils
import com.velvovik.internal.RemoteConfigLoader
import com.velvovik.internal.RemoteSettings
import com.velvovik.internal.content.AdContent
import com.velvovik.internal.content.AdContentState
import com.velvovik.internal.mediation.BannerLoadQueue
import com.velvovik.internal.mediation.MediationRequest2
import com.velvovik.internal.services.CoreServices
import com.velvovik.internal.services.ManagerCallback
import com.velvovik.internal.services.PrefsStore
import com.velvovik.sdk.base.LinkedItemList
import com.velvovik.sdk.base.Threads
import com.google.gson.Gson
import ads.core.AdConfigurator
import ads.core.AdCallback
import ads.core.AdManager
import ads.core.AdManagerListener
import ads.core.AdRequestOptions
import ads.core.AdSize2
import ads.core.AdType
import ads.core.InitListener
import ads.core.LastPageAd
import mediation.AdManagerBuilder
import java.util.concurrent.Callable

class AdsManagerImpl(builder: SettingsBuilder) : AdManager {

    override val managerId: String = builder.casId
    /**
     * Starts as an empty RemoteSettings, which the two requests below are built from;
     * startInitialization or applyConfig replaces it.
     */
    private var config = RemoteSettings()
    /**
     * Set only in completeInitialization; isLoading reports its negation, and showBanner uses it
     * to decide whether the loaded banner weights exist yet.
     */
    private var initialized = false
    /**
     * Filled from builder.listener and notified by task code 15; cleared only after a result whose
     * networkName is not "Connection failed".
     */
    private val initListeners = LinkedItemList<InitListener>()
    override val listeners: LinkedItemList<AdManagerListener> = LinkedItemList()
    /**
     * Bit mask of enabled formats; setPlacementEnabled treats flag 1 as banners, 2 as interstitial
     * and 4 as rewarded.
     */
    private var enabledPlacements = builder.adTypes
    /**
     * One queue per banner size, created on demand by showBanner and replaced wholesale by
     * completeInitialization.
     */
    private var bannerManagers = HashMap<AdSize2, BannerLoadQueue>()
    /**
     * Built with an empty weight array against the initial config; completeInitialization swaps in
     * createRequest output carrying config.interstitialWeights.
     */
    private var interstitialManager: MediationRequest2 = MediationRequest2(AdType.Interstitial,
        config, FloatArray(0), null)
    private var rewardedManager: MediationRequest2 = MediationRequest2(AdType.Rewarded,
        config, FloatArray(0), null)
    private var lastPage: LastPageAd? = null
    /**
     * Last error passed to applyConfig; a repeated identical error is dropped, and the value is
     * reported through createInitResult.
     */
    private var errorMessage: String? = null

    /**
     * The builder listener is added before the init task is posted, so it is already in the list
     * when code 15 fires; the requests get their back-reference before any background work can use
     * them.
     */
    init {
        builder.listener?.let { initListeners.add(it) }
        interstitialManager.manager = this
        rewardedManager.manager = this
        CoreServices.registerManager(this)
        Threads.postOnBackground(ManagerTask(1, builder))
    }

    /**
     * Every bit of the type's flag must be set: with mask 3 and flag 4, 3 and 4 is 0, which is not
     * 4, so the result is false.
     */
    override fun isPlacementEnabled(type: AdType): Boolean {
        val flag = type.toBitFlag()
        return enabledPlacements and flag == flag
    }

    override val isInterstitialReady: Boolean
        get() {
            // The interval is in seconds: 30 gives 30000 ms, and within 30000 ms of the last show
            // (boundary included, because of >=) the ad is not ready; an interval below 1 skips
            // the check.
            val interstitialInterval = AdManagerBuilder.settings.interstitialInterval
            val minInterval = interstitialInterval * 1000L
            if (interstitialInterval >= 1) {
                val lastShown = AdContentState.lastShownAt().get()
                if (lastShown + minInterval >= System.currentTimeMillis()) return false
            }
            return interstitialManager.canRequest
        }

    override val isRewardedReady: Boolean
        get() = rewardedManager.canRequest

    /**
     * Both resets post to the background, where the request's state is reset and a new request is
     * started (codes 3 and 2).
     */
    override fun resetRewarded() {
        Threads.postOnBackgroundNow(ManagerTask(3))
    }

    override fun resetInterstitial() {
        Threads.postOnBackgroundNow(ManagerTask(2))
    }

    /**
     * Interstitials go through showContent, which posts the show only when canShow is true;
     * rewarded content below is posted with no such check.
     */
    override fun showInterstitial(activity: Activity, callback: AdCallback?) {
        showContent(0, activity, callback)
    }

    override fun showRewarded(activity: Activity, callback: AdCallback?) {
        val content = AdContentState(rewardedManager, callback)
        Threads.postOnBackground(ManagerTask(4, content, activity))
    }

    /**
     * A page with an empty url is rejected with a log and stored as null, replacing any earlier
     * page.
     */
    override fun setLastPage(content: LastPageAd?) {
        var value = content
        if (value != null && value.url.isEmpty()) {
            Log.e("CAS.AI", "Last Page Ad should always have a non-empty destination URL. Please fill ad fields and try again to apply the content.")
            value = null
        }
        lastPage = value
    }

    override val networkName: String
        get() = managerId

    override val loadState: LinkedItemList<AdManagerListener>
        get() = listeners

    // Loading until the configuration is applied
    override val isLoading: Boolean
        get() = !initialized

    /**
     * Either format counts, so the interstitial interval gate only matters when rewarded is also
     * not ready.
     */
    override val isReady: Boolean
        get() = isInterstitialReady || isRewardedReady

    override fun supportsType(type: AdType): Boolean = isPlacementEnabled(type)

    override fun configure(options: AdRequestOptions?) {
    }

    override fun reset() {
        resetInterstitial()
        resetRewarded()
    }

    override fun show(activity: Activity, callback: AdCallback?) = showInterstitial(activity, callback)

    override fun present(activity: Activity, callback: AdCallback?) = showRewarded(activity, callback)

    /**
     * Clears only the AdManagerListener list; init listeners, requests and banner queues are left
     * in place.
     */
    override fun destroy() {
        listeners.clear()
    }

    /**
     * If CoreServices.shouldPostpone accepts task 19, this returns and the work re-enters here
     * when that task runs. Afterwards the config is flagged cached and saved; startInitialization
     * applies a cached config directly without a remote request.
     */
    @WorkerThread
    fun completeInitialization() {
        if (CoreServices.shouldPostpone(ManagerTask(19))) {
            return
        }

        if (CoreServices.isTestMode()) {
            val version = AdManagerBuilder.getVersion()
            // Mask printed in binary, for example 7 as "111" and 5 as "101".
            val enabledFormats = enabledPlacements.toString(2)
            Log.e("CAS.AI", "Initialization complete in TEST AD MODE by CAS version: $version for enabled placements: $enabledFormats\n" +
                    "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!\n" +
                    "Make sure you replace these test ad mode to FALSE before publishing your app.\n" +
                    "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!"
            )
        } else {
            val id = managerId
            val version = AdManagerBuilder.getVersion()
            val enabledFormats = enabledPlacements.toString(2)
            Log.d("CAS.AI", "Initialization complete with id: $id by CAS version: $version for enabled placements: $enabledFormats in ${config.source}")
        }

        config.cached = true
        CoreServices.saveSettings(config)

        initialized = true

        // Every queue created before this point is copied with the loaded banner weights, and the
        // flags of all sizes are ORed into one mask that is written to prefs once, only if
        // nonzero.
        val toBanners = HashMap<AdSize2, BannerLoadQueue>(bannerManagers.size)
        val entries = bannerManagers.iterator()
        var bannersPlacements = 0
        for ((size, bannerManager) in entries) {
            bannersPlacements = bannersPlacements or PlacementUtils.getPlacementFlag(size!!)
            val bannerMediationData: BannerLoadQueue = bannerManager!!
            toBanners[size] = bannerMediationData.copyWithData(config, config.bannerWeights)
        }
        bannerManagers = toBanners
        if (bannersPlacements != 0) PrefsStore.addEnabled(CoreServices.getPrefs(), bannersPlacements)


        // Both requests are rebuilt from the loaded config and their own weight arrays; the
        // earlier instances are dropped from these fields.
        interstitialManager = interstitialManager.createRequest(config, config.interstitialWeights)
        rewardedManager = rewardedManager.createRequest(config, config.rewardedWeights)

        for (network in config.networks) {
            network.resetSettingsCache()
        }
        // Listeners are called on the main thread through ManagerTask.call with code 15, and only
        // when at least one is registered.
        if (initListeners.getHead() != null) {
            Threads.callOnMainThread(0L, ManagerTask(15))
        }
    }

    /**
     * The content is bound to the interstitial request and given the type; when canShow is false
     * nothing is posted, and the callback is not called here.
     */
    fun showContent(type: Int, activity: Activity, callback: AdCallback?) {
        val content = AdContentState(interstitialManager, callback)
        content.setContentType(type)
        if (content.canShow()) {
            Threads.postOnBackground(ManagerTask(4, content, activity))
        }
    }

    /**
     * Reuses the queue for the container's size. A new queue gets empty weights before
     * initialization, because completeInitialization rebuilds it then and records its flag; after
     * initialization it gets bannerWeights and saves its placement flag to prefs at once.
     */
    @WorkerThread
    internal fun showBanner(container: BannerView2, content: AdContent?) {
        val current = bannerManagers[container.size]
        if (current != null) {
            current.loadInContainer(container, content)
        } else {
            val mediationData: FloatArray = if (initialized) config.bannerWeights else FloatArray(0)
            val manager = BannerLoadQueue(AdType.Banner, config, mediationData, container.size)
            manager.manager = this
            if (initialized) PrefsStore.addEnabled(CoreServices.getPrefs(), PlacementUtils.getPlacementFlag(container.size))
            bannerManagers[container.size] = manager
            manager.loadInContainer(container, content)
        }
    }

    /**
     * One task type carries every background and main-thread action as an integer code: run
     * handles 1–4, 7, 11 and 16–19, and call handles only 15, so any other code does nothing.
     * Payload and extra are cast per code, and only code 11's extra uses a safe cast, so a
     * non-AdContent there becomes null.
     */
    inner class ManagerTask(

        private val code: Int,
        private val payload: Any? = null,
        private val extra: Any? = null

    ) : Runnable, Callable<Any?> {

        override fun run() {
            when (code) {
                1 -> startInitialization(payload as SettingsBuilder)
                2 -> {
                    interstitialManager.resetState()
                    interstitialManager.startRequest()
                }
                3 -> {
                    rewardedManager.resetState()
                    rewardedManager.startRequest()
                }
                4 -> {
                    val content = payload as AdContentState
                    val activity = extra as Activity
                    content.show(activity)
                }
                7 -> {
                    val size = payload as AdType
                    val state = extra as Boolean
                    setPlacementEnabled(this@AdsManagerImpl, size, state)
                }
                11 -> {
                    val view = payload as BannerView2
                    val content = extra as? AdContent
                    showBanner(view, content)
                }
                16 -> CoreServices.setPendingCallback(ManagerCallback(this@AdsManagerImpl, payload as AdCallback))
                17 -> {
                    val other = CoreServices.getPendingCallback()
                    // Clears the pending callback when none is set, when it has no manager, or
                    // when it belongs to this manager, so another manager's callback is kept.
                    if (other?.manager == null || other.manager == this@AdsManagerImpl) {
                        CoreServices.setPendingCallback(null)
                    }
                }
                18 -> {
                    val pending = CoreServices.getPendingCallback()
                    pending?.redispatch()
                }
                19 -> completeInitialization()
            }
        }

        /**
         * Runs listeners in list order; a throwing listener is logged and the rest are still
         * notified.
         */
        override fun call(): Any? {
            if (code == 15) {
                val result = createInitResult()
                var item = initListeners.getHead()

                while (item != null) {
                    // Take the next listener before notifying this one
                    val next = item.getNext()
                    try {
                        item.getValue().onInitialized(result)
                    } catch (e: Throwable) {
                        Log.e("CAS", "From event", e)
                    }
                    item = next
                }
                // If the initialization completed and did not fail then clear the listeners.
                // Otherwise keep them to be notified about a later success.
                if (result.networkName != "Connection failed") initListeners.clear()
            }
            // Every code returns Unit; code 15 reports nothing back to the caller.
            return Unit
        }
    }

    /**
     * Settings are looked up under this manager's key: the cache first, then the bundled default,
     * then an empty RemoteSettings, so remoteConfig is non-null from here on.
     */
    @WorkerThread
    fun startInitialization(builder: SettingsBuilder) {
        CoreServices.setBuilder(builder)
        val context = CoreServices.getContextService().getContext().applicationContext
        val fileName = PlacementUtils.getSettingsKey(this)
        var remoteConfig = RemoteSettings.readCache(context, fileName)

        if (remoteConfig == null) {
            // Undefined last configuration, then use default
            remoteConfig = RemoteSettings.readDefault(context, fileName)
            if (remoteConfig == null) {
                remoteConfig = RemoteSettings()
            }
        }
        if (CoreServices.isTestMode()) {
            if (CoreServices.isTestMode()) {
                Log.println(Log.DEBUG, "CAS.AI", "Initialization [DEMO] Ad configuration applied for Test only")
            }
            val testAdMode = CoreServices.getSetting("testMediationData")
            // Test settings come from the "testMediationData" setting as JSON; when it is absent
            // or parses to null, an empty RemoteSettings is used.
            val testConfig = (if (testAdMode != null) Gson().fromJson(testAdMode, RemoteSettings::class.java) else null)
                ?: RemoteSettings()
            // Fix config to Test Ad mode with first layer priority
            if (testConfig.admobAppId == null) {
                testConfig.admobAppId = "ca-app-pub-0000000000000000~0000000000"
            }
            // With three networks the weights are 0.003, 0.002 and 0.001; the same array object
            // becomes all three format weight arrays.
            val testMediationData = FloatArray(testConfig.networks.size)
            for (i in testMediationData.indices) {
                // Weights descend from the first network to the last.
                testMediationData[i] = (testConfig.networks.size - i) / 1000f
            }
            testConfig.bannerWeights = testMediationData
            testConfig.interstitialWeights = testMediationData
            testConfig.rewardedWeights = testMediationData
            config = testConfig.merge(remoteConfig)
            // A test Last Page ad is set only when the app has not supplied one.
            if (lastPage == null) {
                setLastPage(LastPageAd("CAS.AI Test Ad", "Nice job! You're displaying test ad from CAS.AI.",
                    "https://www.example", "https://media.example/images/background.jpg",
                    "https://media.example/images/logo.png"))
            }
            // An id with no '.' skips both the cache and the remote load: applyConfig(null, null)
            // passes neither branch and completes with the merged test config.
            if (managerId.indexOf('.') < 0) {
                applyConfig(null, null)
                return
            }
        } else config = remoteConfig
        // The cached flag is read from the cache or default settings, not from the merged test
        // config; in test mode applyConfig then merges them into config.
        if (remoteConfig!!.cached) {
            if (CoreServices.isTestMode()) {
                Log.println(Log.DEBUG, "CAS.AI", "Initialization:: remote configuration applied from cache")
            }
            applyConfig(remoteConfig, null)
        } else {
            // The loader runs synchronously on this worker thread. customData joins user id and
            // app version, for example "u1" and "2.0" giving "u1_2.0", and any throwable falls
            // back to the local settings with "Verification failed".
            try {
                val task = RemoteConfigLoader(context, this)
                val customKey = builder.userId
                val customData = if (customKey != null) "${customKey}_${builder.appVersion}" else null
                task.setup(context, managerId, enabledPlacements, customData)
                task.run()
            } catch (e: Throwable) {
                Log.e("CAS.AI", "Initialization. Invalid request body: ${e.javaClass.name}", e)
                applyConfig(remoteConfig, "Verification failed")
            }
        }
    }

    /**
     * A null error always proceeds. A config is merged into the current one in test mode and
     * replaces it otherwise. With no config, "Connection failed" only notifies listeners (who stay
     * registered) and returns, while any other error completes initialization with the current
     * config.
     */
    @WorkerThread
    fun applyConfig(remoteConfig: RemoteSettings?, errorMsg: String?) {
        if (errorMsg != null && errorMsg == errorMessage) {
            return
        }
        errorMessage = errorMsg
        if (remoteConfig != null) {
            if (CoreServices.isTestMode()) {
                Log.println(Log.DEBUG, "CAS.AI", "Initialization:: apply new remote configuration")
            }
            if (CoreServices.isTestMode()) {
                config.merge(remoteConfig)
            } else {
                config = remoteConfig
            }
        } else if (errorMsg == "Connection failed") {
            if (initListeners.getHead() != null) {
                // Signal about failed connection
                Threads.callOnMainThread(0L, ManagerTask(15))
            }
            return
        }

        CoreServices.setActiveManager(this)
        completeInitialization()
    }

    /**
     * The last flag is true when debug is enabled or privacy is restricted.
     */
    fun createInitResult() = AdConfigurator(errorMessage, this, config.source,
        CoreServices.state.isDebugEnabled || CoreServices.state.isPrivacyRestricted)

    fun getConfig(): RemoteSettings = config

    fun getInterstitialManager(): MediationRequest2 = interstitialManager

    fun getInitListeners(): LinkedItemList<InitListener> = initListeners

    fun getRewardedManager(): MediationRequest2 = rewardedManager

    fun isInitialized(): Boolean = initialized

    fun getLastPage(): LastPageAd? = lastPage

    companion object {
        /**
         * Enabling ORs in the flag, saves the whole mask and retries loading the matching format
         * (all banner sizes for flag 1); for example, mask 1 plus rewarded gives 5. Disabling
         * clears the bit (5 minus banners gives 4) without saving to prefs.
         */
        fun setPlacementEnabled(manager: AdsManagerImpl, type: AdType, value: Boolean) {
            val flag = type.toBitFlag()
            if (value) {
                manager.enabledPlacements = manager.enabledPlacements or flag
                PrefsStore.saveEnabled(CoreServices.getPrefs(), manager.enabledPlacements)

                when (flag) {
                    2 -> manager.interstitialManager.retryLoad()
                    4 -> manager.rewardedManager.retryLoad()
                    1 -> {
                        val bannersIterator = manager.bannerManagers.iterator()
                        while (bannersIterator.hasNext()) {
                            val bannerManager = bannersIterator.next()
                            bannerManager.value.retryLoad()
                        }
                    }
                }
            } else {
                manager.enabledPlacements = manager.enabledPlacements and flag.inv()
            }
        }
    }
}
