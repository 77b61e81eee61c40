/*
 * Drives the test-suite detail screen for one interstitial or rewarded placement. The request
 * button sends a test-suite mediation request, the show button asks the mediation manager to show
 * the placement, and each click also tracks an analytics event. While observing, the fragment
 * hands itself to listener objects stored in the service locator's listener holder. The public
 * state methods set which of the two buttons is enabled and whether the spinner shows. The view
 * fields are lateinit, so those methods may only run after onViewCreated has bound them.
 */
package ad.mediation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.Interstitial
import com.fyber.fairbid.ads.Rewarded
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.ServiceLocator
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.R
import com.fyber.offerwall.EventType
import com.fyber.offerwall.PlacementDetailsFragment

internal class FullScreenPlacementDetailsFragment : PlacementDetailsFragment() {

    private lateinit var requestPlacementButton: View
    private lateinit var showPlacementButton: View
    private lateinit var progressSpinnerPlacementRequest: View

    private fun onRequestPlacementClick(view: View) {
        val placement = placement
        // The request button is disabled and the spinner shown before the request is sent, so
        // repeated taps do not start another request while this one runs.
        progressSpinnerPlacementRequest.visibility = View.VISIBLE
        requestPlacementButton.isEnabled = false
        requestPlacementButton.setBackgroundResource(R.drawable.fb_ts_button_background_disabled)
        val placementId = placement.id
        val adType = placement.adType

        // Only interstitial and rewarded are handled; any other ad type throws a RuntimeException,
        // so this screen must be used only for those placements.
        when (adType) {
            Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED -> {
                val mediationRequest = MediationRequest(adType, placementId)
                // Marks the request as a test-suite request, which RequestedPlacementTracker never
                // claims for first-request tracking.
                mediationRequest.setTestSuiteRequest()
                mediationRequest.adUnitId = adUnit.id
                ServiceLocator.mediationManager!!.request(mediationRequest)
                val reporter = ServiceLocator.analyticsReporter
                val event = reporter.eventFactory.create(
                    EventType.TEST_SUITE_REQUEST_FROM_PLACEMENT_SCREEN
                )
                // The payload carries only the mapped ad type and the placement id. Success is
                // false at click time, because the outcome is not part of this event.
                val payload = RequestInfo(null, null, AdTypeMapper.toEventAdType(adType), placementId, null, null)
                payload.success = false
                event.requestInfo = payload
                EventTracker.track(reporter.blockingEventSender, event, "event", event, false)
            }
            else -> throw RuntimeException("Trying to request Placement for unsupported ad type $adType "
                    + "in a FullScreenPlacementDetails view")
        }
    }


    private fun onShowPlacementClick(view: View) {
        val placement = placement
        val placementId = placement.id
        val adType = placement.adType

        when (adType) {
            Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED -> {
                val components = ServiceLocator
                // Passes the fragment's host activity, which Android returns as null while the
                // fragment is detached.
                components.mediationManager!!.show(adType, placementId, activity)
                val reporter = components.analyticsReporter
                val event = reporter.eventFactory.create(
                    EventType.TEST_SUITE_SHOW_FROM_PLACEMENT_SCREEN
                )
                val payload = RequestInfo(null, null, AdTypeMapper.toEventAdType(adType), placementId, null, null)
                payload.success = false
                event.requestInfo = payload
                EventTracker.track(reporter.blockingEventSender, event, "event", event, false)
            }
            else -> throw RuntimeException("Trying to show unsupported ad type $adType "
                    + "in a FullScreenPlacementDetails view")
        }
    }

    fun onImpressionRecorded(impressionData: ImpressionData) {
        runOnMainDelayed(AuctionSummaryUpdater(this, impressionData))
        progressSpinnerPlacementRequest.visibility = View.GONE
        // A fill leaves only Show enabled, so the loaded ad has to be shown before another request
        // can be made.
        showPlacementButton.isEnabled = true
        showPlacementButton.setBackgroundResource(R.drawable.fb_ts_button_background_default)
        requestPlacementButton.isEnabled = false
        requestPlacementButton.setBackgroundResource(R.drawable.fb_ts_button_background_disabled)
    }

