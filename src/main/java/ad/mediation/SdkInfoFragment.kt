/*
 * Shows the main SDK info screen: the SDK version, the app id, and entries that open the networks
 * list or the placements list, or close the screen. The view fields are filled in onViewCreated
 * and used in onActivityCreated, so that order of callbacks is required. Navigation swaps
 * fragments inside R.id.fragment_frame.
 */
package ad.mediation

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fyber.fairbid.sdk.R
import com.fyber.offerwall.PlacementsFragment

class SdkInfoFragment : Fragment() {

    lateinit var rootView: View
    lateinit var sdkVersionTextView: TextView
    lateinit var appIdTextView: TextView
    lateinit var networksLayout: View
    lateinit var placementsLayout: View
    lateinit var closeImage: View

    /**
     * Each replace is put on the back stack, so pressing back returns to this screen.
     */
    fun openNetworks(view: View) {
        fragmentManager.beginTransaction().replace(R.id.fragment_frame, NetworksListFragment())
            .addToBackStack(null)
            .commit()
    }

    fun openPlacements(view: View) {
        fragmentManager.beginTransaction().replace(R.id.fragment_frame, PlacementsFragment())
            .addToBackStack(null)
            .commit()
    }

    /**
     * Finishes the whole host activity, not just this fragment.
     */
    fun closeScreen(view: View) {
        activity.finish()
    }

    /**
     * Runs after onViewCreated, so the lateinit view fields are already set here.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        sdkVersionTextView.text = sdkVersionTextView.context.getString(R.string.fb_ts_sdk_version, "3.43.0")

        // Expects the fragment arguments to have been set. A missing FB_APPID entry is shown as
        // "Unknown".
        val appId = arguments.getString("FB_APPID") ?: "Unknown"

        appIdTextView.text = appIdTextView.context.getString(
            R.string.fb_ts_main_screen_app_id_text,
            appId
        )

        networksLayout.setOnClickListener { openNetworks(it) }
        placementsLayout.setOnClickListener { openPlacements(it) }
        closeImage.setOnClickListener { closeScreen(it) }

        // Pads the root for the top and bottom window insets.
        ViewUtils.applyTopInset(rootView, true)
        ViewUtils.applyBottomInset(rootView, true)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        inflater.inflate(R.layout.fb_fragment_main, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Every lateinit field must be assigned here before onActivityCreated reads it.
        rootView = view

        sdkVersionTextView = view.findViewById(R.id.sdk_version)
        appIdTextView = view.findViewById(R.id.app_id)
        networksLayout = view.findViewById(R.id.TestSuite_StatusFrame)
        placementsLayout = view.findViewById(R.id.TestSuite_Placements)
        closeImage = view.findViewById(R.id.TestSuite_Close)

        ViewHelper.prepare(view, true)
        ViewHelper.bindPlacementsView(view, true)
    }
}
