package com.velvovik

import ads.core.AdConfigurator
import ads.core.ConsentFlow
import android.app.Activity
import android.app.Dialog
import android.preference.PreferenceManager
import android.view.View
import android.widget.LinearLayout
import casconfig.ConfigServer
import com.applovin.sdk.AppLovinPrivacySettings
import com.velvovik.MediationSdkTest.waitFor
import com.velvovik.internal.services.CoreServices
import com.velvovik.sdk.android.R
import mediation.AdManagerBuilder
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ConsentFlowTest {
    private lateinit var server: ConfigServer
    private lateinit var activity: Activity
    /**
     * Error codes the flow reports, in order. Only the last one is checked.
     */
    private val statuses = ArrayList<Int>()

    @Before
    fun setUp() {
        server = ConfigServer()
        // Set before any manager is built, so the SDK reads its config from this server.
        System.setProperty("velvovik.config.url", server.url())
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The SDK keeps the preferences of the app it read first (an earlier test's): it reads this test's.
        Class.forName("com.velvovik.internal.consent.ConsentPreferences").getDeclaredField("preferencesCache")
            .apply { isAccessible = true }.set(null, null)
    }

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty("velvovik.config.url")
    }

    private fun consentDialog(): Dialog? =
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.findViewById<View>(R.id.consent_accept) != null }

    /** Clicks a button of the consent dialog on screen, presenting the flow first when none is. */
    private fun answer(buttonId: Int) {
        // Building the manager may already have shown the dialog. The flow is only presented when
        // no dialog is on screen.
        if (consentDialog() == null) {
            CoreServices.consentController().presentFlow(ConsentFlow().setActivity(activity).setListener(
                object : ConsentFlow.FlowListener {
                    override fun onErrorCode(errorCode: Int) {
                        statuses.add(errorCode)
                    }
                }), true)
            waitFor { consentDialog() != null }
        }
        val dialog = consentDialog()!!
        // Every consent dialog shown here lists three benefit rows.
        assertEquals(3, dialog.findViewById<LinearLayout>(R.id.consent_benefits).childCount)
        dialog.findViewById<View>(buttonId).performClick()
        // Waiting for the dialog to close lets the answer take effect before any flag is read.
        waitFor { !dialog.isShowing }
    }

    /** A flag that AppLovin's stand-in was given (null while none was). */
    private fun appLovin(flag: String): Any? =
        AppLovinPrivacySettings::class.java.getDeclaredField(flag).apply { isAccessible = true }.get(null)

    @Test
    fun consentDialogAnswersReachTheNetworks() {
        // The US privacy rules apply (a US Privacy string, not opted out), the config turns the SDK's own consent
        // dialog on and names AppLovin.
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        // commit writes synchronously, so the values are stored before the SDK runs.
        prefs.edit().putInt("IABTCF_gdprApplies", 0).putString("IABUSPrivacy_String", "1NNN").commit()
        server.put("app.consent", "{\"consentFlowMode\":1,\"networks\":[{\"net\":\"AppLovin\",\"settings\":"
                + JSONObject.quote("{\"appId\":\"" + "k".repeat(86) + "\",\"inter_Id\":\"i1\"}")
                + "}],\"interstitialWeights\":[1]}")
        val results = ArrayList<AdConfigurator>()
        AdManagerBuilder.newBuilder().withCasId("app.consent").withListener { results.add(it) }.create(activity)
        // Either init finishes or the consent dialog comes first. answer handles both cases.
        waitFor { results.isNotEmpty() || consentDialog() != null }

        // Decline: no consent, do not sell.
        answer(R.id.consent_decline)
        // The init result and the do-not-sell flag arrive independently, so the wait needs both.
        waitFor { results.isNotEmpty() && appLovin("doNotSell") == true }
        assertEquals(true, appLovin("doNotSell"))
        assertEquals(false, appLovin("hasUserConsent"))
        assertTrue(results.isNotEmpty())

        // Where GDPR applies, Accept: consent.
        prefs.edit().putInt("IABTCF_gdprApplies", 1).commit()
        answer(R.id.consent_accept)
        waitFor { appLovin("hasUserConsent") == true }
        assertEquals(true, appLovin("hasUserConsent"))
        assertEquals(3, statuses.last())
    }
}