    /**
     * Looks up impression data by the placement's id string through the static Interstitial or
     * Rewarded API. Other ad types throw instead of returning null, so a null result only comes
     * from those APIs.
     */
    fun getImpressionData(): ImpressionData? = when (placement.adType) {
        Constants.AdType.INTERSTITIAL -> Interstitial.getImpressionData(placement.idString)
        Constants.AdType.REWARDED -> Rewarded.getImpressionData(placement.idString)
        else -> throw RuntimeException("Trying to retrieve impression data from unsupported ad type ${placement.adType} "
                + "in a FullScreenPlacementDetails view")
    }

    fun showRequestCompletedState() {
        runOnMainDelayed(AuctionNoFillAction(this))
        // Hides the spinner and leaves only Request enabled, the same end state as onAdHidden and
        // resetAuctionViews, so nothing can be shown from here.
        progressSpinnerPlacementRequest.visibility = View.GONE
        showPlacementButton.isEnabled = false
        showPlacementButton.setBackgroundResource(R.drawable.fb_ts_button_background_disabled)
        requestPlacementButton.isEnabled = true
        requestPlacementButton.setBackgroundResource(R.drawable.fb_ts_button_background_default)
    }

    /** The shown ad closed: it can be requested again. */
    fun onAdHidden() {
        showPlacementButton.isEnabled = false
        showPlacementButton.setBackgroundResource(R.drawable.fb_ts_button_background_disabled)
        requestPlacementButton.isEnabled = true
        requestPlacementButton.setBackgroundResource(R.drawable.fb_ts_button_background_default)
    }

    fun showRequestingState() {
        // Both buttons are disabled while a request runs. The status container is shown and the
        // no-fill container hidden, so earlier no-fill output does not stay visible during the new
        // request.
        requestStatusViews.statusContainer.visibility = View.VISIBLE
        auctionNoFillContainer.visibility = View.GONE
        progressSpinnerPlacementRequest.visibility = View.VISIBLE
        showPlacementButton.isEnabled = false
        showPlacementButton.setBackgroundResource(R.drawable.fb_ts_button_background_disabled)
        requestPlacementButton.isEnabled = false
        requestPlacementButton.setBackgroundResource(R.drawable.fb_ts_button_background_disabled)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fb_fragment_full_screen_placement_details, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The lateinit fields are bound here, and any state method called before this point throws
        // UninitializedPropertyAccessException.
        requestPlacementButton = view.findViewById(R.id.request_button)
        showPlacementButton = view.findViewById(R.id.show_button)
        progressSpinnerPlacementRequest = view.findViewById(R.id.instance_status)

        requestPlacementButton.setOnClickListener(this::onRequestPlacementClick)
        showPlacementButton.setOnClickListener(this::onShowPlacementClick)

        // This must run after the fields are bound, because it touches the spinner and buttons;
        // the screen starts with Request enabled and Show disabled.
        resetAuctionViews()
    }

    override fun reloadAuction() {
        loadPlacementData()
        updateAdapters()
    }

    override fun startAuctionObserving() {
        // Both listener slots receive wrappers that are given this fragment, and they stay in
        // place until stopAuctionObserving clears them.
        ServiceLocator.listenerHolder
            .nextInterstitialListener
            .set(InterstitialEventListener(this))


        ServiceLocator.listenerHolder
            .secondaryRewardedListener
            .set(RewardedEventRelay(this))
    }

    override fun resetAuctionViews() {
        super.resetAuctionViews()

        progressSpinnerPlacementRequest.visibility = View.GONE
        showPlacementButton.isEnabled = false
        showPlacementButton.setBackgroundResource(R.drawable.fb_ts_button_background_disabled)
        requestPlacementButton.isEnabled = true
        requestPlacementButton.setBackgroundResource(R.drawable.fb_ts_button_background_default)
    }

    override fun stopAuctionObserving() {
        // Sets both slots filled by startAuctionObserving back to null, so those listeners no
        // longer reach this fragment through the holder.
        ServiceLocator.listenerHolder
            .secondaryRewardedListener
            .set(null)

        ServiceLocator.listenerHolder
            .nextInterstitialListener
            .set(null)
    }

    companion object {
        private const val ZERO_VALUE = 0
    }
}
