/*
 * Shows a test-suite screen for one mediation network in a single ListView. A ConcatenatedAdapter
 * joins the sections: integration status, an optional test mode section, and custom, instance and
 * programmatic placement lists. onViewCreated looks up or creates a per-network NetworkStatusState
 * cached in NetworkStatusState.states. It builds the sections in setupSections and binds the
 * state, then observes the state and its config observable so later changes rebind the lists or
 * update test mode. onStart and onStop register an EventBus handler that shows toast messages, and
 * onDestroyView removes the observers. It tears down the cached state and its receivers only when
 * the fragment is being removed or the activity is finishing.
 */
package ad.mediation

import android.app.Fragment
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Adapter
import android.widget.ListView
import android.widget.ListView.FixedViewInfo
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.LayoutRes
import androidx.annotation.NonNull
import androidx.annotation.Nullable
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.ServiceLocator
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.abstr.AdapterException
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.sdk.R
import com.fyber.fairbid.sdk.testsuite.bus.EventBus
import com.fyber.offerwall.PlacementManager
import com.fyber.offerwall.EventType
import com.fyber.offerwall.TriState
import com.fyber.offerwall.NotIntegratedReason
import java.util.Collections
import java.util.Observable
import java.util.Observer

class NetworkDetailFragment : Fragment() {
    /**
     * The ListView that hosts every section; found in onViewCreated before any section is built.
     */
    lateinit var statusList: ListView
    lateinit var statusSection: SectionAdapter
    /**
     * Instances, programmatic and custom lists share PlacementListAdapter; they differ only in the
     * items bound to them and in when their actions are shown.
     */
    lateinit var instancesAdapter: PlacementListAdapter
    lateinit var instancesSection: SectionAdapter
    lateinit var programmaticAdapter: PlacementListAdapter
    lateinit var programmaticSection: SectionAdapter
    lateinit var customAdapter: PlacementListAdapter
    lateinit var customSection: SectionAdapter
    /**
     * Replaced by a new instance on every bindNetworkState call, so it holds only the sections
     * that currently have rows.
     */
    lateinit var concatAdapter: ConcatenatedAdapter
    /**
     * Stays null when the network has no test mode; bindNetworkState and the test-mode updates
     * check this field before touching testModeSection.
     */
    var testModeAdapter: TestModeAdapter? = null
    /**
     * Assigned only in setupSections when the network has test mode, so it must not be read unless
     * testModeAdapter is non-null.
     */
    lateinit var testModeSection: SectionAdapter
    /**
     * Set in onViewCreated and cleared at the end of the full teardown in onDestroyView.
     */
    var networkState: NetworkStatusState? = null
    lateinit var statusAdapter: StatusItemAdapter

    /**
     * Turns three EventBus message codes into custom toasts. It returns true for a handled code
     * and false for any other, so the message is left to the Handler's own handling.
     */
    val messageHandler: Handler.Callback = Handler.Callback { msg: Message ->
        when (msg.what) {
            // msg.obj is used only through its string form, placed before the fixed suffix and
            // shown with the message toast layout.
            10 -> { // No ad available
                val activity = getActivity()
                val text: String = "${msg.obj}: No ad available"
                val toast: Toast = Toast.makeText(activity, text, Toast.LENGTH_LONG)
                val toastView: View = LayoutInflater.from(activity).inflate(R.layout.fb_message_toast, null)
                toastView.findViewById<TextView>(android.R.id.message).setText(text)
                toast.setView(toastView)
                toast.show()
                true
            }
            11 -> {
                // Expects a Pair whose two parts are nullable strings; a null part prints as
                // "null", and any other object type throws ClassCastException.
                val pair = msg.obj as Pair<*, *>
                val activity = getActivity()
                val text: String = (pair.first as String?) + ": " + (pair.second as String?)
                val toast: Toast = Toast.makeText(activity, text, Toast.LENGTH_LONG)
                val toastView: View = LayoutInflater.from(activity).inflate(R.layout.fb_error_toast, null)
                toastView.findViewById<TextView>(android.R.id.message).setText(text)
                toast.setView(toastView)
                toast.show()
                true
            }
            9 -> {
                // Expects a Pair of a label and a FetchFailure; only the failure's message is
                // shown, with the error toast layout.
                val pair = msg.obj as Pair<*, *>
                val failure: FetchFailure = pair.second as FetchFailure
                val activity = getActivity()
                val text: String = (pair.first as String?) + ": " + failure.message
                val toast: Toast = Toast.makeText(activity, text, Toast.LENGTH_LONG)
                val toastView: View = LayoutInflater.from(activity).inflate(R.layout.fb_error_toast, null)
                toastView.findViewById<TextView>(android.R.id.message).setText(text)
                toast.setView(toastView)
                toast.show()
                true
            }
            else -> false
        }
    }

