/*
 * Shows the details screen for one test-suite placement and one of its ad units, listing line
 * items in up to three sections and showing request status rows that change as bus events arrive.
 * onViewCreated loads the placement from the store, builds one list adapter per line-item list and
 * joins them under section headers. The handler callbacks registered in onCreate run the companion
 * handlers, which overwrite the instance lists with updated copies, push them into the adapters
 * and change the status rows. Subclasses supply how auction observing starts, stops and reloads.
 */
package com.fyber.offerwall

import android.app.Fragment
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.widget.Adapter
import android.widget.ListView
import android.widget.TextView
import ad.mediation.ConcatenatedAdapter
import ad.mediation.SectionAdapter
import ad.mediation.PlacementDetailsFragment as BannerPlacementDetailsFragment
import ad.mediation.FullScreenPlacementDetailsFragment as FullscreenPlacementDetailsFragment
import mediation.InstancesListAdapter
import mediation.LineItemState
import mediation.TestSuiteAdUnit
import ad.mediation.TestSuitePlacement
import com.fyber.fairbid.internal.Constants.AdType
import com.fyber.fairbid.internal.ServiceLocator
import com.fyber.fairbid.sdk.R
import com.fyber.fairbid.sdk.testsuite.bus.EventBus
import com.fyber.offerwall.LoadStatusEvent.LoadStatus
import java.util.ArrayList
import java.util.Locale

/**
 * Subclasses must implement the three auction hooks, which onCreate, onDestroy and the refresh
 * message call. Factory picks the subclass by ad type.
 */
abstract class PlacementDetailsFragment : Fragment() {

    /**
     * Both are set by loadPlacementData, which must run before any code that reads them.
     */
    lateinit var placement: TestSuitePlacement
    lateinit var adUnit: TestSuiteAdUnit

    /**
     * One adapter per line-item list. They are created in onViewCreated, so handlers that run
     * earlier would hit uninitialized properties.
     */
    lateinit var waterfallAdapter: InstancesListAdapter
    lateinit var programmaticAdapter: InstancesListAdapter
    lateinit var nonTraditionalAdapter: InstancesListAdapter

    /**
     * View references bound in onViewCreated and changed by the resets and the companion status
     * handlers.
     */
    lateinit var instancesListView: ListView
    lateinit var requestStatusViews: RequestStatusViews
    lateinit var auctionSummary: AuctionSummaryViews
    lateinit var auctionNoFillContainer: View

    /**
     * Source of placements, looked up by the name stored under PLACEMENT_NAME in the arguments.
     */
    val placementStore = PlacementManager2.getInstance()

    /**
     * Current line-item states per section. The handlers replace these lists with updated copies
     * instead of changing them in place, then hand them to the matching adapter.
     */
    var waterfallInstances: List<LineItemState> = emptyList()
    var programmaticInstances: List<LineItemState> = emptyList()
    var nonTraditionalInstances: List<LineItemState> = emptyList()

    // region Callbacks
    val pmnLoadCallback = Handler.Callback { handlePmnLoadStatus(this@PlacementDetailsFragment, it) }
    /**
     * Each callback passes this fragment and the incoming message to the companion handler it
     * wraps, and the handler returns true. The pairing goes by the handler each one calls, not by
     * the property name: for example, pmnLoadStatusCallback runs handleWaterfallFinish and
     * waterfallFinishCallback runs handleNonTraditionalLineItem.
     */
    val nonTraditionalCallback = Handler.Callback { handleAuctionFinish(this@PlacementDetailsFragment, it) }
    val placementRequestCallback = Handler.Callback { handlePlacementRequesting(this@PlacementDetailsFragment, it) }
    val pmnLoadStatusCallback = Handler.Callback { handleWaterfallFinish(this@PlacementDetailsFragment, it) }
    val waterfallLineItemCallback = Handler.Callback { handleWaterfallLineItem(this@PlacementDetailsFragment, it) }
    val waterfallFinishCallback = Handler.Callback { handleNonTraditionalLineItem(this@PlacementDetailsFragment, it) }
    val refreshCallback = Handler.Callback { onRefresh(this@PlacementDetailsFragment, it) }

