package ad.mediation

import android.content.Context
import android.content.pm.PackageManager
import com.fyber.fairbid.common.concurrency.FutureUtils
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkAdapter
import com.fyber.fairbid.sdk.R
import com.fyber.offerwall.NotIntegratedReason
import com.fyber.offerwall.TriState

/**
 * A network as the test suite shows it: its adapter's integration and start state, and whether the
 * SDK's config names it (hasDashboardConfig).
 */
class MediationNetwork(private val context: Context, val adapter: NetworkAdapter, val hasDashboardConfig: Boolean) {
    val network: Network get() = adapter.network
    val name: String get() = adapter.marketingName
    val icon: Int get() = adapter.iconResource
    val startFuture: SettableFuture<Boolean> get() = adapter.adapterStarted
    val hasSdk: Boolean get() = adapter.isOnBoard
    val hasCredentials: Boolean get() = adapter.areCredentialsAvailable()
    /**
     * Enabled means named by the config; the SDK and credentials are not checked here.
     */
    val enabled: Boolean get() = hasDashboardConfig

    /** Neither integrated nor configured: left out of the test suite's networks. */
    val hidden: Boolean get() = !hasSdk && !hasDashboardConfig

    /** Every configured adapter starts with the SDK: none waits for a later start. */
    val isStartPending: Boolean get() = false

    /** The network's activities that the app's manifest does not declare. */
    val activities: List<String>
        get() {
            // The manifest is read on every access; an app that declares no activities gives an
            // empty list.
            val declared = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES)
                .activities.orEmpty().map { it.name }
            // Compared by class name as the manifest declares it.
            return adapter.activities.filterNot { it in declared }
        }

    val hasMissingPermissions: Boolean
        get() = adapter.permissions.any { context.checkCallingOrSelfPermission(it) != PackageManager.PERMISSION_GRANTED }

    /** The network SDK's version ("?" when unknown). */
    fun minVersion(): String = adapter.marketingVersionSafely

    val minVersionValue: String get() = adapter.minimumSupportedVersion

    /** TRUE when the SDK's version is below the adapter's minimum; UNDEFINED when it is unknown. */
    fun minVersionStatus(): TriState {
        // Any part of the SDK version that is not a number makes the status UNDEFINED: "?" does,
        // and so does "1.2-beta".
        val version = minVersion().split('.').map { it.toIntOrNull() ?: return TriState.UNDEFINED }
        // Parts of the minimum that are not numbers count as 0.
        val minimum = minVersionValue.split('.').map { it.toIntOrNull() ?: 0 }
        // The first differing part decides: 8.1.0 against 8.2 is below. When every compared part
        // is equal, a shorter version is below: 8.1 against 8.1.0 counts as below.
        val below = version.zip(minimum).firstOrNull { (v, m) -> v != m }?.let { (v, m) -> v < m } ?: (version.size < minimum.size)
        return if (below) TriState.TRUE else TriState.FALSE
    }

    val isAvailable: Boolean
        get() = hasSdk && hasDashboardConfig && hasCredentials && activities.isEmpty() && minVersionStatus() != TriState.TRUE

    /**
     * A start still pending counts as valid; a finished start counts only when it yields true.
     */
    fun isValid(): Boolean = isAvailable && !(startFuture.isDone && FutureUtils.getOrDefault(startFuture, false) != true)

    /** Named by the config. */
    val configured: Boolean get() = hasDashboardConfig

    /** AdMob and Google Ad Manager need their own config entry besides the mediation's. */
    val hasMissingConfig: Boolean get() = !hasDashboardConfig && (network == Network.ADMOB || network == Network.GAM)

    /** The adapters state no reason for a missing SDK. */
    val notIntegratedReason: NotIntegratedReason? get() = null

    /** The exchange's own marketplace: no credentials and no start of its own. */
    val custom: Boolean get() = network == Network.FYBERMARKETPLACE

    val credentialNames: List<String> get() = adapter.credentialsInfo

    val hasTestMode: Boolean get() = adapter.hasTestMode()

    /**
     * Bidding support means the adapter is a programmatic one.
     */
    val biddingSupported: Boolean get() = adapter is ProgrammaticNetworkAdapter

    /** What the network calls its instances, for the section titles. */
    val placementsTitleRes: Int get() = R.string.fb_ts_network_instances
}
