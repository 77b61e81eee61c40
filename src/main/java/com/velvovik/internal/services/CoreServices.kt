/*
 * A process-wide singleton that the rest of the SDK reads. It holds the context service, the
 * builder's settings, managers registered by id and the active one, loaded network adapters, the
 * consent controller, and impression counters. Adapters are loaded lazily by class name, and each
 * result is cached, including a not-installed result. While the consent flow is presenting, tasks
 * wait in a queue. onPrivacyUpdated posts them to background threads and then tells each loaded
 * adapter about the new privacy.
 */
package com.velvovik.internal.services

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Bundle
import ads.core.AdInfo2
import com.velvovik.internal.PlacementUtils
import com.velvovik.internal.RemoteSettings
import com.velvovik.internal.consent.ConsentFlowController
import com.velvovik.internal.impl.AdsManagerImpl
import com.velvovik.internal.impl.AdsSettings
import com.velvovik.internal.impl.SettingsBuilder
import com.velvovik.mediation.ContextService
import com.velvovik.mediation.MediationNetwork
import com.velvovik.sdk.base.Threads
import mediation.AdManagerBuilder
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * The SDK's shared state: context, managers, adapters, privacy, flags and counters.
 */
object CoreServices {

    class State {
        @Volatile
        var isDebugEnabled = false
        val isPrivacyRestricted: Boolean
            get() = privacy.audience == 1
    }

    @JvmField
    val state = State()

    @JvmField
    val privacy = UserPrivacy()

    @JvmField
    val analytics = Analytics

    /**
     * Locale.US keeps a dot as the separator. Prices get at least two and at most six decimals:
     * 1.5 becomes 1.50, and 0.1234567 becomes 0.123457.
     */
    @JvmField
    val formatForPrice = DecimalFormat("0.00####", DecimalFormatSymbols(Locale.US))

    @JvmField
    var optionFlags = 0

    private var contextService: ContextService? = null
    private var builder: SettingsBuilder? = null
    /**
     * Guarded by synchronizing on the map itself, in registerManager and findManager.
     */
    private val managers = HashMap<String, AdsManagerImpl>()
    @Volatile
    var activeManager: AdsManagerImpl? = null
        private set
    /**
     * A null value means the network was looked up and is not installed.
     */
    private val adapters = HashMap<String, MediationNetwork?>()
    var lockedNetworks: MutableList<String>? = null
    private var pendingCallback: ManagerCallback? = null
    private val postponed = ArrayList<Runnable>()
    private var consentFlowController: ConsentFlowController? = null
    private var platformInfo: PlatformInfo? = null
    private var impressionDepth = 0
    private var lifetimeRevenueMicros = 0L

    @JvmStatic
    fun isDebugMode(): Boolean = state.isDebugEnabled

    /**
     * Test mode (the builder's demo mode) serves the SDK's own test ads.
     */
    @JvmStatic
    fun isTestMode(): Boolean = builder?.demoMode == true

    /**
     * True once any manager has registered.
     */
    @JvmStatic
    fun isInitialized(): Boolean = managers.isNotEmpty()

    /**
     * Ads count as disabled until setActiveManager has run.
     */
    @JvmStatic
    fun isAdsDisabled(): Boolean = activeManager == null

    /**
     * With no context service, or no live resumed activity, the app counts as paused.
     */
    @JvmStatic
    fun isAppPaused(): Boolean = contextService?.getResumedActivity() == null

    /**
     * Throws until setContextService has been called, and again after onSecondProcess.
     */
    @JvmStatic
    fun getContextService(): ContextService =
        contextService ?: throw IllegalStateException("The mediation manager is not built yet")

    @JvmStatic
    fun getContextOrNull(): Context? = contextService?.getContextOrNull()

    fun setContextService(service: ContextService) {
        contextService = service
    }

    /**
     * Has an effect only when the context service is an ActivityContextService; any other service
     * ignores it.
     */
    @JvmStatic
    fun registerActivity(activity: Activity) {
        (contextService as? ActivityContextService)?.setResumedActivity(activity)
    }

    /**
     * Runs the action now when an activity is resumed; false when there is none.
     */
    @JvmStatic
    fun runWhenActivityReady(action: Runnable): Boolean {
        // The action runs synchronously on the caller's thread, and only when an activity is
        // resumed at that moment.
        if (contextService?.getResumedActivity() == null) return false
        action.run()
        return true
    }

    @JvmStatic
    fun onSecondProcess() {
        // After this, getContextService throws and isAppPaused is true in this process.
        contextService = null
    }

    @JvmStatic
    fun getMetaData(key: String): String? {
        val context = getContextOrNull() ?: return null
        // A failed lookup or a missing key returns null. A non-string value is converted with
        // toString.
        return try {
            @Suppress("DEPRECATION")
            context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                .metaData?.get(key)?.toString()
        } catch (e: Throwable) {
            null
        }
    }

    fun setBuilder(builder: SettingsBuilder) {
        this.builder = builder
        // Also passes the builder's consent flow settings to the controller, creating the
        // controller first if needed.
        consentController().applyFlowSettings(builder)
    }

    /**
     * A value the builder was given by key.
     */
    @JvmStatic
    fun getSetting(key: String): String? = builder?.extras?.get(key)