    /**
     * Subclasses override this to report whether they use the auction summary. The default is
     * false.
     */
    open val isAuctionSummaryEnabled: Boolean
        get() = false

    /** Back pressed on this screen: true when the screen handled it. */
    open fun onBackPressed(): Boolean = false

    /**
     * Called last in onDestroy, after the bus receivers are removed.
     */
    abstract fun stopAuctionObserving()

    /**
     * Called last in onCreate, after every bus receiver is registered.
     */
    abstract fun startAuctionObserving()

    /**
     * Called by onRefresh whenever a message arrives under the refresh receiver's ID.
     */
    abstract fun reloadAuction()

    /**
     * Pops this fragment off the activity's back stack. onResume uses it when the placement is
     * gone.
     */
    fun closeScreen() {
        activity.fragmentManager.popBackStack()
    }

    /**
     * Wraps a section adapter with a non-selectable header row holding the title. Passing null
     * gives a header with no rows under it, as the empty-list placeholder does.
     */
    fun buildSectionHeader(
        sectionTitle: String,
        section: InstancesListAdapter?,
    ): SectionAdapter {
        val inflater = LayoutInflater.from(activity)
        // The row is inflated against the list view for its layout params but not attached,
        // because the adapter hands it to the list itself. The cast below needs the layout's root
        // to be a TextView.
        val sectionHeaderRow = inflater.inflate(R.layout.fb_row_section_header, instancesListView,
            false)
        (sectionHeaderRow as TextView).run {
            text = sectionTitle
        }
        // The header goes in as a single fixed view. Its data is the title string, and it cannot
        // be selected.
        return SectionAdapter(
            ArrayList(setOf(instancesListView.FixedViewInfo().apply {
                data = sectionTitle
                // Not selectable, so taps on the header do nothing.
                isSelectable = false
                view = sectionHeaderRow
            })),
            section
        )
    }

    /**
     * Back leaves only this screen. Close ends the whole hosting activity.
     */
    fun setupButtons(view: View) {
        //Back button click event
        view.findViewById<View>(R.id.back).setOnClickListener {
            // Same effect as closeScreen.
            activity.fragmentManager.popBackStack()
        }

        //Close button click event
        view.findViewById<View>(R.id.TestSuite_CloseImageButton).setOnClickListener {
            // Finishes the activity, leaving every test-suite screen at once.
            activity.finish()
        }
    }

    /**
     * Turns an instance id into a list position by adding header rows to the item's index in its
     * ad-unit list. A non-traditional section, when present, adds one to the waterfall and
     * programmatic positions. If the id is in no list, the position is -1.
     */
    fun scrollToLineItem(instanceId: String?) {
        // One extra row when non-traditional instances exist, for that section's header.
        val extraIndicesOfNonTraditionalInstances = if (nonTraditionalInstances.isNullOrEmpty()) {
            0
        } else {
            1
        }
        // Non-traditional items are checked first and only when that section exists. Example: an
        // item at index 2 gives position 3.
        val positionToScroll = if (extraIndicesOfNonTraditionalInstances > 0 &&
            adUnit.nonTraditionalLineItems.find { it.instanceId == instanceId } != null) {
            val nonTraditionalInstanceIndex = adUnit.nonTraditionalLineItems
                .indexOf(adUnit.nonTraditionalLineItems.find { it.instanceId == instanceId })
            // Position is the item's index plus its section header.
            nonTraditionalInstanceIndex + 1 // the header of the Non-Traditional Instances
        } else if (adUnit.waterfallLineItems.find { it.instanceId == instanceId } != null) {
            val waterfallInstanceIndex = adUnit.waterfallLineItems
                .indexOf(adUnit.waterfallLineItems.find { it.instanceId == instanceId })
            // Example: waterfall index 2 with non-traditional instances present gives 2 + 1 + 1 =
            // 4. Without them it gives 3.
            waterfallInstanceIndex + 1 + // the header of the Waterfall Instances
                    extraIndicesOfNonTraditionalInstances
        } else if (adUnit.programmaticLineItems.find { it.instanceId == instanceId } != null) {
            // Example: programmatic index 0 with 3 waterfall items and no non-traditional section
            // gives 2 + 3 + 0 + 0 = 5.
            val programmaticInstanceIndex = adUnit.programmaticLineItems
                .indexOf(adUnit.programmaticLineItems.find { it.instanceId == instanceId })
            (2 + // the header of the waterfall AND programmatic instances
                    adUnit.waterfallLineItems.size +
                    programmaticInstanceIndex) +
                    extraIndicesOfNonTraditionalInstances
        } else {
            -1
        }
        // Smooth scroll, so the list animates rather than jumping.
        instancesListView.smoothScrollToPosition(positionToScroll)
    }

