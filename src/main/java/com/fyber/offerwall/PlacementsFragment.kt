/*
 * Shows a searchable list of test-suite placements and opens the one that is tapped. When the view
 * is created, it wires the close and back buttons. It then sorts the placements from
 * PlacementManager2 by name and shows them through PlacementsAdapter, wrapped in a
 * HeaderViewListAdapter with one fixed row after the list. Typing in the search field feeds a
 * PlacementSearcher that works on a background HandlerThread and delivers results to
 * onListFiltered, which replaces the adapter's list. setupPlacementsList starts that thread and
 * onDestroyView quits it, so the two must pair for each view.
 */
package com.fyber.offerwall

import android.app.Fragment
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.HeaderViewListAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import ad.mediation.BaseRowAdapter
import ad.mediation.NameComparator
import ad.mediation.PlacementSearcher
import ad.mediation.ResultCallback
import ad.mediation.SearchTextWatcher
import ad.mediation.TestSuitePlacement
import ad.mediation.ViewHelper
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.ServiceLocator
import com.fyber.fairbid.sdk.R
import java.util.Locale

class PlacementsFragment : Fragment(), ResultCallback {

    /**
     * Assigned only in setupPlacementsList. A call to onListFiltered before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter: PlacementsAdapter

    /**
     * Kept so onDestroyView can stop the search thread. It is null while no view exists.
     */
    private var backgroundThread: HandlerThread? = null

    /**
     * The backing list is replaced as a whole by onListFiltered rather than changed in place.
     */
    class PlacementsAdapter(inflater: LayoutInflater, _placementsList: List<TestSuitePlacement>) : BaseRowAdapter<TestSuitePlacement>(inflater) {

        var placements = _placementsList

        override fun createView(inflater: LayoutInflater, position: Int, parent: ViewGroup): View {
            return inflater.inflate(R.layout.fb_row_fyber_placement, parent, false)
        }

        override fun itemAt(position: Int): TestSuitePlacement {
            return placements[position]
        }

