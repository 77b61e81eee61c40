/*
 * Shows a prompt that points developers to the test suite when the mediation setup has problems,
 * and opens the test suite screen on request. showPopupIfNeeded takes the issue count from
 * ViewHelper and the plugin status, checks the gating conditions, builds the dialog and posts it
 * to the UI thread. Every button routes to onPopupClicked, which acts on the choice, closes the
 * dialog and unregisters eventCallback from EventBus. openTestSuite launches TestSuiteActivity
 * only after checking the manifest and that the SDK has started, and testSuiteOpenedState forwards
 * each assignment to openedCallback.
 */
package ad.mediation

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.widget.Toast
import com.fyber.fairbid.ads.FairBid
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.internal.Framework
import com.fyber.fairbid.internal.ServiceLocator
import com.fyber.fairbid.mediation.config.MediationConfig
import com.fyber.fairbid.sdk.R
import com.fyber.fairbid.sdk.testsuite.bus.EventBus
import com.fyber.fairbid.sdk.testsuite.views.TestSuiteActivity
import com.fyber.offerwall.TestSuiteOpeningMethod
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class TestSuiteUtils(val appInfo: SdkVersionInfo) {
    companion object {

        fun showNotStartedToast(activity: Activity) {
            Toast.makeText(
                activity,
                "You need to start the SDK before presenting the Test Suite",
                Toast.LENGTH_LONG
            ).show()
        }

        fun openTestSuite(activity: Activity, openingMethod: TestSuiteOpeningMethod) {
            // Checks run in order: a missing manifest entry only logs an error, and an unstarted
            // SDK logs a warning and shows a toast on the UI thread. The activity is launched only
            // when both checks pass.
            if (!Utils.activityExistsInPackage(activity, TestSuiteActivity::class.java)) {
                Logger.error(
                    "You need to add the test activity manifest to your AndroidManifest.xml: "
                            + "<activity android:name=\"com.fairBid.sdk.ads.MediationTestActivity\" />"
                )
            } else if (!FairBid.isStarted()) {
                Logger.warn("You need to start the SDK before presenting the Test Suite")
                activity.runOnUiThread { showNotStartedToast(activity) }
            } else {
                val intent = Intent(activity, TestSuiteActivity::class.java)
                // Passes the opening method's value as the opening_method extra; the prompt's
                // positive button sends POPUP.
                intent.putExtra(
                    "opening_method",
                    openingMethod.value
                )
                activity.startActivity(intent)
            }
        }

        fun showDialog(builder: AlertDialog.Builder) {
            builder.show()
        }

        fun onPopupClicked(
            utils: TestSuiteUtils,
            activity: Activity,
            tsStore: TsStore,
            dialog: DialogInterface,
            value: Int
        ) {
            // The negative button, like any value not listed, does nothing here and only reaches
            // the shared dismiss and unregister below; the neutral button also calls
            // tsStore.dismissForever.
            when (value) {
                DialogInterface.BUTTON_NEGATIVE -> {
                }
                DialogInterface.BUTTON_POSITIVE -> openTestSuite(activity, TestSuiteOpeningMethod.POPUP)
                DialogInterface.BUTTON_NEUTRAL -> tsStore.dismissForever()
            }
            dialog.dismiss()
            // Runs after every button, with receiver id 1, and is skipped when no eventCallback
            // was set.
            utils.eventCallback?.let { EventBus.unregisterReceiver(1, it) }
        }
    }

    var openedCallback: ((Boolean) -> Unit)? = null
    var eventCallback: Handler.Callback? = null

    /**
     * ObservableProperty calls afterChange after every assignment, so openedCallback fires with
     * the new value even when it equals the old one; nothing fires while openedCallback is null.
     */
    class OpenedState(initialValue: Boolean, val owner: TestSuiteUtils) :
        ObservableProperty<Boolean>(initialValue) {
        override fun afterChange(
            property: KProperty<*>,
            oldValue: Boolean,
            newValue: Boolean
        ) {
            owner.openedCallback?.invoke(newValue)
        }
    }

    private val openedState = OpenedState(false, this)

    var testSuiteOpenedState: Boolean by openedState

    fun showPopupIfNeeded(activity: Activity, config: MediationConfig) {
        // Uses a safe call, so a missing mediation manager is treated like a missing analysis and
        // only logs.
        val mediationAnalysis = ServiceLocator.mediationManager?.mediationAnalysis
        if (mediationAnalysis == null) {
            Logger.warn("TestSuiteUtils - unable to show the popup dialog: mediation analysis is null")
            return
        }
        val missingRequirements = ViewHelper.countMediationIssues(mediationAnalysis)
        val isPluginIntegrated = !Framework.pluginVersion.isNullOrEmpty()

        with(activity) {
            val tsStore = TsStore(applicationContext, appInfo)
            val popupClickListener = DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->
                onPopupClicked(this@TestSuiteUtils, activity, tsStore, dialog, which)
            }
            // && binds tighter than ||, so the popup is skipped in four cases: it is disabled,
            // there are no issues and the plugin is integrated, was_displayed is already true, or
            // PopupConditions fails. With zero issues and no plugin version, it still shows with
            // only the plugin line.
            if (!config.isTestSuitePopupEnabled || missingRequirements <= 0 && isPluginIntegrated
                || tsStore.preferences.getBoolean("was_displayed", false)
                || !PopupConditions.areMet(activity)
            ) {
                return
            }

            // Example: a missing plugin and 2 issues among 5 networks give the plugin string, a
            // blank line, and then the issue string formatted with 2 and 5.
            var summary = ""
            if (!isPluginIntegrated) {
                summary += getString(R.string.fb_ts_plugin_issues_found) + "\n\n"
            }
            if (missingRequirements > 0) {
                summary += getString(
                    R.string.fb_ts_popup_summary_mediation_issues_found, missingRequirements,
                    mediationAnalysis.networks.size
                )
            }

            // All three buttons share one listener; onPopupClicked tells them apart by the button
            // constant it receives.
            val dialogBuilder = AlertDialog.Builder(this)
                .setTitle(R.string.fb_ts_popup_title)
                .setMessage(summary)
                .setPositiveButton(R.string.fb_ts_popup_button_test_suite, popupClickListener)
                .setNeutralButton(
                    R.string.fb_ts_popup_button_dismiss_forever,
                    popupClickListener
                )
                .setNegativeButton(
                    R.string.fb_ts_popup_button_dismiss,
                    popupClickListener
                )
            // The builder is prepared on the calling thread, and only the show call is posted to
            // the UI thread.
            runOnUiThread { showDialog(dialogBuilder) }
        }
    }
}
