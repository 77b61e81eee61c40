/*
 * Shows the mediation networks in a ListView and opens a detail screen for the one the user taps.
 * The list is a HeaderViewListAdapter wrapping NetworkListAdapter, with no headers and one footer
 * that cannot be selected. The adapter also acts as a Handler.Callback: it is registered with
 * EventBus in onStart and unregistered in onStop, and each message it receives replaces the whole
 * network list. onViewCreated must run before onStart, because it creates the adapter that onStart
 * registers. Each row shows the network's name and icon, plus a status line built from its
 * availability flags and its start future.
 */
package ad.mediation

import android.app.Fragment
import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.HeaderViewListAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.ServiceLocator
import com.fyber.fairbid.sdk.R
import com.fyber.fairbid.sdk.testsuite.bus.EventBus
import com.fyber.offerwall.EventType
import com.fyber.offerwall.TriState
import com.fyber.offerwall.AnalyticsEvent
import java.util.ArrayList

/**
 * Lists the mediation networks; selecting one opens its details.
 */
class NetworksListFragment : Fragment() {

    /**
     * Assigned in onViewCreated and used by onStart and onStop, so it must not be touched before
     * the view exists.
     */
    lateinit var networkAdapter: NetworkListAdapter

    /**
     * Finishes the whole hosting activity, not just this fragment.
     */
    private fun onCloseClicked(view: View) {
        activity.finish()
    }

    private fun onNetworkClicked(
        view: AdapterView<*>?,
        view1: View?,
        i: Int,
        l: Long
    ) {
        // With no headers, position i maps straight to networks[i]. The footer row is marked not
        // selectable, which keeps clicks on it from reaching this cast.
        val network = view!!.getItemAtPosition(i) as MediationNetwork
        // The detail fragment is given only the network name, under the key NETWORK_NAME. Adding
        // the transaction to the back stack lets back navigation, and onBackClicked, return to
        // this list.
        fragmentManager.beginTransaction()
            .replace(
                R.id.fragment_frame,
                NetworkDetailFragment().apply {
                    arguments = Bundle().apply {
                        putString("NETWORK_NAME", network.name)
                    }
                }
            )
            .addToBackStack(null)
            .commit()
    }

    /**
     * Pops the last back-stack entry; on an empty stack nothing is popped.
     */
    private fun onBackClicked(view: View) {
        fragmentManager.popBackStack()
    }

    /**
     * attachToRoot is false because the fragment manager attaches the returned view itself; the
     * container only supplies layout parameters.
     */
    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater!!.inflate(
        R.layout.fb_fragment_networks_list,
        container,
        false
    )

    override fun onStart() {
        super.onStart()

        // Registration comes before publishCurrentState, so the state published on the next line
        // can reach the adapter's handleMessage. Key 1 must match the key used in onStop.
        EventBus.registerReceiver(1, networkAdapter)
        ServiceLocator.mediationManager!!.publishCurrentState()
    }

    override fun onStop() {
        // Unregisters under the same key, so a stopped fragment's adapter no longer receives list
        // updates.
        EventBus.unregisterReceiver(1, networkAdapter)
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val networkList: ListView = view.findViewById(R.id.TestSuite_NetworkList)
        val context: Context = view.context
        val inflater = LayoutInflater.from(context)
        networkAdapter = NetworkListAdapter(inflater)

        with(networkList) {
            // Footer row: a TextView with fixed text, flagged not selectable so it takes no item
            // clicks.
            val footerInfo: ListView.FixedViewInfo = networkList.FixedViewInfo().apply {
                this.view = (inflater.inflate(R.layout.fb_row_section_footer, networkList, false) as TextView)
                    .apply { setText(R.string.fb_ts_mediation_network_list_footer) }
                isSelectable = false
            }

            // Count and items are delegated to networkAdapter, with the footer appended after
            // them. While networks is empty, the list shows only the footer.
            adapter = HeaderViewListAdapter(
                ArrayList(),
                ArrayList(setOf(footerInfo)),
                networkAdapter
            )
            setOnItemClickListener { view, view1, i, l -> onNetworkClicked(view, view1, i, l) }
        }

        ViewHelper.prepare(view, false)
        view.findViewById<View>(R.id.TestSuite_CloseImageButton).setOnClickListener { onCloseClicked(it) }
        view.findViewById<View>(R.id.back).setOnClickListener { onBackClicked(it) }

        // Runs on every onViewCreated. That includes coming back from the detail screen through
        // the back stack, because the view is created again then, so the event can be sent more
        // than once per visit.
        with(ServiceLocator.analyticsReporter) {
            val event: AnalyticsEvent = eventFactory.create(EventType.TEST_SUITE_MEDIATION_SCREEN_SHOWN)
            EventTracker.track(
                blockingEventSender,
                event,
                "event",
                event,
                false
            )
        }
    }