        /**
         * Each view is looked up as nullable, so a layout that lacks one of these ids skips that
         * field instead of crashing.
         */
        override fun bindView(view: View, placement: TestSuitePlacement) {

            val placementName: TextView? = view.findViewById(R.id.text_placement_name)
            val placementID: TextView? = view.findViewById(R.id.text_placement_id)
            val placementType: TextView? = view.findViewById(R.id.text_placement_type)
            val placementTypeIcon: ImageView? = view.findViewById(R.id.placement_type_icon)
            
            placementName?.text = placement.name
            placementID?.text = "ID: ${placement.id}"

            // A placement with no ad type is treated as UNKNOWN, which falls to the warning icon
            // below.
            val type: Constants.AdType = placement.adType ?: Constants.AdType.UNKNOWN
            val iconResource: Int

            //Icon resource
            when (type) {
                Constants.AdType.BANNER -> iconResource = R.drawable.fb_ic_banner
                Constants.AdType.INTERSTITIAL -> iconResource = R.drawable.fb_ic_interstitial
                Constants.AdType.REWARDED -> iconResource = R.drawable.fb_ic_rewarded
                else -> iconResource = R.drawable.fb_ic_warning
            }

            placementTypeIcon?.setImageResource(iconResource)

            // Example: an INTERSTITIAL placement with 3 ad units shows "Interstitial - 3 variants
            // available". With 0 or 1 ad units it shows only "Interstitial".
            val variantCount = placement.adUnits.size

            //type text field
            placementType?.text = if (variantCount > 1) {
                val typeName = type.toString().lowercase(Locale.getDefault()).replaceFirstChar { it.titlecase(Locale.getDefault()) }
                val s = SpannableStringBuilder("$typeName - $variantCount variants available")
                val italicSpan = StyleSpan(Typeface.ITALIC)
                // The span starts at the end of the type name, so the name stays upright and only
                // " - 3 variants available" is italic.
                s.setSpan(italicSpan, typeName.length, s.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                s
            } else type.toString().lowercase(Locale.getDefault()).replaceFirstChar { it.titlecase(Locale.getDefault()) }
        }


        override fun getCount(): Int {
            return placements.size
        }

        /**
         * The id is the position in the current, possibly filtered list, so it changes whenever
         * the filter changes.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }


    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        val view: View = inflater.inflate(R.layout.fb_fragment_placements_list, container, false)

        return view
    }

    /**
     * quitSafely lets messages that are already due finish before the looper stops. Clearing the
     * field means a later view gets a fresh thread.
     */
    override fun onDestroyView() {
        backgroundThread?.quitSafely()
        backgroundThread = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupButtons(view)

        val header3: TextView = view.findViewById(R.id.placements_header_3)
        header3.setText(R.string.fb_ts_placements_header_3)

        setupPlacementsList(view)

        ViewHelper.bindPlacementsView(view, false)
    }

    /**
     * The position counts rows in the HeaderViewListAdapter wrapper. A placement with exactly one
     * ad unit opens its details directly. Otherwise a TestSuitePlacementFragment receives the
     * placement name under "PLACEMENT_NAME".
     */
    fun onPlacementClicked(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
        val thisPlacement = parent.getItemAtPosition(pos) as TestSuitePlacement

        var fragment: Fragment

        if (thisPlacement.adUnits.size == 1) {
            fragment = PlacementDetailsFragment.Factory.create(thisPlacement, null)
        } else {
            fragment = TestSuitePlacementFragment()
            val arguments = Bundle()
            arguments.putString("PLACEMENT_NAME", thisPlacement.name)
            fragment.setArguments(arguments)
        }

        // Adding to the back stack is what lets onBackClicked's popBackStack return to this list.
        fragmentManager.beginTransaction()
            .replace(R.id.fragment_frame, fragment, "PlacementDetailsFragment")
            .addToBackStack(null)
            .commit()
    }

    fun onCloseClicked(view: View?) {
        // This ends the hosting activity, not just this fragment.
        getActivity().finish()
    }

    fun onBackClicked(view: View?) {
        getFragmentManager().popBackStack()
    }

    fun setupButtons(view: View) {
        view.findViewById<View>(R.id.TestSuite_CloseImageButton).setOnClickListener { view ->
            onCloseClicked(view)
        }

        view.findViewById<View>(R.id.back).setOnClickListener { view -> onBackClicked(view) }
    }

    fun setupPlacementsList(view: View) {
        val inflater = LayoutInflater.from(view.context)

        val placementsListView = view.findViewById<ListView>(R.id.placements_list)

        // Both the searcher and the adapter start from this list, which is sorted by name.
        val placements: List<TestSuitePlacement> = PlacementManager2.getInstance().placements.sortedWith(NameComparator())

        val placementsSearch = view.findViewById<EditText>(R.id.placement_name_search)

        // Search work runs on this thread's looper. The searcher is also given a main-looper
        // handler for delivering results.
        val workerThread = HandlerThread("backgroundHandlerThread").also { it.start() }
        backgroundThread = workerThread
        val workerLooper = workerThread.looper

        val searcher = PlacementSearcher(Handler(workerLooper), Handler(Looper.getMainLooper()), placements)
        val resultCallback = ResultCallback(::onListFiltered)

        placementsSearch.addTextChangedListener(SearchTextWatcher(placementsSearch, searcher, resultCallback))


        // Although the variable is named header, this row goes into the footer list below, so it
        // appears after all placements and cannot be selected.
        var header: ListView.FixedViewInfo = placementsListView.FixedViewInfo()
        val v = inflater.inflate(R.layout.fb_row_section_footer, placementsListView, false)
        val footerView = v as TextView
        footerView.setText(R.string.fb_ts_placement_list_footer)
        header.view = footerView
        header.isSelectable = false

        adapter = PlacementsAdapter(inflater, placements)

        val headerViewInfos = ArrayList<ListView.FixedViewInfo>()
        val footerViewInfos = ArrayList(setOf(header))

        // The header list is empty, so list positions match the adapter's positions until the
        // footer row.
        placementsListView.setAdapter(HeaderViewListAdapter(headerViewInfos, footerViewInfos, adapter))

        placementsListView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            this@PlacementsFragment.onPlacementClicked(parent, view, position, id)
        }

        // report that the placements list screen was shown
        val analyticsReporter = ServiceLocator.analyticsReporter
        val event = analyticsReporter.eventFactory.create(EventType.TEST_SUITE_PLACEMENTS_SCREEN_SHOWN)
        // Reports once per view setup that the placements screen was shown.
        analyticsReporter.blockingEventSender.sendEvent(event, false)
    }

    // callback with the placements filtered by PlacementSearcher
    override fun onListFiltered(result: List<TestSuitePlacement>) {
        // notifyDataSetChanged makes the ListView read the count and rows again from the new list.
        adapter.placements = result
        adapter.notifyDataSetChanged()
    }
}
