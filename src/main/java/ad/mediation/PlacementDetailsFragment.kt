/*
 * Runs a test screen for one banner placement. The show button builds a banner mediation request,
 * MREC or smart size depending on the IS_MREC argument, hands it to the shared banner controller
 * and reports a test-suite show event. Either destroy button, or a back press while the MREC
 * overlay is up, destroys the banner and reports a destroy event. Views are bound and reset in
 * onViewCreated, and auction observing installs a TestSuiteBannerListener for this fragment as the
 * next banner listener until observing stops. Any ad type other than banner throws.
 */
package ad.mediation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.fyber.fairbid.ads.Banner
import com.fyber.fairbid.ads.banner.BannerOptions
import com.fyber.fairbid.ads.banner.BannerSize
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.ServiceLocator
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.R
import com.fyber.offerwall.EventType
import com.fyber.offerwall.BannerController

class PlacementDetailsFragment : com.fyber.offerwall.PlacementDetailsFragment() {
    lateinit var showPlacementButton: View
    lateinit var destroyPlacementButton: View
    lateinit var progressSpinnerPlacementShow: View
    lateinit var mrecOverlay: View
    private lateinit var destroyMrecBannerButton: Button
    private lateinit var mrecPlaceholder: ViewGroup
    lateinit var bannerSpacePlaceHolderView: View

    /**
     * This is read once, when the fragment is constructed; the !! throws if the mediation manager
     * is not set by then.
     */
    private val bannerController: BannerController = ServiceLocator.mediationManager!!.bannerController

    companion object {
        const val DEFAULT_INT = 0
    }

    fun onShowButtonClick(view: View) {
        // Earlier auction state is cleared first. The show button is then disabled and the spinner
        // shown, so the button cannot fire again while the banner loads.
        resetAuctionViews()
        // Bundle.getBoolean returns false when IS_MREC is absent, so a missing flag means a smart
        // banner.
        val isMrec = arguments.getBoolean("IS_MREC")

        progressSpinnerPlacementShow.setVisibility(View.VISIBLE)
        showPlacementButton.setEnabled(false)
        showPlacementButton.setBackgroundResource(R.drawable.fb_ts_button_background_disabled)

        val placementId = placement.id

        when (placement.adType) {
            Constants.AdType.BANNER -> {
                val request = MediationRequest(
                    Constants.AdType.BANNER,
                    placementId
                ).apply {
                    setExecutorService(ServiceLocator.uiExecutor)
                    setInternalBannerOptions(
                        BannerOptions()
                            .withSize(
                                when (isMrec) {
                                    true -> BannerSize.MREC
                                    false -> BannerSize.SMART
                                }
                            )
                            .setAdaptive(true)
                            .internalOptions
                    )
                }
                // The request is marked as a test-suite request and tied to this screen's ad unit
                // before it reaches the controller.
                request.setTestSuiteRequest()
                request.setAdUnitId(adUnit.id)

                if (isMrec) {
                    // The safe call skips the container when the request has no internal banner
                    // options.
                    request.internalBannerOptions?.container = mrecPlaceholder
                }

                bannerController.showBanner(activity, request)

                // Report the show action of the test suite
                val analytics = ServiceLocator.analyticsReporter
                val adType = placement.adType
                val event = analytics.eventFactory.create(EventType.TEST_SUITE_SHOW_FROM_PLACEMENT_SCREEN)
                // The event carries only the mapped ad type and the placement id. The other fields
                // are null, and success is false.
                val eventData = RequestInfo(null, null, AdTypeMapper.toEventAdType(adType), placementId, null, null)
                eventData.success = false
                event.requestInfo = eventData
                analytics.blockingEventSender.sendEvent(event, false)
            }

            else -> {
                // Only banners are handled on this screen; other ad types throw instead of being
                // ignored.
                throw RuntimeException("Unsupported ad type ${placement.adType} trying to be displayed in incompatible Fragment")
            }
        }
    }

    fun onDestroyButtonClick(view: View) {
        destroyAd()
    }

    fun onMrecDestroyClick(view: View) {
        mrecOverlay.setVisibility(View.GONE)
        destroyAd()
    }