    /**
     * Adapter whose items are MediationNetwork objects typed as Any. bindView casts each item back
     * before binding it.
     */
    class NetworkListAdapter(
        inflater: LayoutInflater
    ) : BaseRowAdapter<Any>(inflater), Handler.Callback {

        /**
         * Replaced wholesale by handleMessage, never edited in place. It starts empty until the
         * first message arrives.
         */
        var networks: List<MediationNetwork> = emptyList()

        override fun createView(
            inflater: LayoutInflater,
            i: Int,
            viewGroup: ViewGroup?
        ): View = inflater.inflate(
            R.layout.fb_row_info_two_lines,
            viewGroup,
            false
        )

        override fun getCount(): Int = networks.size
        override fun itemAt(i: Int): Any = networks[i]
        /**
         * The id is the position, so ids are not stable across list replacements.
         */
        override fun getItemId(i: Int): Long = i.toLong()

        override fun bindView(
            view: View,
            any: Any
        ) = bindNetwork(
            view,
            any as MediationNetwork
        )

        /**
         * Picks exactly one status, in this order: error (unavailable or failed to start), not
         * started yet, missing permissions as a warning, or success. For example, an available
         * network whose future finished with true, and that lacks permissions, lands in the
         * warning branch.
         */
        fun bindNetwork(view: View, network: MediationNetwork) = with(view) {
            val textFirstLine: TextView = findViewById(R.id.text_first_line)
            val textSecondLine: TextView = findViewById(R.id.text_second_line)
            val primaryIcon: ImageView = findViewById(R.id.primary_icon)
            val secondaryIcon: ImageView = findViewById(R.id.secondary_icon)

            with(textFirstLine) {
                text = network.name
                contentDescription = network.name
            }

            // The warning image is set on every bind, and each branch sets its visibility, because
            // row views are recycled between networks.
            secondaryIcon.setImageResource(R.drawable.fb_ic_warning)
            primaryIcon.setImageResource(network.icon)

            val startFuture = network.startFuture
            // Defaults to false, so a done future whose get() throws still counts as a failed
            // start. A future that is not done never counts as failed.
            var startResult: Any? = false
            if (startFuture.isDone) {
                try {
                    startResult = startFuture.get()
                } catch (e: Exception) {
                    Logger.debug("Error getting the result - $e")
                }
            }
            val failedToStart = startFuture.isDone && !(startResult as Boolean)

            // Any of the checks below may add a message. If the network is unavailable and none of
            // them match, the list stays empty and the second line becomes an empty string.
            if (!network.isAvailable || failedToStart) {
                secondaryIcon.visibility = View.VISIBLE

                val resources: Resources = view.resources
                val errorMessages = mutableListOf<String>()

                if (!network.hasSdk) {
                    errorMessages.add(resources.getString(R.string.fb_ts_mediation_network_status_missing_sdk))
                }
                if (!network.hasDashboardConfig) {
                    errorMessages.add(resources.getString(R.string.fb_ts_mediation_network_status_no_dashboard_config))
                }
                if (!network.hasCredentials) {
                    errorMessages.add(resources.getString(R.string.fb_ts_mediation_network_status_missing_credentials))
                }
                // Any entry in network.activities is reported as missing activities.
                if (network.activities.isNotEmpty()) {
                    errorMessages.add(resources.getString(R.string.fb_ts_mediation_network_status_missing_activities))
                }
                if (network.hasMissingPermissions) {
                    errorMessages.add(resources.getString(R.string.fb_ts_mediation_network_status_missing_permissions))
                }
                // Only TriState.TRUE adds this message; minVersion() and minVersionValue are
                // passed as its format arguments.
                if (network.minVersionStatus() == TriState.TRUE) {
                    errorMessages.add(
                        resources.getString(
                            R.string.fb_ts_mediation_network_status_below_minimum_version,
                            network.minVersion(),
                            network.minVersionValue
                        )
                    )
                }
                if (failedToStart) {
                    errorMessages.add(
                        resources.getString(R.string.fb_ts_network_adapter_failed_to_start)
                    )
                }

                val detailedErrorMessage = errorMessages.joinToString(
                    separator = if (errorMessages.size > 1) "\n\u29bf "
                    else "\n"
                )

                textSecondLine.text =
                    if (errorMessages.size > 1) "\u29bf $detailedErrorMessage"
                    else detailedErrorMessage
                textSecondLine.setTextAppearance(context, R.style.FB_ListView_TextAppearance_Error)
            }
            else if (!startFuture.isDone && !network.isStartPending) {
                secondaryIcon.visibility = View.GONE

                if (network.hasMissingPermissions) {
                    val errorMessage = String.format(
                        "\u29BF %s\n\u29BF %s",
                        view.resources.getString(R.string.fb_ts_network_adapter_not_started_yet),
                        view.resources.getString(R.string.fb_ts_mediation_network_status_missing_permissions)
                    )
                    val spannable = SpannableStringBuilder(errorMessage)
                    // The span starts at indexOf("\n") + 1, the first character of the permissions
                    // line. It is applied after the base appearance is set, so its colour wins
                    // over the appearance's colour for that line.
                    val color: Int = resources.getColor(R.color.fb_ts_troubled)
                    val colorSpan = ForegroundColorSpan(color)

                    // Only the lines after the first one are coloured
                    spannable.setSpan(
                        colorSpan,
                        errorMessage.indexOf("\n") + 1,
                        errorMessage.length,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE
                    )

                    textSecondLine.setTextAppearance(context, R.style.FB_ListView_TextAppearance)
                    textSecondLine.text = spannable
                } else {
                    textSecondLine.setText(R.string.fb_ts_network_adapter_not_started_yet)
                    textSecondLine.setTextAppearance(context, R.style.FB_ListView_TextAppearance)
                }

                // When the start future completes, refresh runs on the UI executor and rebinds all
                // rows, moving this one to its final state. Every bind in this branch registers
                // another listener.
                startFuture.addListener(::refresh, ServiceLocator.uiExecutor)
            }
            else if (network.hasMissingPermissions) {
                secondaryIcon.visibility = View.GONE
                textSecondLine.setText(R.string.fb_ts_mediation_network_status_missing_permissions)
                textSecondLine.setTextAppearance(context, R.style.FB_ListView_TextAppearance_Warning)
            } else {
                secondaryIcon.visibility = View.GONE
                textSecondLine.setText(R.string.fb_ts_mediation_network_status_success)
                textSecondLine.setTextAppearance(context, R.style.FB_ListView_TextAppearance)
            }
        }

        private fun refresh() = notifyDataSetChanged()

        /**
         * message.obj must be a List<MediationNetwork>, or this cast fails. Returning true marks
         * the message as handled.
         */
        override fun handleMessage(message: Message): Boolean {
            networks = message.obj as List<MediationNetwork>
            notifyDataSetChanged()
            return true
        }
    }
}