    /**
     * Final so subclasses cannot skip the registrations. Each receiver ID here is matched by an
     * unregister in onDestroy with the same callback object.
     */
    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Register for receiving data
        EventBus.registerReceiver(16, waterfallLineItemCallback)
        // The same property instances must be passed to unregisterReceiver, so these callbacks are
        // held in vals rather than built inline.
        EventBus.registerReceiver(36, waterfallFinishCallback)
        EventBus.registerReceiver(17, pmnLoadStatusCallback)
        EventBus.registerReceiver(18, nonTraditionalCallback)
        EventBus.registerReceiver(6, refreshCallback)
        EventBus.registerReceiver(19, pmnLoadCallback)
        EventBus.registerReceiver(20, placementRequestCallback)

        // Observing starts only after every receiver is in place.
        startAuctionObserving()
    }

    /**
     * Removes the seven receivers registered in onCreate, then stops auction observing. Any
     * pairing added to onCreate needs its unregister here.
     */
    override fun onDestroy() {
        super.onDestroy()

        // Unregister
        EventBus.unregisterReceiver(16, waterfallLineItemCallback)
        // Uses the same ID and callback pairs as onCreate, so each registration is removed.
        EventBus.unregisterReceiver(36, waterfallFinishCallback)
        EventBus.unregisterReceiver(17, pmnLoadStatusCallback)
        EventBus.unregisterReceiver(18, nonTraditionalCallback)
        EventBus.unregisterReceiver(6, refreshCallback)
        EventBus.unregisterReceiver(19, pmnLoadCallback)
        EventBus.unregisterReceiver(20, placementRequestCallback)

        // Stops observing after the receivers are gone, mirroring the order in onCreate.
        stopAuctionObserving()
    }

    /**
     * Checks again on every resume, because the placement can disappear from the store while this
     * screen is in the background.
     */
    final override fun onResume() {
        super.onResume()

        // Close this screen when the placement can no longer be found
        if (placementStore.getPlacement(arguments.getString("PLACEMENT_NAME")) == null) {
            // Pops this screen rather than showing the fallback data that loadPlacementData would
            // use.
            closeScreen()
        }
    }

    /**
     * Order matters here: placement data loads first because the header texts read placement, and
     * the adapters are created before updateAdapters fills them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Sets placement and adUnit, falling back to the dummy placement, so the lines below
        // always have values.
        loadPlacementData()
        setupButtons(view)
        view.findViewById<TextView>(R.id.placements_header).run {
            text = placement.adType.toString().uppercase(Locale.getDefault())
        }
        view.findViewById<TextView>(R.id.placements_header_2).run {
            text = placement.name
        }
        view.findViewById<TextView>(R.id.placements_header_3).run {
            text = getString(R.string.fb_ts_network_placement_details_header_placement_id, placement.idString)
        }
        // The ad-unit sub-header is shown only when the factory stored an AD_UNIT_ID, that is,
        // when an ad unit was passed.
        arguments.getString("AD_UNIT_ID")?.let {
            view.findViewById<TextView>(R.id.placements_sub_header_2).run {
                text = adUnit.name
                visibility = View.VISIBLE
            }
        }

        auctionNoFillContainer = view.findViewById<View>(R.id.auction_summary_no_fill_container)
        // These view groups are later changed by resetAuctionViews and the status handlers.
        auctionSummary = AuctionSummaryViews(view)
        requestStatusViews = RequestStatusViews(view)

        instancesListView = view.findViewById<ListView>(R.id.instances_within_placement_info_list)
        // All three adapters share one inflater taken from the view's context.
        LayoutInflater.from(view.context).let { inflater ->
            waterfallAdapter = InstancesListAdapter(inflater)
            programmaticAdapter = InstancesListAdapter(inflater)
            nonTraditionalAdapter = InstancesListAdapter(inflater)
        }
        // Fills the adapters before the emptiness checks below read their lineItems.
        updateAdapters()
        // Sections are added in the order non-traditional, waterfall, programmatic, with empty
        // ones left out. scrollToLineItem counts header rows assuming this order.
        val sectionedListAdapter = ConcatenatedAdapter()
        val headers = mutableListOf<Adapter>()
        // A section and its header appear only when its list is non-empty at creation time. Items
        // that arrive later go into an adapter that may not be shown.
        if (nonTraditionalAdapter.lineItems.size > 0) {
            headers.add(buildSectionHeader(
                sectionTitle = activity.getString(R.string.fb_ts_non_traditional_instances_header),
                section = nonTraditionalAdapter,
            ))
        }
        if (waterfallAdapter.lineItems.size > 0) {
            headers.add(buildSectionHeader(
                sectionTitle = activity.getString(R.string.fb_ts_waterfall_instances_header),
                section = waterfallAdapter,
            ))
        }
        if (programmaticAdapter.lineItems.size > 0) {
            headers.add(buildSectionHeader(
                sectionTitle = activity.getString(R.string.fb_ts_waterfall_bidding_instances_header),
                section = programmaticAdapter,
            ))
        }
        // When all three lists are empty, a single header with the empty title and no rows takes
        // their place.
        if (headers.isEmpty()) {
            headers.add(buildSectionHeader(
                sectionTitle = activity.getString(R.string.fb_ts_waterfall_instances_empty_header),
                section = null,
            ))
        }
        // The concatenated adapter shows each header row followed by its section's rows, one
        // section after another.
        sectionedListAdapter.setAdapters(headers)
        instancesListView.adapter = sectionedListAdapter

        // Reported once per view creation with the loaded placement's id and ad type.
        ServiceLocator.analyticsReporter
            .trackPlacementScreenShown(placement.id, placement.adType)
    }

    /**
     * Hides the summary, the no-fill container, the auction row and all three request rows, dims
     * the labels, and then reloads the list data.
     */
    open fun resetAuctionViews() {
        auctionSummary.run {
            containerView.visibility = View.GONE
        }
        auctionNoFillContainer.visibility = View.GONE
        requestStatusViews.run {
            auctionRow.visibility = View.GONE

            waterfallLabel.setTextColor(inactiveColor)
            waterfallIcon.visibility = View.GONE
            waterfallRow.visibility = View.GONE

            programmaticLabel.setTextColor(inactiveColor)
            programmaticIcon.visibility = View.GONE
            programmaticRow.visibility = View.GONE

            nonTraditionalLabel.setTextColor(inactiveColor)
            nonTraditionalIcon.visibility = View.GONE
            nonTraditionalRow.visibility = View.GONE
        }

        // Reloads from the store, so per-item statuses set by the handlers are replaced by the
        // store's lists.
        refreshData()
    }

    /**
     * Reads both keys from the arguments the factory set. If the placement name is unknown, the
     * dummy placement is used. If AD_UNIT_ID is missing or matches nothing, the placement's first
     * ad unit is used, so the placement must have at least one ad unit.
     */
    fun loadPlacementData() {
        // Falling back to the dummy keeps placement from staying uninitialized. onResume then
        // closes the screen.
        placement = placementStore.getPlacement(arguments.getString("PLACEMENT_NAME")) ?: dummyPlacement
        // find compares against null when no AD_UNIT_ID was stored, and it falls through to
        // first().
        adUnit = placement.adUnits.find { it.idString == arguments.getString("AD_UNIT_ID") }
                ?: placement.adUnits.first()

        // These replace any states the handlers had built up.
        waterfallInstances = adUnit.waterfallLineItems
        programmaticInstances = adUnit.programmaticLineItems
        nonTraditionalInstances = adUnit.nonTraditionalLineItems
    }

    /**
     * Pushes the three current lists into their adapters. It is called after loading or resetting,
     * while the handlers update a single adapter each.
     */
    fun updateAdapters() {
        waterfallAdapter.update(waterfallInstances)
        programmaticAdapter.update(programmaticInstances)
        nonTraditionalAdapter.update(nonTraditionalInstances)
    }

    /**
     * Subclasses may override this but should still run both steps, load before update.
     */
    open fun refreshData() {
        loadPlacementData()
        updateAdapters()
    }

    // Only the matching line item gets the new status (and price, when given);
    // all others are copied unchanged
    fun updateLineItemStates(
        instances: List<LineItemState>,
        networkName: String?,
        instanceId: String?,
        status: LineItemStatus,
        price: Double?
    ): List<LineItemState> {
        // Maps each instance to a copy. Example: for items (A, net1), (B, net1) and id B, net1,
        // status FILL and price 1.5, B gets FILL and 1.5 and A keeps its fields. Every item
        // matching both keys is updated.
        return instances.map { instance ->
            when {
                // An item matches only when both instance id and network name are equal, so the
                // same id under another network is left alone.
                instance.instanceId == instanceId &&
                        instance.networkName == networkName -> {
                    if (price != null) {
                        instance.copy(
                            status = status,
                            price = price
                        )
                    } else {
                        instance.copy(
                            status = status
                        )
                    }
                }
                else -> {
                    // A plain copy, so the returned list holds no element from the input list.
                    instance.copy()
                }
            }
        }
    }

    /**
     * Picks the subclass by ad type. The arguments always hold PLACEMENT_NAME, hold AD_UNIT_ID
     * only when an ad unit is given, and hold IS_MREC for banners only.
     */
    class Factory {
        companion object {
            /**
             * Passing a null ad unit makes the screen fall back to the placement's first ad unit.
             */
            fun create(placement: TestSuitePlacement, adUnit: TestSuiteAdUnit?): PlacementDetailsFragment {
                val placementName = placement.name
                val adUnitId: String?
                val fragment = when(placement.adType) {
                    // Banners use the banner subclass and also store whether the placement is an
                    // MREC.
                    AdType.BANNER -> {
                        adUnitId = adUnit?.idString
                        // Read before apply so the Bundle gets the placement's value.
                        val isMrec = placement.isMrec
                        BannerPlacementDetailsFragment().apply {
                            arguments = Bundle().apply {
                                putString("PLACEMENT_NAME", placementName)
                                // The key is skipped, not stored as null, when no ad unit is
                                // given. onViewCreated tests for its presence.
                                adUnitId?.let { putString("AD_UNIT_ID", it) }
                                putBoolean("IS_MREC", isMrec)
                            }
                        }
                    }
                    AdType.INTERSTITIAL,
                    AdType.REWARDED -> {
                        adUnitId = adUnit?.idString
                        FullscreenPlacementDetailsFragment().apply {
                            arguments = Bundle().apply {
                                putString("PLACEMENT_NAME", placementName)
                                adUnitId?.let { putString("AD_UNIT_ID", it) }
                            }
                        }
                    }
                    else -> {
                        // All other ad types use the full-screen subclass with the same arguments.
                        adUnitId = adUnit?.idString
                        FullscreenPlacementDetailsFragment().apply {
                            arguments = Bundle().apply {
                                putString("PLACEMENT_NAME", placementName)
                                adUnitId?.let { putString("AD_UNIT_ID", it) }
                            }
                        }
                    }
                }
                // The caller still has to add the fragment to a fragment manager.
                return fragment
            }
        }
    }

    /**
     * Shared fallback data and the message handlers. Each handler takes the fragment explicitly
     * and returns true, so the callback reports the message as handled.
     */
    companion object {

        /**
         * Has exactly one ad unit with three empty line-item lists, so first() succeeds and every
         * section is empty.
         */
        val dummyPlacement = TestSuitePlacement(
            "Dummy placement",
            -1,
            AdType.UNKNOWN,
            listOf(
                TestSuiteAdUnit(-1, "Dummy AdUnit", emptyList(), emptyList(), emptyList())
            ),
            false
        )

        /**
         * Runs the block on the main thread 500 ms after posting, through a new Handler on the
         * main looper.
         */
        fun runOnMainDelayed(runnable: () -> Unit) {
            Handler(Looper.getMainLooper()).postDelayed(
                runnable, 500L
            )
        }

        /**
         * Ignores the message contents and only asks the subclass to reload its auction.
         */
        fun onRefresh(fragment: PlacementDetailsFragment, it: Message): Boolean {
            fragment.reloadAuction()
            return true
        }

        /**
         * Marks the start of a request for this placement: all three rows are reset, then only the
         * waterfall row is shown as requesting.
         */
        fun handlePlacementRequesting(fragment: PlacementDetailsFragment, message: Message): Boolean {
            // The message object must be an Int, and it is compared with the placement id. A
            // different type throws ClassCastException.
            val setupAuctionTime = message.obj as Int

            // Messages for other placements are ignored, apart from returning true.
            if (fragment.placement.id == setupAuctionTime) {
                fragment.requestStatusViews.run {
                    waterfallLabel.setTextColor(inactiveColor)
                    waterfallIcon.visibility = View.GONE
                    waterfallRow.visibility = View.GONE

                    programmaticLabel.setTextColor(inactiveColor)
                    programmaticIcon.visibility = View.GONE
                    programmaticRow.visibility = View.GONE

                    nonTraditionalLabel.setTextColor(inactiveColor)
                    nonTraditionalIcon.visibility = View.GONE
                    nonTraditionalRow.visibility = View.GONE
                }

                // Only the waterfall row becomes active. handleWaterfallFinish later shows the
                // programmatic row.
                fragment.requestStatusViews.run {
                    waterfallRow.visibility = View.VISIBLE
                    waterfallLabel.setTextColor(activeColor)
                    waterfallIcon.run {
                        visibility = View.VISIBLE
                        setImageDrawable(resources.getDrawable(R.drawable.fb_instance_requesting))
                    }
                }

            }
            // Returns true even when the id does not match.
            return true
        }

        /**
         * Sets the waterfall icon by outcome and then shows the programmatic row as requesting,
         * moving the status display on from waterfall to programmatic.
         */
        fun handleWaterfallFinish(fragment: PlacementDetailsFragment, message: Message): Boolean {
            // The placement id comes in arg1, and the outcome comes in obj.
            val placementId = message.arg1
            val auctionStatus = message.obj as WaterfallEvents.WaterfallOutcome
            if (fragment.placement.id == placementId) {
                fragment.requestStatusViews.waterfallIcon.run {
                    visibility = View.VISIBLE
                    when (auctionStatus) {
                        WaterfallEvents.WaterfallOutcome.FILL -> {
                            setImageDrawable(resources.getDrawable(R.drawable.fb_instance_fill))
                        }
                        WaterfallEvents.WaterfallOutcome.NO_FILL -> {
                            setImageDrawable(resources.getDrawable(R.drawable.fb_instance_no_fill))
                        }
                        WaterfallEvents.WaterfallOutcome.TIMEOUT -> {
                            setImageDrawable(resources.getDrawable(R.drawable.fb_instance_timeout))
                        }
                    }
                }
                // Runs only for this placement, after the waterfall icon is set.
                fragment.requestStatusViews.run {
                    programmaticRow.visibility = View.VISIBLE
                    programmaticLabel.setTextColor(activeColor)
                    programmaticIcon.run {
                        visibility = View.VISIBLE
                        setImageDrawable(resources.getDrawable(R.drawable.fb_instance_requesting))
                    }
                }
            }
            return true
        }

        /**
         * Sets the programmatic row's icon. FILL and NO_FILL get their own drawables, and every
         * other finish state shows the failure drawable.
         */
        fun handleAuctionFinish(fragment: PlacementDetailsFragment, message: Message): Boolean {
            val placementId = message.arg1
            val auctionStatus = message.obj as AuctionFinishState
            if (fragment.placement.id == placementId) {
                fragment.requestStatusViews.programmaticIcon.run {
                    visibility = View.VISIBLE
                    when (auctionStatus) {
                        AuctionFinishState.FILL -> {
                            setImageDrawable(resources.getDrawable(R.drawable.fb_instance_fill))
                        }
                        AuctionFinishState.NO_FILL -> {
                            setImageDrawable(resources.getDrawable(R.drawable.fb_instance_no_fill))
                        }
                        else -> {
                            // Covers every state other than FILL and NO_FILL.
                            setImageDrawable(resources.getDrawable(R.drawable.fb_instance_failure))
                        }
                    }
                }
            }
            return true
        }

        /**
         * Applies one waterfall line-item status to the waterfall list and its adapter, then
         * scrolls to that item unless it was skipped. No placement id is compared.
         */
        fun handleWaterfallLineItem(fragment: PlacementDetailsFragment, message: Message): Boolean {
            val waterfallLineItemState = message.obj as WaterfallEvents.WaterfallStatusEvent

            val networkName = waterfallLineItemState.networkName
            val instanceId = waterfallLineItemState.instanceId
            // One-to-one mapping from the event's state type to the list status.
            val status = when (waterfallLineItemState.status) {
                WaterfallEvents.BannerStateType.REQUESTING -> LineItemStatus.REQUESTING
                WaterfallEvents.BannerStateType.FILL -> LineItemStatus.FILL
                WaterfallEvents.BannerStateType.NO_FILL -> LineItemStatus.NO_FILL
                WaterfallEvents.BannerStateType.TIMEOUT -> LineItemStatus.TIMEOUT
                WaterfallEvents.BannerStateType.CAPPED -> LineItemStatus.CAPPED
                WaterfallEvents.BannerStateType.ADAPTER_ERROR -> LineItemStatus.ADAPTER_ERROR
                WaterfallEvents.BannerStateType.UNSUPPORTED_AD_TYPE -> LineItemStatus.UNSUPPORTED_AD_TYPE
                WaterfallEvents.BannerStateType.SKIPPED -> LineItemStatus.SKIPPED
            }
            // A null price makes updateLineItemStates keep each item's existing price.
            val price = null
            fragment.waterfallInstances =
                fragment.updateLineItemStates(fragment.waterfallInstances, networkName,
                    instanceId, status, price)
            // Only the waterfall adapter is refreshed.
            fragment.waterfallAdapter.update(fragment.waterfallInstances)
            // Skipped items do not pull the list to them. Every other status scrolls.
            if (status != LineItemStatus.SKIPPED) {
                fragment.scrollToLineItem(instanceId)
            }

            return true
        }

        /**
         * Applies a network status event, including its price, to the non-traditional list and
         * adapter. It does not scroll or change the status rows.
         */
        private fun handleNonTraditionalLineItem(
            fragment: PlacementDetailsFragment,
            message: Message
        ): Boolean {
            val statusEvent =
                message.obj as NonTraditionalNetworksRequest.NetworkStatusEvent

            val networkName = statusEvent.networkName
            val instanceId = statusEvent.networkInstanceId
            val status = when (statusEvent.fetchStatus) {
                WaterfallEvents.BannerStateType.REQUESTING -> LineItemStatus.REQUESTING
                WaterfallEvents.BannerStateType.FILL -> LineItemStatus.FILL
                WaterfallEvents.BannerStateType.NO_FILL -> LineItemStatus.NO_FILL
                WaterfallEvents.BannerStateType.TIMEOUT -> LineItemStatus.TIMEOUT
                WaterfallEvents.BannerStateType.CAPPED -> LineItemStatus.CAPPED
                WaterfallEvents.BannerStateType.ADAPTER_ERROR -> LineItemStatus.ADAPTER_ERROR
                WaterfallEvents.BannerStateType.UNSUPPORTED_AD_TYPE -> LineItemStatus.UNSUPPORTED_AD_TYPE
                WaterfallEvents.BannerStateType.SKIPPED -> LineItemStatus.SKIPPED
            }
            // Taken from the event. When it is null the item's existing price is kept.
            val price = statusEvent.price

            // Matches on network name and network instance id.
            fragment.nonTraditionalInstances =
                fragment.updateLineItemStates(fragment.nonTraditionalInstances, networkName,
                    instanceId, status, price)
            fragment.nonTraditionalAdapter.update(fragment.nonTraditionalInstances)

            return true
        }

        /**
         * Maps a load event to a list status, sets the non-traditional status row from the load
         * state, then updates the programmatic list and adapter with that status and scrolls to
         * the instance.
         */
        fun handlePmnLoadStatus(fragment: PlacementDetailsFragment, message: Message): Boolean {
            val pmnLoadEvent =
                message.obj as LoadStatusEvent
            val networkName = pmnLoadEvent.networkName
            val instanceId = pmnLoadEvent.instanceId
            val pmnLoadStatus = pmnLoadEvent.status
            val status = when (pmnLoadStatus) {
                LoadStatus.LOADING -> LineItemStatus.LOADING
                LoadStatus.LOAD_SUCCESS -> LineItemStatus.LOAD_SUCCESS
                LoadStatus.LOAD_FAILURE -> LineItemStatus.LOAD_FAILURE
                LoadStatus.LOAD_TIMEOUT -> LineItemStatus.LOAD_TIMEOUT
                LoadStatus.UNKNOWN_ERROR -> LineItemStatus.UNKNOWN_ERROR
            }
            // Null keeps existing prices in the updated list.
            val price = null

            // LOADING shows the row, highlights its label and shows the requesting icon. Later
            // states only swap the icon.
            fragment.requestStatusViews.run {
                when (pmnLoadStatus) {
                    LoadStatus.LOADING -> {
                        nonTraditionalRow.visibility = View.VISIBLE
                        nonTraditionalLabel.setTextColor(activeColor)
                        nonTraditionalIcon.run {
                            visibility = View.VISIBLE
                            setImageDrawable(resources.getDrawable(R.drawable.fb_instance_requesting))
                        }
                    }
                    LoadStatus.LOAD_SUCCESS -> {
                        nonTraditionalIcon.run {
                            visibility = View.VISIBLE
                            setImageDrawable(resources.getDrawable(R.drawable.fb_instance_fill))
                        }
                    }
                    // All three non-success states share the failure drawable.
                    LoadStatus.LOAD_FAILURE,
                    LoadStatus.LOAD_TIMEOUT,
                    LoadStatus.UNKNOWN_ERROR-> {
                        nonTraditionalIcon.run {
                            visibility = View.VISIBLE
                            setImageDrawable(resources.getDrawable(R.drawable.fb_instance_failure))
                        }
                    }
                }
            }
            // This updates the programmatic list, not the non-traditional one, even though the
            // non-traditional row was changed above.
            fragment.programmaticInstances =
                fragment.updateLineItemStates(fragment.programmaticInstances, networkName,
                    instanceId, status, price)
            fragment.programmaticAdapter.update(fragment.programmaticInstances)
            // Unlike the waterfall handler, it scrolls for every status.
            fragment.scrollToLineItem(instanceId)

            return true
        }
    }
}
