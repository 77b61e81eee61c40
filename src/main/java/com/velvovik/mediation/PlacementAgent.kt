/*
 * Tracks the request state of one ad placement on one network. A numeric status code and a
 * next-allowed time gate new requests. beginRequest marks loading. Success resets everything.
 * Failures set an error with a fixed, code-specific or growing backoff delay. Timeout and the
 * ignore or skip states block requests until reset. Identity, revenue and settings values are read
 * from CoreServices, AdManagerBuilder and the manager.
 */
package com.velvovik.mediation

import androidx.annotation.WorkerThread

import ads.core.AdInfo2
import ads.core.AdSettings
import ads.core.AdType
import com.velvovik.internal.AdErrors
import com.velvovik.internal.WeakHolder
import com.velvovik.internal.mediation.MediationNetworkInfo
import com.velvovik.internal.mediation.MediationUnitRegistry
import com.velvovik.internal.services.CoreServices
import mediation.AdManagerBuilder

abstract class PlacementAgent(
    placementId: String,
    networkInfo: NetworkInfo
) : AdInfo2 {

    constructor(
        placementId: String,
        net: String
    ) : this(placementId, MediationNetworkInfo(net))

    var placementId = placementId
    var networkInfo = networkInfo
    /**
     * status labels codes 1 to 8 and leaves 0 as ready; any code of 4 or above fails
     * isRequestAllowed.
     */
    var statusCode = 0
        internal set
    /**
     * Holds the request start time, or after a failure the earliest retry time; 0 when reset.
     */
    private var lastRequestTime = 0L
    final override var creativeIdentifier: String? = null
    final override var priceAccuracy = 0

    /**
     * Backoff for negative failure delays, restored from settings on success.
     */
    private var errorDelay = AdErrors.getNoFillErrorDelay(AdManagerBuilder.settings)
    private val managerProperty = WeakHolder<MediationUnitRegistry?>(null)
    /**
     * While manager is null, adType reports AdType.None and toggleIgnoreMode skips unregistering.
     */
    internal var manager by managerProperty

    var error = ""

    @WorkerThread
    open fun beginRequest() {
        error = ""
        statusCode = 2
        lastRequestTime = System.currentTimeMillis()
    }

    internal open fun isRequestAllowed(): Boolean {
        // During a backoff the stored time lies in the future, so this stays false until it
        // passes.
        return statusCode < 4 && lastRequestTime < System.currentTimeMillis()
    }

    @WorkerThread
    internal open fun onRequestFailed(message: String, errorCode: Int, delay: Int) {
        var delayTime = delay
        // Code 2 forces a 10 s wait, and codes 6 and 1004 force 6 minutes, overriding the caller's
        // delay.
        when (errorCode) {
            2 -> delayTime = 10000
            6,
            1004 -> delayTime = 360000
        }

        setErrorDelay(message, delayTime)
    }

    @WorkerThread
    internal open fun setErrorDelay(message: String, delay: Int) {
        // Zero returns the agent to ready (code 0, time 0) and leaves error and the backoff
        // unchanged.
        if (delay == 0) {
            statusCode = 0
            lastRequestTime = 0L
            return
        }
        error = message
        statusCode = 3

        if (delay < 0) {
            // Negative delay: wait the current backoff, then grow it by half up to a cap
            lastRequestTime = System.currentTimeMillis() + errorDelay
            // For example, a backoff of 10000 ms waits 10000, then 15000, then 22500, and so on up
            // to 500000.
            errorDelay =
                (errorDelay + errorDelay / 2).coerceAtMost(500000)
        } else {
            lastRequestTime = System.currentTimeMillis() + delay
        }
    }

    @WorkerThread
    open fun onRequestSuccess() {
        error = ""
        statusCode = 0
        errorDelay = AdErrors.getNoFillErrorDelay(AdManagerBuilder.settings)
        lastRequestTime = 0L
    }

    @WorkerThread
    internal open fun onRequestTimeout() {
        statusCode = 4
    }

    override val adType: AdType
        get() = manager?.adType ?: AdType.None

    fun getAdSettings(): AdSettings = AdManagerBuilder.settings

    override val identifier: String
        get() = placementId

    override val network: String
        get() = networkInfo.network

    final override val impressionDepth: Int
        get() = CoreServices.getImpressionDepth()

    final override val lifetimeRevenue: Double
        get() = CoreServices.getLifetimeRevenueMicros() / 1e6

    internal fun getLastResponseTime(): Long {
        // While a backoff is pending this is negative, and it is 0 after a reset.
        return if (lastRequestTime > 0L) {
            System.currentTimeMillis() - lastRequestTime
        } else {
            0L
        }
    }

    val status: String
        get() = when (statusCode) {
            1 -> "Pending"
            2 -> "Loading"
            3 -> "Error"
            4 -> "Timeout"
            5 -> "Init failed"
            6 -> "Not supported"
            7 -> "Ignored"
            8 -> "Skipped"
            else -> ""
        }

    fun getVersionInfo(): String {
        return try {
            CoreServices.findAdapter(network)?.getAdapterVersion() ?: ""
        } catch (e: Throwable) {
            ""
        }
    }

    fun getContextService(): ContextService = CoreServices.getContextService()

    fun getPrivacySettings(): MediationListener = CoreServices.privacy

    open fun toggleIgnoreMode() {
        // Ignored goes to Pending and Skipped goes to ready; Pending becomes Ignored and every
        // other state becomes Skipped. The unit is then unregistered in each case.
        when (statusCode) {
            7 -> statusCode = 1
            8 -> setErrorDelay("", 0)
            else -> {
                if (statusCode == 1) statusCode = 7
                else statusCode = 8
            }
        }
        manager?.unregisterUnit(this)
    }

    fun getUserID(): String = CoreServices.userId

    fun isDemo(): Boolean = CoreServices.isTestMode()
}
