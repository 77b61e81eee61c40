/*
 * Sends mediation start results to the app listener and reports each adapter's start outcome as an
 * analytics event. The app listener receives the overall started or failed-to-start signal. The
 * listener field receives one callback for each network. Callbacks go to the provided executor,
 * while events go through the blocking event sender. Setting fairBidListener also replaces
 * listener, so the one assigned object receives both kinds of callback.
 */
package ad.mediation

import com.fyber.fairbid.ads.FairBidListener
import com.fyber.fairbid.ads.mediation.MediatedNetwork
import com.fyber.fairbid.ads.mediation.MediationStartedListener
import com.fyber.fairbid.ads.mediation.renamedNetworks
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.offerwall.EventType
import com.fyber.offerwall.StartFailureReason as FailureReason
import com.fyber.offerwall.MediationEventReporter
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.properties.Delegates

internal class MediationStartedNotifier(
    private val mainThreadExecutorService: ExecutorProvider,
    private val reporter: MediationEventReporter
) {
    /**
     * Only notifyFailedToStart reads or sets this flag.
     */
    private val started = AtomicBoolean(false)

    private var listener: MediationStartedListener? = null
    /**
     * The observer copies each new value into listener, so the per-network methods use whatever
     * was last assigned here.
     */
    var fairBidListener by Delegates.observable<FairBidListener?>(null) { _, _, newValue ->
        listener = newValue
    }

    /**
     * Does nothing when no listener is set. Otherwise the callback runs through the executor.
     */
    fun notifyStarted() {
        fairBidListener?.let { listener ->
            mainThreadExecutorService.submit(
                { notifyListenerStarted(listener) }, true
            )
        }
    }

    fun notifyFailedToStart(errorCode: Int, errorMessage: String) {
        // compareAndSet succeeds only the first time, so a second failure report on the same
        // instance is dropped.
        if (started.compareAndSet(false, true)) {
            fairBidListener?.let { listener ->
                mainThreadExecutorService.submit(
                    { notifyListenerFailed(listener, errorMessage, errorCode) },
                    true
                )
            }
        }
    }

    fun notifyListenerStarted(target: FairBidListener) = target.mediationStarted()

    fun notifyListenerFailed(
        target: FairBidListener,
        errorMessage: String,
        errorCode: Int
    ) = target.mediationFailedToStart(
        errorMessage, errorCode
    )

    /**
     * Notifies the given [target] that the network was started successfully.
     */
    fun notifyNetworkStarted(target: MediationStartedListener, adapter: NetworkAdapter) =
        target.onNetworkStarted(
            MediatedNetwork(
                name = adapter.marketingName, version = adapter.marketingVersion
            )
        )

    /**
     * Notifies the given [target] that the network has failed to start.
     */
    fun notifyNetworkFailed(
        target: MediationStartedListener,
        adapter: NetworkAdapter,
        version: String?,
        reason: FailureReason
    ) = target.onNetworkFailedToStart(
        network = MediatedNetwork(adapter.marketingName, version),
        errorMessage = reason.description
    )

    /**
     * Used when no adapter object exists. The raw name goes through renamedNetworks() and the
     * version is left null.
     */
    fun notifyNetworkFailedByName(
        target: MediationStartedListener,
        networkName: String,
        reason: FailureReason
    ) = target.onNetworkFailedToStart(
        network = MediatedNetwork(networkName.renamedNetworks(), null),
        errorMessage = reason.description
    )

    /**
     * The success event is sent for every adapter, marketplace included, before any listener
     * check.
     */
    fun adapterStarted(adapter: NetworkAdapter) {
        val networkName = adapter.canonicalName
        reporter.eventFactory.createEvent(EventType.ADAPTER_START_SUCCESS).apply {
            networkExtras = NetworkNameExtras(networkName)
        }.also { reporter.blockingEventSender.sendEvent(it, false) }

        // Adapters whose canonical name equals the marketplace network's, ignoring case, are
        // reported as events but never passed to the listener.
        if (!Network.FYBERMARKETPLACE.canonicalName.equals(adapter.canonicalName, ignoreCase = true)) {
            listener?.let { listener ->
                mainThreadExecutorService.submit(
                    { notifyNetworkStarted(listener, adapter) }, true
                )
            }
        }
    }

    fun adapterFailed(adapter: NetworkAdapter, reason: FailureReason) {
        val networkName = adapter.canonicalName
        reporter.eventFactory.createEvent(EventType.ADAPTER_START_FAILURE).apply {
            params["error_message"] = reason.description
            this.networkExtras = NetworkNameExtras(networkName)
        }.also { reporter.blockingEventSender.sendEvent(it, false) }

        if (!Network.FYBERMARKETPLACE.canonicalName.equals(adapter.canonicalName, ignoreCase = true)) {
            listener?.let { listener ->
                val networkVersion =
                    if (adapter.isOnBoard) adapter.marketingVersion else null
                mainThreadExecutorService.submit(
                    { notifyNetworkFailed(listener, adapter, networkVersion, reason) },
                    true
                )
            }
        }
    }

    /**
     * The event carries a fixed message, but the listener gets the ADAPTER_NOT_FOUND reason's
     * description.
     */
    fun adapterNotFound(network: String) {
        val errorReason = FailureReason.ADAPTER_NOT_FOUND

        reporter.eventFactory.createEvent(EventType.ADAPTER_START_FAILURE).apply {
            params["error_message"] = "Adapter not found"
            networkExtras = NetworkNameExtras(network)
        }.also { reporter.blockingEventSender.sendEvent(it, false) }

        // Here the raw network string is compared with the marketplace name, ignoring case,
        // because no adapter exists.
        if (!Network.FYBERMARKETPLACE.canonicalName.equals(network, ignoreCase = true)) {
            listener?.let { listener ->
                mainThreadExecutorService.submit(
                    { notifyNetworkFailedByName(listener, network, errorReason) }, true
                )
            }
        }
    }

}
