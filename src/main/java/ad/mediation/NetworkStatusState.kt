package ad.mediation

import android.os.Handler
import com.fyber.fairbid.internal.Constants
import com.fyber.offerwall.BannerAdController
import com.fyber.offerwall.BaseBannerAdapter
import com.fyber.offerwall.CachedInterstitialAd
import com.fyber.offerwall.PlacementManager
import java.util.Observable

/**
 * A network's screen state, kept by network name while the screen lives: its placement manager and
 * its instances as test ads (waterfall, programmatic and marketplace ones).
 */
class NetworkStatusState : Observable() {
    lateinit var placementManager: PlacementManager
    lateinit var networkName: String
    lateinit var observable: NetworkStatusObservable
    var instanceItems: List<BaseBannerAdapter> = emptyList()
    var programmaticItems: List<BaseBannerAdapter> = emptyList()
    var customItems: List<BaseBannerAdapter> = emptyList()

    /** The placement manager's lists for a network (33 waterfall, 34 programmatic, 35 marketplace). */
    val eventReceiver = Handler.Callback { message ->
        val (name, placements) = message.obj as Pair<*, *>
        // Messages for another network return false so that network's own state can handle them.
        if (name != networkName) return@Callback false
        // A null list counts as empty, so that section is cleared rather than kept.
        val items = (placements as List<*>?).orEmpty().map { toAd(it as PlacementMetadata) }
        when (message.what) {
            33 -> instanceItems = items
            34 -> programmaticItems = items
            35 -> customItems = items
        }
        // setChanged must come first or notifyObservers sends nothing. Observers are told even
        // when the code is not 33, 34 or 35.
        setChanged()
        notifyObservers()
        true
    }

    private fun toAd(metadata: PlacementMetadata): BaseBannerAdapter =
        if (metadata.adType == Constants.AdType.BANNER) BannerAdController(metadata, placementManager)
        else CachedInterstitialAd(metadata, placementManager)

    companion object {
        // A plain HashMap with one entry per network name, so use it from a single thread.
        val states: MutableMap<String, NetworkStatusState> = HashMap()
    }
}

/** A network's test mode as its adapter tells it (bus message 8): its label and whether it is on. */
class NetworkStatusObservable(placementManager: PlacementManager, network: MediationNetwork?) : Observable() {
    var title: String? = placementManager.testModeInfo?.first
    var hasOverride: Boolean = placementManager.testModeInfo?.second == true
    /**
     * Ready only when the info is already known and the network supports test mode. Message 8
     * later sets it true either way.
     */
    var isReady: Boolean = placementManager.testModeInfo != null && network?.hasTestMode == true

    val statusReceiver = Handler.Callback { message ->
        val info = message.obj as android.util.Pair<*, *>
        // A null title means the section gets no row, since buildRows drops it.
        title = info.first as String?
        hasOverride = info.second == true
        isReady = true
        setChanged()
        notifyObservers()
        true
    }

    init {
        // Each new observable registers its own receiver for message 8.
        com.fyber.fairbid.sdk.testsuite.bus.EventBus.registerReceiver(8, statusReceiver)
    }

    /**
     * Empty when the title is null.
     */
    fun buildRows(): List<String> = listOfNotNull(title)
}
