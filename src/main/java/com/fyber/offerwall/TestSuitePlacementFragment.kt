/*
 * Test-suite screen that lists the ad units of one placement, looked up by the PLACEMENT_NAME
 * argument, and opens a details screen for a tapped unit. onViewCreated resolves the placement,
 * falling back to dummyPlacement, fills the headers, hides the search field and binds
 * AdUnitsListAdapter to the list. onResume looks the placement up again and leaves the screen when
 * it is gone. The fragment registers an EventBus receiver in onCreate and unregisters it in
 * onDestroyView.
 */
package com.fyber.offerwall

import android.app.Fragment
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import ad.mediation.BaseRowAdapter
import mediation.TestSuiteAdUnit
import ad.mediation.TestSuitePlacement
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.sdk.R
import com.fyber.fairbid.sdk.testsuite.bus.EventBus

class TestSuitePlacementFragment : Fragment() {

    private lateinit var testSuitePlacement: TestSuitePlacement
    private lateinit var testSuiteAdUnits: List<TestSuiteAdUnit>

    private val placementRepository: PlacementManager2 = PlacementManager2.getInstance()
    private lateinit var adUnitsListAdapter: AdUnitsListAdapter

    /**
     * Kept in a field so the same callback instance is passed to both registerReceiver and
     * unregisterReceiver.
     */
    private val messageCallback: Handler.Callback = Handler.Callback { onMessageReceived(it) }

    private fun onCloseClick(v: View) {
        // Close ends the whole host activity, not just this fragment.
        activity.finish()
    }

    private fun onAdUnitClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        val clickedAdUnit = parent.getItemAtPosition(position) as TestSuiteAdUnit
        // The details fragment replaces this one in fragment_frame and is added to the back stack,
        // so Back returns to this list.
        val f = PlacementDetailsFragment.Factory.create(testSuitePlacement, clickedAdUnit)
        fragmentManager.beginTransaction()
            .replace(R.id.fragment_frame, f)
            .addToBackStack(null)
            .commit()
    }

    private fun onMessageReceived(msg: Message): Boolean {
        return true
    }

    private fun onBackClick(v: View) {
        // Back only pops the fragment stack, leaving the activity open.
        fragmentManager.popBackStack()
    }

    private fun setupAdUnitsList(rootView: View) {
        val inflater = LayoutInflater.from(rootView.context)
        adUnitsListAdapter = AdUnitsListAdapter(inflater, testSuitePlacement.adType)

        val listView = rootView.findViewById<ListView>(R.id.placements_list)
        listView.adapter = adUnitsListAdapter
        listView.setOnItemClickListener { parent, view, position, id ->
            onAdUnitClick(parent, view, position, id)
        }
    }

    private fun setupCloseButtons(rootView: View) {
        rootView.findViewById<View>(R.id.TestSuite_CloseImageButton)
            .setOnClickListener { onCloseClick(it) }
        rootView.findViewById<View>(R.id.back)
            .setOnClickListener { onBackClick(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.registerReceiver(6, messageCallback)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fb_fragment_placements_list, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.unregisterReceiver(6, messageCallback)
    }

    override fun onResume() {
        super.onResume()
        // leave this screen when the placement can no longer be found
        placementRepository
                .getPlacement(arguments.getString("PLACEMENT_NAME"))
                ?: activity.fragmentManager.popBackStack()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing placement shows the single dummy ad unit instead of failing; onResume then
        // pops the screen for the same missing name.
        testSuitePlacement = placementRepository.getPlacement(arguments.getString("PLACEMENT_NAME"))
                ?: dummyPlacement
        testSuiteAdUnits = testSuitePlacement.adUnits

        setupCloseButtons(view)
        view.findViewById<TextView>(R.id.placements_header).setText(R.string.fb_ts_variants)
        view.findViewById<TextView>(R.id.placements_header_2).setText(R.string.fb_ts_variants_header_2)
        view.findViewById<TextView>(R.id.placements_header_3).setText(R.string.fb_ts_variants_header_3)
        view.findViewById<View>(R.id.placement_name_search).visibility = View.GONE

        setupAdUnitsList(view)
        // The adapter exists only after setupAdUnitsList, so the list data is assigned here and
        // the view is told to refresh.
        adUnitsListAdapter.apply {
            adUnits = testSuiteAdUnits
            notifyDataSetChanged()
        }

    }

    /**
     * Binds TestSuiteAdUnit rows; adType is the placement's type and picks one icon for every row.
     */
    internal class AdUnitsListAdapter(inflater: LayoutInflater, private val adType: Constants.AdType)
        : BaseRowAdapter<Any>(inflater) {

        /**
         * Empty until onViewCreated assigns it, so the list shows zero rows before then.
         */
        var adUnits: List<TestSuiteAdUnit> = emptyList()

        override fun createView(inflater: LayoutInflater, position: Int, parent: ViewGroup): View {
            return inflater.inflate(R.layout.fb_row_fyber_placement, parent, false)
        }

        override fun itemAt(position: Int): Any {
            return adUnits[position]
        }

        /**
         * Row ids are just positions, so they change if the list is reordered.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun bindView(row: View, item: Any) {
            // Smart cast: an item that is not a TestSuiteAdUnit throws ClassCastException here.
            item as TestSuiteAdUnit
            row.findViewById<TextView>(R.id.text_placement_name).text = item.name
            row.findViewById<TextView>(R.id.text_placement_id).text = "ID: ${item.id}"
            row.findViewById<TextView>(R.id.text_placement_type).visibility = View.GONE
            // Example: a REWARDED placement gives every row fb_ic_rewarded, while the dummy
            // placement's UNKNOWN type falls to fb_ic_warning.
            val adTypeIcon = when (adType) {
                Constants.AdType.INTERSTITIAL -> R.drawable.fb_ic_interstitial
                Constants.AdType.REWARDED -> R.drawable.fb_ic_rewarded
                Constants.AdType.BANNER -> R.drawable.fb_ic_banner
                else -> R.drawable.fb_ic_warning
            }
            row.findViewById<ImageView>(R.id.placement_type_icon).setImageResource(adTypeIcon)
        }

        override fun getCount(): Int {
            return adUnits.size
        }
    }

    companion object {

        // shown when the requested placement can't be found
        val dummyPlacement: TestSuitePlacement = TestSuitePlacement(
                name = "Dummy placement",
                id = -1,
                adType = Constants.AdType.UNKNOWN,
                adUnits =
                listOf(
                    TestSuiteAdUnit(
                        id = -1,
                        name = "Dummy AdUnit",
                        waterfallLineItems = emptyList(),
                        programmaticLineItems = emptyList(),
                        nonTraditionalLineItems = emptyList())
                ),
                isMrec = false)
    }
}
