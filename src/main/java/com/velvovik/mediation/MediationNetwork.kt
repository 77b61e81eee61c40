package com.velvovik.mediation

import android.content.ActivityNotFoundException
import android.content.Context
import android.util.Log
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import com.velvovik.internal.mediation.MediationNetworkInfo
import com.velvovik.internal.services.CoreServices
import com.velvovik.mediation.bidding.BiddingUnit
import com.velvovik.sdk.base.Threads
import ads.core.AdManager
import ads.core.AdSettings
import ads.core.AdSize2
import mediation.AdManagerBuilder
import kotlin.reflect.KClass
import org.json.JSONException

abstract class MediationNetwork(val net: String) {

    var appID: String = ""

    // 0 initialized, 1 not started, 2 in progress, 4 timed out, 5 failed, 7 waiting for a locked network
    internal var state: Int = 1

    internal var errorMessage: String? = null

    internal val adTypeECPM = floatArrayOf(0f, 0f, 0f)

    private var initListeners: MutableList<MediationInitListener>? = null

    val contextService: ContextService
        get() = CoreServices.getContextService()

    val privacySettings: MediationListener
        get() = CoreServices.privacy

    val settings: AdSettings
        get() = AdManagerBuilder.settings

    val userID: String
        get() = CoreServices.userId

    /**
     * Called to begin initialize an SDK of Ad Network.
     */
    @WorkerThread
    abstract fun initMain()

    /**
     * Called to create new or get existing Pre-Bidding Unit.
     * @return is the [BiddingUnit] instance or null if pre-bidding not supported.
     */
    @Throws(IllegalAccessException::class, NoSuchFieldException::class, JSONException::class)
    @WorkerThread
    open fun initBidding(level: Int, info: NetworkInfo, size: AdSize2?): BiddingUnit? {
        return null
    }

    @Throws(MediationException::class, JSONException::class)
    @WorkerThread
    open fun initInterstitial(info: NetworkInfo): MediationAgent? {
        throw NotImplementedError()
    }

    @Throws(MediationException::class, JSONException::class)
    @WorkerThread
    open fun initRewarded(info: NetworkInfo): MediationAgent? {
        throw NotImplementedError()
    }

    @Throws(JSONException::class)
    @WorkerThread
    open fun initBanner(info: NetworkInfo, size: AdSize2): BannerMediationAd? {
        throw NotImplementedError()
    }

    open fun initAppOpenAd(settings: String, manager: AdManager): AppOpenAd? {
        return null
    }

    /**
     * Called to check integration errors.
     * @param context – Application context.
     * @return null if integrated or a hint how to fix.
     */
    @WorkerThread
    open fun getIntegrationError(context: Context): String? {
        return null
    }

    /**
     * Called to initialize SDK inside another non UI process.
     * @param context – Application context of the non UI process.
     */
    @MainThread
    open fun initMainFromSecondProcess(context: Context) {

    }

    /**
     * Called to Enable/Disable AdNetwork Verbose or Debug Logs
     */
    open fun onDebugModeChanged(enable: Boolean) {
        // Stub
    }

    /**
     * Called to Mute/Unmute AdNetwork ads sound and video
     */
    open fun onMuteAdSoundsChanged(mute: Boolean) {
        // Stub
    }

    /**
     * Called to User Privacy Settings changed.
     * @param privacy – Current privacy settings.
     */
    open fun onUserPrivacyChanged(privacy: MediationListener) {
        // Stub
    }

    /**
     * Called to prepare third-party SDK settings.
     * @param info – Network settings.
     */
    @Throws(JSONException::class)
    @WorkerThread
    open fun prepareSettings(info: NetworkInfo) {
        info.settingsCache?.optString("appId")?.let { if (it.isNotEmpty()) appID = it }
    }

    /**
     * The network's unit id for a format (1 banner, 2 interstitial, 4 rewarded) from its settings:
     * keys "banner_Id", "inter_Id", "reward_Id".
     */
    fun getUnitId(info: NetworkInfo, type: Int): String =
        info.settingsCache?.optString(info.buildUnitName("Id", type, AdSize2.banner, false, false)) ?: ""

    /**
     * The network's bidding unit id for a format (with bit 8: a native ad in the banner's place)
     * from its settings: keys "banner_rtb", "inter_rtb", "reward_rtb", "banner_native_rtb"; empty
     * when the network does not bid for it.
     */
    fun getBidUnitId(info: NetworkInfo, format: Int, size: AdSize2?): String =
        info.settingsCache?.optString(getRemoteField(format, size, false, false)) ?: ""

    /**
     * Called to Migrate SDK object to change initializing process in item of mediation AdNetwork.
     * @param network – AdNetwork as mediation but this.
     * @param info – Network settings.
     */
    @WorkerThread
    open fun migrateToMediation(network: String, mediationVersionCode: Int, info: NetworkInfo) {
        // The default migration only pushes the current privacy settings to the network.
        onUserPrivacyChanged(privacySettings)
    }