    private fun destroyAd() {
        when (placement.adType) {
            Constants.AdType.BANNER -> {
                // The banner is destroyed by the same placement id that the show request was built
                // with.
                bannerController.destroyBanner(placement.id)

                // Report the destroy action of the test suite
                val analytics = ServiceLocator.analyticsReporter
                val placementId = placement.id
                val adType = placement.adType
                val event = analytics.eventFactory.create(EventType.TEST_SUITE_DESTROY_FROM_PLACEMENT_SCREEN)
                val eventData = RequestInfo(null, null, AdTypeMapper.toEventAdType(adType), placementId, null, null)
                eventData.success = false
                event.requestInfo = eventData
                analytics.blockingEventSender.sendEvent(event, false)
                // The reset runs after the event is sent. It also hides the MREC overlay and
                // re-enables the show button.
                resetAuctionViews()
            }

            else -> {
                throw RuntimeException("Unsupported ad type ${placement.adType} trying to destroyed in incompatible Fragment")
            }
        }
    }

    /**
     * Returns the buttons to the state before a show: show enabled, destroy disabled, spinner and
     * banner space hidden. Unlike resetAuctionViews(), it leaves the MREC overlay as it is.
     */
    fun showReadyState() {
        // An AuctionNoFillAction bound to this fragment is handed to runOnMainDelayed before the
        // controls are reset.
        runOnMainDelayed(AuctionNoFillAction(this))

        progressSpinnerPlacementShow.setVisibility(View.GONE)
        bannerSpacePlaceHolderView.setVisibility(View.GONE)
        destroyPlacementButton.setEnabled(false)
        destroyPlacementButton.setBackgroundResource(R.drawable.fb_ts_button_background_disabled)
        showPlacementButton.setEnabled(true)
        showPlacementButton.setBackgroundResource(R.drawable.fb_ts_button_background_default)
    }

    override fun onBackPressed(): Boolean {
        // The method returns true only when a visible MREC overlay was closed and its banner
        // destroyed; otherwise it returns false.
        var enabled = false
        if (mrecOverlay.getVisibility() == View.VISIBLE) {
            mrecOverlay.setVisibility(View.GONE)
            destroyAd()
            enabled = true
        }

        return enabled
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fb_fragment_banner_placement_details, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
        // This banner is keyed by placement.idString, not the placement.id used by the destroy button. It is destroyed
        // with the view even if destroy was never pressed.
        Banner.destroy(placement.idString)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        showPlacementButton = view.findViewById(R.id.show_button)
        destroyPlacementButton = view.findViewById(R.id.destroy_button)
        progressSpinnerPlacementShow = view.findViewById(R.id.instance_status)
        mrecOverlay = view.findViewById(R.id.fb_mrec_overlay)
        destroyMrecBannerButton = view.findViewById(R.id.fb_mrec_banner_destroy_button)
        mrecPlaceholder = view.findViewById(R.id.fb_mrec_placeholder)
        bannerSpacePlaceHolderView = view.findViewById(R.id.fb_banner_placeholder)
        // Each click lambda forwards the clicked view to the matching handler.
        showPlacementButton.setOnClickListener { onShowButtonClick(it) }
        destroyPlacementButton.setOnClickListener { onDestroyButtonClick(it) }
        destroyMrecBannerButton.setOnClickListener { onMrecDestroyClick(it) }
        // Must run after every view is bound, because resetAuctionViews() touches the lateinit views and would
        // throw before they are set.
        resetAuctionViews()
    }

    // region Auction Observing
    override fun startAuctionObserving() {
        // A fresh TestSuiteBannerListener for this fragment becomes the next banner listener;
        // stopAuctionObserving clears it by setting null.
        ServiceLocator.listenerHolder.nextBannerListener.set((TestSuiteBannerListener(this)))
    }

    override fun resetAuctionViews() {
        // The base reset runs first, then this screen's own views return to their pre-show state.
        super.resetAuctionViews()
        progressSpinnerPlacementShow.setVisibility(View.GONE)
        mrecOverlay.setVisibility(View.GONE)
        bannerSpacePlaceHolderView.setVisibility(View.GONE)
        destroyPlacementButton.setEnabled(false)
        destroyPlacementButton.setBackgroundResource(R.drawable.fb_ts_button_background_disabled)
        showPlacementButton.setEnabled(true)
        showPlacementButton.setBackgroundResource(R.drawable.fb_ts_button_background_default)
    }

    override fun stopAuctionObserving() {
        ServiceLocator.listenerHolder.nextBannerListener.set(null)
    }

    /**
     * Reloading the auction does nothing here; a new banner is requested only through the show
     * button.
     */
    override fun reloadAuction() = Unit

    // endregion

    override fun refreshData() {
        // Placement data and adapters are refreshed before the placement is looked up again by its
        // PLACEMENT_NAME argument.
        loadPlacementData()
        updateAdapters()

        // Close the screen once the placement no longer exists
        if (placementStore.getPlacement(arguments.getString("PLACEMENT_NAME")) == null) {
            closeScreen()
        }
    }
}
