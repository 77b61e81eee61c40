package com.fyber.fairbid.sdk.testsuite.views

import ad.mediation.SdkInfoFragment
import android.app.Activity
import android.os.Bundle
import com.fyber.fairbid.internal.ServiceLocator
import com.fyber.fairbid.sdk.R
import com.fyber.offerwall.PlacementDetailsFragment
import com.fyber.offerwall.PlacementManager2

/**
 * Hosts the test suite's screens in fragment_frame, starting with the SDK info screen for the
 * started app id. Back goes first to the shown placement screen (a banner test closes its ad).
 */
class TestSuiteActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fb_activity_test_suite)
        // The placements screens read the placements it keeps from the SDK's config.
        PlacementManager2.getInstance()
        // Only on a fresh start. After recreation the fragment manager restores the shown screen,
        // and replacing it would lose that screen.
        if (savedInstanceState == null) {
            val info = SdkInfoFragment().apply {
                // The app id is null when there is no mediation manager.
                arguments = Bundle().apply { putString("FB_APPID", ServiceLocator.mediationManager?.appId) }
            }
            fragmentManager.beginTransaction().replace(R.id.fragment_frame, info).commit()
        }
    }

    override fun onBackPressed() {
        // The placement screen takes back when it returns true. Any other screen, or false, leaves
        // back to the activity.
        if ((fragmentManager.findFragmentById(R.id.fragment_frame) as? PlacementDetailsFragment)?.onBackPressed() == true) return
        super.onBackPressed()
    }
}