    /**
     * Observers are kept in fields so the same instances can be removed in onDestroyView; a fresh
     * lambda there would not match.
     */
    val configObserver: Observer = Observer { observable, arg -> onConfigChanged(observable, arg) }

    val stateObserver: Observer = Observer { observable, arg -> onNetworkStateChanged(observable, arg) }

    private fun onBackClicked(view: View) {
        getActivity().getFragmentManager().popBackStack()
    }

    private fun onCloseClicked(view: View) {
        getActivity().finish()
    }

    private fun onNetworkStateChanged(observable: Observable, arg: Any?) {
        // The cast assumes stateObserver is registered only on a NetworkStatusState, as
        // onViewCreated does.
        val state: NetworkStatusState = observable as NetworkStatusState
        this.bindNetworkState(state)
    }

    private fun onConfigChanged(observable: Observable, arg: Any?) {
        // The cast assumes configObserver is registered only on the state's
        // NetworkStatusObservable.
        val config: NetworkStatusObservable = observable as NetworkStatusObservable
        val adapter: TestModeAdapter? = testModeAdapter
        if (adapter != null) {
            // The flag is false only when there is no override and the config is ready. Example:
            // hasOverride=false, isReady=true gives false; hasOverride=true, or isReady=false,
            // gives true. onViewCreated applies the same rule for the first rendering.
            if (!(config.hasOverride || !config.isReady)) {
                adapter.testModeState = Pair(config.title, false)
                adapter.notifyDataSetChanged()
            } else {
                adapter.testModeState = Pair(config.title, true)
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Called from the start future's listener. It rebuilds the status rows, then gates each
     * placement list's actions on every row passing.
     */
    private fun refreshStatus(network: MediationNetwork) {
        val items: ArrayList<StatusItem> = buildStatusItems(network)
        statusAdapter.items = items
        statusAdapter.notifyDataSetChanged()
        val allOk: Boolean = allItemsOk(items)
        instancesAdapter.showActions = allOk
        instancesAdapter.notifyDataSetChanged()
        // Programmatic actions need bidding support as well. Example: allOk=true,
        // biddingSupported=false hides them, while instance actions stay visible.
        programmaticAdapter.showActions = (if (allOk) network.biddingSupported else false)
        programmaticAdapter.notifyDataSetChanged()
        customAdapter.showActions = (if (allOk) network.custom else false)
        customAdapter.notifyDataSetChanged()
    }

    /**
     * Builds a non-selectable fixed row for a section header or footer. The layout's root view
     * must be a TextView, or the cast below throws; data is only a label string for the row.
     */
    fun createHeaderRow(inflater: LayoutInflater, data: String, @LayoutRes layout: Int, title: String): FixedViewInfo {
        val info: FixedViewInfo = statusList.FixedViewInfo()
        info.data = data
        info.isSelectable = false
        info.view = inflater.inflate(
            layout,
            statusList, false
        )
        (info.view as TextView).setText(title)
        return info
    }

    /**
     * Builds the status rows in a fixed order: configuration, SDK, credentials, activities,
     * permissions, adapter start. Credentials and start rows are skipped for custom networks, so
     * those get four rows instead of six. allItemsOk reads the result to decide whether placement
     * actions appear.
     */
    fun buildStatusItems(network: MediationNetwork): ArrayList<StatusItem> {
        val items = ArrayList<StatusItem>(6)
        val configurationItem: StatusItem
        if (network.configured) {
            configurationItem = StatusItem(
                3, R.string.fb_ts_network_configuration_ok,
                R.drawable.fb_ic_configured_success,
                1
            )
        } else if (network.hasMissingConfig) {
            var message: Int
            // ADMOB gets its own message; every other network in this branch gets the GAM message.
            if (network.network == Network.ADMOB) {
                message = R.string.fb_ts_mediation_network_status_only_admob_missing_configuration
            } else {
                message = R.string.fb_ts_mediation_network_status_only_gam_missing_configuration
            }
            configurationItem = StatusItem(
                R.string.fb_ts_network_configuration_failed,
                R.drawable.fb_ic_configured_failure, message
            )
        } else {
            configurationItem = StatusItem(
                3, R.string.fb_ts_network_configuration_failed,
                R.drawable.fb_ic_configured_failure,
                3
            )
        }
        items.add(configurationItem)
        val sdkItem: StatusItem
        if (network.hasSdk) {
            val sdkVersion: String = network.minVersion()
            // TriState.TRUE from minVersionStatus selects the failure icon and the below-minimum
            // text. That text is formatted with the found version and minVersionValue; any other
            // status shows the success icon with the version itself.
            sdkItem = if (network.minVersionStatus() == TriState.TRUE) {
                StatusItem(5, R.string.fb_ts_network_sdk_integrated,
                    R.drawable.fb_ic_sdk_integrated_failure,
                    3, !sdkVersion.equals("?"),
                    resources.getString(
                        R.string.fb_ts_mediation_network_status_below_minimum_version,
                        sdkVersion, network.minVersionValue
                    ))
            } else {
                StatusItem(5, R.string.fb_ts_network_sdk_integrated,
                    R.drawable.fb_ic_sdk_integrated_success,
                    1, !sdkVersion.equals("?"), sdkVersion)
            }
        } else {
            val intReason: NotIntegratedReason? = network.notIntegratedReason
            if (intReason != null) {
                // Starts with the "not specified" text and replaces it only for the two recognised
                // reasons; a null reason yields a row without details.
                var reasonText: String = getString(R.string.fb_ts_mediation_network_status_reason_not_specified)

                if (intReason == NotIntegratedReason.CLEAR_TEXT_PERMITTED_IS_FALSE) {
                    reasonText = getString(R.string.fb_ts_mediation_network_status_clear_text_traffic_permitted_false)

                } else if (intReason == NotIntegratedReason.MINIMUM_OS_REQUIREMENTS_NOT_MET) {
                    reasonText = getString(R.string.fb_ts_mediation_network_status_minimum_os_requirements_not_met)
                }

                sdkItem = StatusItem(5, R.string.fb_ts_network_sdk_not_integrated,
                    R.drawable.fb_ic_sdk_integrated_failure,
                    3, true, reasonText)
            } else {
                sdkItem = StatusItem(5, R.string.fb_ts_network_sdk_not_integrated,
                    R.drawable.fb_ic_sdk_integrated_failure,
                    3)
            }
        }
        items.add(sdkItem)
        if (!network.custom) {
            val credentialsItem: StatusItem
            if (network.hasCredentials) {
                val names: StringBuilder = StringBuilder()
                // Joins credential names with a comma and newline. Example: ["appId", "key"] gives
                // "appId,\nkey"; no names gives an empty string and hides the details.
                for (name in network.credentialNames) {
                    if (names.length > 0) {
                        names.append(",\n")
                    }
                    names.append(name)
                }
                credentialsItem = StatusItem(4, R.string.fb_ts_network_credentials_found,
                    R.drawable.fb_ic_credentials_success, 1,
                    names.length > 0, names.toString())
            } else {
                credentialsItem = StatusItem(4, R.string.fb_ts_network_credentials_not_found,
                    R.drawable.fb_ic_credentials_failure,
                    3)
            }
            items.add(credentialsItem)
        }
        val activitiesItem: StatusItem
        // The activities list holds what is missing, so an empty list means all activities are
        // present.
        if (network.activities.isEmpty()) {
            activitiesItem = StatusItem(
                2, R.string.fb_ts_network_all_activities_present,
                R.drawable.fb_ic_activities_success,
                1
            )
        } else {
            activitiesItem = StatusItem(
                2, R.string.fb_ts_network_missing_activities,
                R.drawable.fb_ic_activities_failure,
                3
            )
        }
        items.add(activitiesItem)
        val permissionsItem: StatusItem
        if (!network.hasMissingPermissions) {
            permissionsItem = StatusItem(
                1, R.string.fb_ts_network_all_permissions_present,
                R.drawable.fb_ic_permissions_success,
                1
            )
        } else {
            permissionsItem = StatusItem(
                1, R.string.fb_ts_network_missing_permissions,
                R.drawable.fb_ic_permissions_failure,
                2
            )
        }
        items.add(permissionsItem)
        if (!network.custom) {
            val startItem: StatusItem
            // get() is called only after isDone(), so it returns at once instead of blocking the
            // UI thread while the adapter starts.
            if (network.startFuture.isDone()) {
                startItem = try {
                    if (network.startFuture.get()) {
                        StatusItem(
                            6, R.string.fb_ts_network_adapter_started,
                            R.drawable.fb_ic_network_started,
                            1
                        )
                    } else {
                        StatusItem(
                            6, R.string.fb_ts_network_adapter_failed_to_start,
                            R.drawable.fb_ic_network_failed_to_start,
                            3
                        )
                    }
                } catch (e: Exception) {
                    var message: String? = e.message
                    val cause: Throwable? = e.cause
                    if (cause is AdapterException) {
                        message = cause.reason.description
                    }
                    val details: String = message ?: ""
                    StatusItem(
                        6, R.string.fb_ts_network_adapter_failed_to_start,
                        R.drawable.fb_ic_network_failed_to_start,
                        3,
                        true, details
                    )
                }
            } else {
                // A start still in progress is shown with the started icon. setupSections adds a
                // listener that rebuilds the rows when the future completes.
                startItem = StatusItem(
                    6, R.string.fb_ts_network_adapter_not_started_yet,
                    R.drawable.fb_ic_network_started,
                    1
                )
            }
            items.add(startItem)
        }
        return items
    }

    /**
     * Rebinds the three placement lists to the state's current items and resets their
     * placementTypes maps. It then rebuilds the concatenated adapter with status first, test mode
     * if present, then only the non-empty custom, instance and programmatic sections. Example: no
     * custom items and two instance items gives status, test mode (if any), instances.
     */
    fun bindNetworkState(@NonNull state: NetworkStatusState) {
        customAdapter.items = state.customItems
        customAdapter.placementTypes = HashMap()
        customAdapter.notifyDataSetChanged()
        instancesAdapter.items = state.instanceItems
        instancesAdapter.placementTypes = HashMap()
        instancesAdapter.notifyDataSetChanged()
        programmaticAdapter.items = state.programmaticItems
        programmaticAdapter.placementTypes = HashMap()
        programmaticAdapter.notifyDataSetChanged()
        // A new ConcatenatedAdapter is built instead of updating the old one, so sections can
        // appear or disappear as items change.
        val adapters = ArrayList<Adapter>()
        adapters.add(statusSection)
        if (testModeAdapter != null) {
            adapters.add(testModeSection)
        }
        if (customAdapter.items.size > 0) {
            adapters.add(customSection)
        }
        if (instancesAdapter.items.size > 0) {
            adapters.add(instancesSection)
        }
        if (programmaticAdapter.items.size > 0) {
            adapters.add(programmaticSection)
        }
        concatAdapter = ConcatenatedAdapter()
        concatAdapter.setAdapters(adapters)
        statusList.setAdapter(concatAdapter)
    }

    override fun onCreateView(
        @NonNull inflater: LayoutInflater,
        @Nullable container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fb_fragment_network_status, container, false)
    }

    /**
     * Observers are always removed because the view is gone. The shared state survives a plain
     * view teardown, such as going onto the back stack, and is reused when the view is recreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        networkState!!.deleteObserver(stateObserver)
        networkState!!.observable.deleteObserver(configObserver)
        // Full teardown only when the fragment is being removed or the activity is finishing.
        if (isRemoving() || getActivity().isFinishing()) {
            // Unchecks every toggle row still in the placement maps. The maps are reset on each
            // bind, so only rows added since the last bind are reached.
            for (row in instancesAdapter.placementTypes.values) {
                if (row is ToggleRowItem) {
                    row.toggle.setChecked(false)
                }
            }
            for (row in programmaticAdapter.placementTypes.values) {
                if (row is ToggleRowItem) {
                    row.toggle.setChecked(false)
                }
            }
            val state: NetworkStatusState = networkState!!
            // Dropping the cache entry makes the next onViewCreated for this network build a fresh
            // state.
            NetworkStatusState.states.remove(state.networkName)
            // Unregisters the three event codes registered when the state was created, then code 8
            // for the observable's status receiver.
            EventBus.unregisterReceiver(
                33,
                state.eventReceiver
            )
            EventBus.unregisterReceiver(
                34,
                state.eventReceiver
            )
            EventBus.unregisterReceiver(
                35,
                state.eventReceiver
            )
            EventBus.unregisterReceiver(
                8,
                state.observable.statusReceiver
            )
            val placementManager: PlacementManager = state.placementManager
            val components = ServiceLocator
            // The placements listener is removed only while the application context is available.
            if (components.contextReference.applicationContext != null) {
                components.placementsHandler.removePlacementsListener(placementManager.placementChangeListener)
            }
            // Cleared last, after every teardown step above has read it.
            networkState = null
        }
    }

    /**
     * The toast handler listens only between onStart and onStop, so messages arriving while the
     * screen is not started show no toast.
     */
    override fun onStart() {
        super.onStart()
        EventBus.registerReceiver(
            9,
            messageHandler
        )
        EventBus.registerReceiver(
            10,
            messageHandler
        )
        EventBus.registerReceiver(
            11,
            messageHandler
        )
    }

    override fun onStop() {
        // Unregistered before super.onStop, mirroring registration after super.onStart.
        EventBus.unregisterReceiver(
            9,
            messageHandler
        )
        EventBus.unregisterReceiver(
            10,
            messageHandler
        )
        EventBus.unregisterReceiver(
            11,
            messageHandler
        )
        super.onStop()
    }

    /**
     * Order matters here: networkState is assigned before setupSections, which reads
     * networkState.observable for the test mode section. bindNetworkState then replaces the
     * status-only adapter setupSections leaves behind. Observers are added only after the first
     * bind.
     */
    override fun onViewCreated(
        @NonNull view: View,
        @Nullable savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.TestSuite_Network_BackImageButton)
            .setOnClickListener { onBackClicked(it) }
        view.findViewById<View>(R.id.TestSuite_Network_CloseImageButton)
            .setOnClickListener { onCloseClicked(it) }

        statusList = view.findViewById<ListView>(R.id.TestSuite_Network_StatusInfoList)

        // The NETWORK_NAME argument is required; if it is missing, the !! throws
        // NullPointerException.
        val networkName: String = getArguments().getString("NETWORK_NAME")!!
        var state: NetworkStatusState? = NetworkStatusState.states[networkName]
        // A state is created only on the first visit to this network and then cached. Later visits
        // reuse it with its placement manager and receivers.
        if (state == null) {
            state = NetworkStatusState()
            val components = ServiceLocator
            val network: MediationNetwork? = components.mediationManager!!.forName(networkName)
            // An unknown network name or a missing adapter aborts view creation with
            // IllegalArgumentException.
            if (network == null) {
                throw IllegalArgumentException("Unable to obtain network status for " + networkName)
            }

            val adapter: NetworkAdapter? = components.adapterPool.getAdapter(network.network.getCanonicalName(), false)
            if (adapter != null) {
                // The placement manager pairs the network adapter with the current SDK
                // configuration taken from the mediation manager.
                val sdkConfiguration = components.mediationManager!!.config.get()
                val placementManager = PlacementManager(adapter, sdkConfiguration)
                state.placementManager = placementManager
                state.networkName = networkName
                state.observable = NetworkStatusObservable(placementManager, components.mediationManager!!.forName(networkName))
                // These receivers stay registered for the life of the cached state; onDestroyView
                // unregisters them only on full teardown.
                EventBus.registerReceiver(
                    33,
                    state.eventReceiver
                )
                EventBus.registerReceiver(
                    34,
                    state.eventReceiver
                )
                EventBus.registerReceiver(
                    35,
                    state.eventReceiver
                )
                NetworkStatusState.states[networkName] = state
            } else {
                throw IllegalArgumentException("Unable to get an adapter for " + network.network.getCanonicalName())
            }
        }
        networkState = state
        setupSections(view)
        bindNetworkState(state)
        // Applies the same test-mode rule as onConfigChanged so the first rendering matches later
        // updates.
        val config: NetworkStatusObservable = state.observable
        val adapter: TestModeAdapter? = testModeAdapter
        if (adapter != null) {
            if (!(config.hasOverride || !config.isReady)) {
                adapter.testModeState = Pair(config.title, false)
                adapter.notifyDataSetChanged()
            } else {
                adapter.testModeState = Pair(config.title, true)
                adapter.notifyDataSetChanged()
            }
        }
        // Added after the first bind, so later changes to the state or its config rebind the view
        // through the observers.
        state.addObserver(stateObserver)
        state.observable.addObserver(configObserver)
        statusList.setAdapter(concatAdapter)
        // Reports that this network's screen was shown, with the network's canonical name as the
        // event's parameters; it is skipped if the network cannot be found.
        val shownNetwork: MediationNetwork? = ServiceLocator.mediationManager!!.forName(networkName)
        if (shownNetwork != null) {
            val reporter = ServiceLocator.analyticsReporter
            val canonicalName: String = shownNetwork.network.getCanonicalName()
            val event = reporter.eventFactory.create(EventType.TEST_SUITE_NETWORK_SCREEN_SHOWN)
            event.params.putAll(NetworkNameExtras(canonicalName).toMap())
            EventTracker.track(reporter.blockingEventSender, event, "event", event, false)
        }
    }

    /**
     * Builds each section's header, adapter and optional footer, and computes the status rows once
     * to gate placement actions. It leaves concatAdapter holding only the status section until
     * bindNetworkState runs.
     */
    fun setupSections(@NonNull view: View) {
        val inflater: LayoutInflater = LayoutInflater.from(view.getContext())
        val items: ArrayList<FixedViewInfo> = ArrayList(
            Collections.singleton(
                createHeaderRow(
                    inflater,
                    "Status",
                    R.layout.fb_row_section_header,
                    getString(R.string.fb_ts_network_integration_status_header)
                )
            )
        )

        val components = ServiceLocator
        val network: MediationNetwork? = components.mediationManager!!
            .forName(getArguments().getString("NETWORK_NAME"))

        // The !! throws if the network name from the arguments is no longer known to the mediation
        // manager.
        view.findViewById<TextView>(R.id.TestSuite_Network_TitleLabel).setText(network!!.name)

        val statusItems: ArrayList<StatusItem> = buildStatusItems(network)
        val allOk: Boolean = allItemsOk(statusItems)

        statusAdapter = StatusItemAdapter(inflater, statusItems)
        statusSection = SectionAdapter(items, statusAdapter)

        // The test mode section exists only for networks with test mode; otherwise testModeAdapter
        // stays null and testModeSection unassigned.
        if (network.hasTestMode) {
            val config: NetworkStatusObservable = networkState!!.observable
            testModeAdapter = TestModeAdapter(
                inflater, config::buildRows,
                config.isReady
            )
            val testModeHeader: ArrayList<FixedViewInfo> = ArrayList(
                Collections.singleton(
                    createHeaderRow(
                        inflater,
                        "Test Mode",
                        R.layout.fb_row_section_header,
                        getString(R.string.fb_ts_network_test_mode_header)
                    )
                )
            )
            testModeSection = SectionAdapter(
                testModeHeader,
                testModeAdapter!!
            )
        }
        // Instance actions depend only on allOk; programmatic actions also need bidding support,
        // and custom actions need a custom network.
        instancesAdapter = PlacementListAdapter(inflater)
        instancesAdapter.showActions = allOk
        instancesAdapter.notifyDataSetChanged()
        val titleRes: Int = network.placementsTitleRes
        val instancesInflater: LayoutInflater = LayoutInflater.from(getActivity())
        val instancesTitle: String = getString(
            R.string.fb_ts_network_mediation_placements_header,
            getString(titleRes)
        )
        val instancesHeader: ArrayList<FixedViewInfo> = ArrayList(
            Collections.singleton(
                createHeaderRow(
                    instancesInflater,
                    "Network Instances",
                    R.layout.fb_row_section_header,
                    instancesTitle
                )
            )
        )

        instancesSection = SectionAdapter(instancesHeader, instancesAdapter)

        programmaticAdapter = PlacementListAdapter(inflater)
        programmaticAdapter.showActions = (if (allOk) network.biddingSupported else false)
        programmaticAdapter.notifyDataSetChanged()
        val programmaticInflater: LayoutInflater = LayoutInflater.from(getActivity())
        val programmaticTitle: String = getString(
            R.string.fb_ts_network_bidding_placements_header,
            getString(network.placementsTitleRes)
        )
        val programmaticHeader: ArrayList<FixedViewInfo> = ArrayList(
            Collections.singleton(
                createHeaderRow(
                    programmaticInflater,
                    "Programmatic Network Instances",
                    R.layout.fb_row_section_header,
                    programmaticTitle
                )
            )
        )
        val programmaticFooter: ArrayList<FixedViewInfo>
        // The footer explaining missing bidding support is added only when bidding is unsupported;
        // otherwise the programmatic section gets an empty footer list.
        if (!network.biddingSupported) {
            programmaticFooter = ArrayList(
                Collections.singleton(
                    createHeaderRow(
                        programmaticInflater,
                        "Bidding is not supported yet on this version of FairBid",
                        R.layout.fb_row_section_footer,
                        getString(R.string.fb_ts_network_biding_not_supported)
                    )
                )
            )
        } else {
            programmaticFooter = ArrayList()
        }
        programmaticSection = SectionAdapter(programmaticHeader, programmaticFooter,
            programmaticAdapter)

        customAdapter = PlacementListAdapter(inflater)
        customAdapter.showActions = (if (allOk) network.custom else false)
        customAdapter.notifyDataSetChanged()
        val customInflater: LayoutInflater = LayoutInflater.from(getActivity())
        val customTitle: String = getString(
            R.string.fb_ts_network_non_traditional_placements_header,
            getString(network.placementsTitleRes)
        )
        val customHeader: ArrayList<FixedViewInfo> = ArrayList(
            Collections.singleton(
                createHeaderRow(
                    customInflater,
                    "Custom Integration Instances",
                    R.layout.fb_row_section_header,
                    customTitle
                )
            )
        )
        customSection = SectionAdapter(customHeader, customAdapter)

        // refresh the status rows once the adapter has finished starting
        if (allOk && !network.startFuture.isDone()) {
            network.startFuture.addListener(
                { refreshStatus(network) }, components.uiExecutor
            )
        }
        // A status-only placeholder; onViewCreated calls bindNetworkState right after, which
        // replaces it with the full section list.
        concatAdapter = ConcatenatedAdapter()
        concatAdapter.setAdapters(Collections.singletonList<Adapter>(statusSection))
    }

    companion object {
        /**
         * An empty list returns true, so no status rows count as all passing.
         */
        @JvmStatic
        fun allItemsOk(items: ArrayList<StatusItem>): Boolean {
            // false as soon as any item is in state 3
            for (item in items) {
                if (item.state == 3) {
                    return false
                }
            }
            return true
        }
    }
}