    /**
     * Handles the initialization result.
     * @param error – Error message or null if initialize success.
     */
    @WorkerThread
    private fun onInitResult(error: String?) {
        if (error == null) {
            if (CoreServices.isDebugMode()) {
                Log.println(Log.DEBUG, "CAS.AI", "Initialization [$net] Successes")
            }
            state = 0
            errorMessage = null
        } else {
            Log.println(Log.ERROR, "CAS.AI", "Initialization [$net] $error")
            state = 5
            errorMessage = error
            // Allow a new attempt after the failure
            Threads.postOnBackgroundDelayed(30000) {
                if (state == 5) {
                    state = 1
                    errorMessage = null
                    if (CoreServices.isDebugMode()) {
                        Log.println(Log.DEBUG, "CAS.AI", "Initialization [$net] Restored")
                    }
                }
            }
        }
        // Listeners hear both outcomes, but the list is cleared only on success, so they stay
        // registered after a failure.
        initListeners?.forEach { it.onMediationInitialized(this) }
        if (error == null) {
            initListeners = null
        }
    }

    /**
     * Marks the network as initialized when initialization has not started yet.
     */
    protected fun skipInitialize() {
        // Only a network that has not started can be marked initialized this way. A pending,
        // failed or timed-out state is left unchanged.
        if (state == 1) {
            state = 0
        }
    }

    /**
     * Request a successful or error Callback After initialization completes.
     * @param error – English description or null on success.
     * @param delayMillis – the delay (in milliseconds) before the result is applied.
     */
    fun onInitialized(error: String? = null, delayMillis: Int = 0) {
        // The result is always applied on the background handler, even with a delay of 0, never
        // inline on the caller's thread.
        Threads.postOnBackgroundDelayed(delayMillis) {
            onInitResult(error)
        }
    }

    /**
     * Fallback if the initialization has not completed after 15 seconds.
     */
    open fun onInitializeTimeout() {
        // The listeners are kept. Because initialize() does not restart from 4, a timed-out
        // network stays failed.
        state = 4
        val error = "canceled by time out".also { errorMessage = it }

        Log.println(Log.ERROR, "CAS.AI", "Initialization [$net] $error")
        initListeners?.forEach { it.onMediationInitialized(this) }
    }

    /**
     * Called to define if it is the SDK with Early initialization.
     */
    @WorkerThread
    open fun isEarlyInit(): Boolean {
        return false
    }

    /**
     * Called to define if it is is the SDK with Own Mediation and the default version of the [BiddingUnit].
     * @return *true* if the SDK allows both to be used in one session.
     */
    open fun isWaterfallAllowedWithBidding(): Boolean {
        return false
    }

    /**
     * Called to connect Network to own Mediation service.
     * @param unit – Bidding unit of the own Mediation.
     */
    @WorkerThread
    open fun connectToOwnMediation(unit: BiddingUnit) {
        //Stub
    }

    /**
     * Called to get the required AdNetwork version to check SDK Adapter compatibility.
     */
    @WorkerThread
    abstract fun getRequiredVersion(): String

    /**
     * Called to get installed AdNetwork version and validate SDK error if needed.
     */
    @Throws(IllegalAccessException::class, NoSuchFieldException::class)
    @WorkerThread
    abstract fun getVersionAndVerify(): String

    /**
     * Called to get real adapter version.
     * @return empty if not supported
     */
    @WorkerThread
    open fun getAdapterVersion(): String {
        return ""
    }

    fun isDemoAdMode(): Boolean {
        return CoreServices.isTestMode()
    }

    fun isAvoidAndroid8ANRAllowed(): Boolean {
        // True when bit 0 of the option flags is clear. For example, flags 3 give false and flags
        // 2 give true.
        return !CoreServices.optionFlags.and(1).equals(1)
    }

    fun log(message: String) {
        if (CoreServices.isDebugMode()) {
            Log.println(Log.DEBUG, "CAS.AI", "In [${net}] $message")
        }
    }

    fun warning(message: String) {
        Log.println(Log.WARN, "CAS.AI", "In [${net}] $message")
    }

    @WorkerThread
    fun lockInitializeNetwork(network: String) {
        val list = CoreServices.lockedNetworks
        // The locked list is created on the first lock. Later locks append to it, so the same name
        // can appear more than once.
        if (list == null) {
            CoreServices.lockedNetworks = mutableListOf(network)
        } else {
            list.add(network)
        }
    }

    @WorkerThread
    fun unlockInitializeNetwork(network: String) {
        // Only one copy of the name is removed, then the locked network is retried if it was
        // waiting.
        CoreServices.lockedNetworks?.remove(network)
        val mediationAd = CoreServices.findAdapter(network)
        if (mediationAd != null && mediationAd.state == 7) {
            mediationAd.tryInitialize()
        }
    }

    open fun isInitialized(): Boolean {
        return state == 0
    }

    @WorkerThread
    open fun getNetworkClass(): KClass<out Any> {
        return MediationNetwork::class
    }

    @WorkerThread
    open fun getVerifyError(): String? {
        return null
    }

    fun getMetaData(key: String): String? {
        return CoreServices.getMetaData(key)
    }