    val userId: String
        get() = builder?.userId ?: ""

    fun registerManager(manager: AdsManagerImpl) {
        synchronized(managers) { managers[manager.managerId] = manager }
    }

    fun findManager(id: String): AdsManagerImpl? = synchronized(managers) { managers[id] }

    /**
     * The manager whose configuration was just applied: its remote settings are merged into the
     * ad settings, and it may present the consent flow first.
     */
    fun setActiveManager(manager: AdsManagerImpl) {
        activeManager = manager
        (AdManagerBuilder.settings as? AdsSettings)?.applyRemoteSettings(manager)
        consentController().loadAutoPresent(manager)
    }

    @JvmStatic
    fun getPrefs(): SharedPreferences = PrefsStore.getPreferences(getContextService().getContext())

    fun saveSettings(settings: RemoteSettings) {
        // Nothing is saved without an active manager. The file is named after the active manager's
        // id, so id abc gives cas_settings_abc.json.
        val manager = activeManager ?: return
        try {
            settings.save(getContextService().getContext(), PlacementUtils.getSettingsKey(manager))
        } catch (e: Throwable) {
            // the cache is only an optimisation
        }
    }

    /**
     * Work is postponed while the consent flow is presented, and posted again once the privacy
     * settings are updated.
     */
    @JvmStatic
    fun shouldPostpone(task: Runnable): Boolean {
        // Returns false without queuing when no consent flow is presenting; the caller then runs
        // the task itself. A task that is already queued (by equals) is not added twice.
        if (!consentController().isPresenting) return false
        synchronized(postponed) {
            if (!postponed.contains(task)) postponed.add(task)
        }
        return true
    }

    @JvmStatic
    fun onPrivacyUpdated() {
        // The queue is copied and cleared under the lock, and the tasks are posted outside it. A
        // task queued after the clear waits for the next update.
        val tasks = synchronized(postponed) { ArrayList(postponed).also { postponed.clear() } }
        for (task in tasks) Threads.postOnBackground(task)
        // The adapter snapshot is taken under the lock and the adapters are called outside it. An
        // adapter that throws only logs a warning, and the remaining adapters are still told.
        synchronized(adapters) { adapters.values.filterNotNull() }.forEach {
            try {
                it.onUserPrivacyChanged(privacy)
            } catch (e: Throwable) {
                it.warning("Privacy update: $e")
            }
        }
    }

    internal fun consentController(): ConsentFlowController = synchronized(this) {
        // Created lazily under the object's lock, so only one controller ever exists.
        consentFlowController ?: ConsentFlowController().also { consentFlowController = it }
    }

    internal fun getAdCloseObserver(): ConsentFlowController = consentController()

    fun setPendingCallback(callback: ManagerCallback?) {
        pendingCallback = callback
    }

    fun getPendingCallback(): ManagerCallback? = pendingCallback

    /**
     * The adapter of a network, loaded once by class name; null when it is not installed.
     */
    @JvmStatic
    fun findAdapter(net: String): MediationNetwork? = synchronized(adapters) {
        // containsKey is used instead of a null check, so a cached not-installed result is
        // returned without trying the class lookup again.
        if (adapters.containsKey(net)) return adapters[net]
        val adapter = try {
            AdapterLoader.loadAdapter(net)
        } catch (e: ClassNotFoundException) {
            null
        } catch (e: NoClassDefFoundError) {
            null
        }
        adapters[net] = adapter
        adapter
    }

    val platform: PlatformInfo
        get() = platformInfo ?: PlatformInfo(getContextService().getContext()).also { platformInfo = it }

    @JvmStatic
    fun isConnected(): Boolean {
        // With no context the device counts as offline.
        val context = getContextOrNull() ?: return false
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        @Suppress("DEPRECATION")
        return manager?.activeNetworkInfo?.isConnected == true
    }

    /**
     * OpenRTB connection type: 2 wifi, 3 cellular, 0 unknown.
     */
    val connectionType: Int
        get() {
            val context = getContextOrNull() ?: return 0
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            @Suppress("DEPRECATION")
            return when (manager?.activeNetworkInfo?.type) {
                ConnectivityManager.TYPE_WIFI -> 2
                ConnectivityManager.TYPE_MOBILE -> 3
                else -> 0
            }
        }

    @JvmStatic
    fun trackImpression(data: AdInfo2, typeName: String) {
        impressionDepth++
        val revenue = data.cpm / 1000.0
        // A cpm is a price per thousand impressions, so one impression earns cpm/1000, stored in
        // micros. For example, cpm 2.5 gives 0.0025, which is 2500 micros; toLong truncates any
        // remainder.
        lifetimeRevenueMicros += (revenue * 1_000_000).toLong()
        analytics.logEvent(com.velvovik.sdk.base.AdEventHub.impressionEvent, Bundle().apply {
            putString("ad_type", typeName)
            putString("network", data.network)
            putDouble("value", revenue)
        })
    }

    @JvmStatic
    fun getImpressionDepth(): Int = impressionDepth

    @JvmStatic
    fun getLifetimeRevenueMicros(): Long = lifetimeRevenueMicros
}