    @Throws(IllegalAccessException::class, NoSuchFieldException::class)
    fun getConstValue(className: String, constName: String): String {
        // A missing class yields "" instead of an exception. A missing field still throws
        // NoSuchFieldException, and get(null) reads only a static field.
        var clazz: Class<*>? = null
        try {
            clazz = Class.forName(className)
        } catch (t: Throwable) {
            // Class is not available
        }

        if (clazz != null) {
            val obj = clazz.getDeclaredField(constName)
                ?.get(null)
            if (obj != null) {
                return obj.toString()
            }
        }
        return ""
    }

    fun getRemoteField(rtbVersionCode: Int, size: AdSize2?, landscape: Boolean, bubbles: Boolean): String {
        return MediationNetworkInfo(level = 15).buildUnitName("rtb", rtbVersionCode, size, landscape, bubbles) ?: ""
    }

    @WorkerThread
    private fun tryInitialize() {
        // Runs only while an init is pending (2) or parked behind a locked network (7), so a stale
        // retry after success, failure or timeout does nothing.
        if (state != 2 && state != 7) {
            return
        }
        // While another network holds a lock on this one, the state becomes 7 and listeners hear
        // about it but stay registered; unlockInitializeNetwork calls tryInitialize again.
        val list = CoreServices.lockedNetworks
        if (list != null && list.contains(net)) {
            if (CoreServices.isDebugMode()) {
                Log.println(Log.DEBUG, "CAS.AI", "Initialization [$net] Delayed init cause by locked another network")
            }
            state = 7
            val message = "Delayed init cause by locked another network"
            errorMessage = message

            initListeners?.forEach { it.onMediationInitialized(this) }
            return
        }

        state = 2
        errorMessage = null

        if (CoreServices.isDebugMode()) {
            Log.println(Log.DEBUG, "CAS.AI", "Initialization [$net] Begin")
        }
        try {
            initMain()

            // initMain may finish synchronously by calling skipInitialize, or may already have
            // failed; the watchdog is armed only while the state is still 2.
            if (!isInitialized() && state == 2) {
                Threads.postOnBackgroundDelayed(15_000) {
                    try {
                        // Checked again when the delay fires, because onInitialized may have
                        // completed in the meantime.
                        if (!isInitialized() && state == 2) {
                            onInitializeTimeout()
                        }
                    } catch (t: Throwable) {
                        Log.e("CAS.AI", "Initialization [$net] timeout error: ${t.javaClass.name}", t)
                    }
                }
            }
        } catch (e: ActivityNotFoundException) {
            if (CoreServices.isDebugMode()) {
                Log.println(Log.DEBUG, "CAS.AI", "Initialization [$net] Delayed to wait Activity")
            }
            val runnable = Runnable {
                tryInitialize()
            }
            if (!CoreServices.runWhenActivityReady(runnable)) {
                Threads.postOnBackgroundDelayed(2_000, runnable)
            }
        } catch (t: Throwable) {
            state = 5
            // A missing class means the SDK is absent, so only a short message is kept and no
            // stack trace is logged.
            val message = if (t !is NoClassDefFoundError && t !is ClassNotFoundException) {
                Log.e("CAS.AI", "Initialization [$net] failed: ${t.javaClass.name}", t)
                t.message
            } else {
                "SDK Not Found"
            }
            errorMessage = message
            initListeners?.forEach { it.onMediationInitialized(this) }
            initListeners = null
        }
    }

    @WorkerThread
    internal fun initialize(listener: MediationInitListener? = null) {
        // isInitialized is open and may report true while the state is not yet 0, so the state is
        // normalized here.
        if (isInitialized()) {
            state = 0
            errorMessage = null
            listener?.onMediationInitialized(this)
            return
        }

        // A pending init gets no second start. The listener is queued once, duplicates are
        // ignored, and it is notified when the result arrives.
        if (state == 2) {
            if (listener != null ) {
                val list = initListeners
                if (list == null) {
                    initListeners = mutableListOf(listener)
                } else if (!list.contains(listener)) {
                    list.add(listener)
                }
            }
            return
        }

        // A recent failure or timeout is reported immediately, with no new attempt.
        if (state == 5 || state == 4) {
            listener?.onMediationInitialized(this)
            return
        }

        if (!validateBeforeInit()) {
            listener?.onMediationInitialized(this)
            return
        }

        if (listener != null) {
            val list = initListeners
            if (list == null) {
                initListeners = mutableListOf(listener)
            } else if (!list.contains(listener)) {
                list.add(listener)
            }
        }

        // State 7 also reaches here, so a network that was parked behind a lock restarts as
        // pending.
        state = 2
        tryInitialize()
    }

    internal fun validateBeforeInit(): Boolean {
        // An exception from the check counts as a verification error, and its text becomes the
        // message.
        val errorMessage = try {
            getVerifyError()
        } catch (t: Throwable) {
            t.toString()
        }

        // A null or empty string passes verification.
        if (errorMessage != null && errorMessage.isNotEmpty()) {
            Log.println(Log.ERROR, "CAS.AI", "Initialization [$net] " + "Verification failed: $errorMessage")
            state = 5
            this.errorMessage = errorMessage
            return false
        }

        return true
    }
}
