/*
 * Works out how many mediation issues the test suite reports and styles its status and placements
 * panels. countMediationIssues counts invalid networks and makes one AdMob/GAM adjustment. prepare
 * uses that count, plus whether a plugin version is set, to choose a happy or sad look. Both
 * prepare and bindPlacementsView apply a main-screen layout with hidden close and back buttons, a
 * 20dp header indent and a minimum height. Views are looked up by id in the given content view, so
 * it must contain the matching layout.
 */
package ad.mediation

import android.os.Build
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Framework
import com.fyber.fairbid.internal.ServiceLocator
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.sdk.R

object ViewHelper {
    // A single enabled, visible AdMob/GAM network lowers the issue count by one
    fun countMediationIssues(relevantNetworks: RelevantNetworks) =
        relevantNetworks.networks.filter { !it.isValid() }.size
            .let {
                // Example: three invalid networks with AdMob enabled and visible and GAM disabled
                // give 2; with both enabled and visible, the count stays 3. The subtraction
                // happens whether or not that network is among the invalid ones, so the result can
                // fall below zero, and callers only test whether it is above zero.
                if (relevantNetworks.networks
                        .filter { setOf(Network.ADMOB, Network.GAM).contains(it.network) }
                        .filter { it.enabled && !it.hidden }
                        .size == 1) {
                    it - 1
                } else {
                    it
                }
            }

    /**
     * Sets up the mediation status panel. The main-screen layout hides close and back and indents
     * the header. Both layouts then show the sad state if there is any issue or the plugin version is null or
     * empty.
     */
    fun prepare(mainContentView: View, isOnMainScreen: Boolean) {
        val context = mainContentView.context

        // The status frame scopes the close and back lookups, so only the buttons inside it are
        // hidden.
        val statusFrame = mainContentView.findViewById<View>(R.id.TestSuite_StatusFrame)
        if (isOnMainScreen) {
            statusFrame.findViewById<View>(R.id.TestSuite_CloseImageButton).visibility = View.GONE
            statusFrame.findViewById<View>(R.id.back).visibility = View.GONE

            val layoutParams =
                statusFrame.findViewById<TextView>(R.id.TestSuite_StatusMediationHeader).layoutParams as RelativeLayout.LayoutParams
            // Converts 20dp into pixels for this screen; at density 2.0 that is 40px, truncated to
            // an int.
            val margin = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                20f,
                context.resources.displayMetrics
            ).toInt()
            // marginStart exists only from API 17, while leftMargin is set on every version so
            // older devices get the indent too.
            if (Build.VERSION.SDK_INT >= 17) {
                layoutParams.marginStart = margin
            }
            layoutParams.leftMargin = margin

            val screenHeight =
                statusFrame.resources.getDimension(R.dimen.fb_ts_main_screen_entries_height).toInt()
            statusFrame.minimumHeight = screenHeight
        }

        val statusIcon = mainContentView.findViewById<ImageView>(R.id.TestSuite_StatusIcon)
        val statusLabel = mainContentView.findViewById<TextView>(R.id.TestSuite_MediationSummaryLabel)
        val titleLabel = mainContentView.findViewById<TextView>(R.id.TestSuite_TitleLabel)
        val header: TextView = mainContentView.findViewById(R.id.TestSuite_StatusMediationHeader)
        val back: ImageView = mainContentView.findViewById(R.id.back)
        val close: ImageView = mainContentView.findViewById(R.id.TestSuite_CloseImageButton)

        // !! throws when there is no mediation manager, while a null analysis only logs and
        // returns, leaving the main-screen layout changes above already applied.
        val mediationAnalysis = ServiceLocator.mediationManager!!.mediationAnalysis
        if (mediationAnalysis == null) {
            Logger.warn("MediationOverviewStatusView - unable to set up the view correctly: mediation analysis is null")
            return
        }
        val issuesCount = countMediationIssues(mediationAnalysis)
        val isPluginIntegrated = !Framework.pluginVersion.isNullOrEmpty()

        // A missing plugin version alone is enough for the sad state, even when the issue count is
        // zero or below.
        if (issuesCount > 0 || !isPluginIntegrated) {
            // The main screen uses a drawable background and other screens a plain color, in both
            // the sad and the happy branch.
            statusFrame.setBackgroundResource(
                if (isOnMainScreen) R.drawable.fb_ts_sad else R.color.fb_ts_sad_background
            )
            statusIcon.setImageResource(R.drawable.fb_ic_smiley_sad)
            titleLabel.setText(R.string.fb_ts_mediation_status_sad)

            // Built the same way as the popup text in TestSuiteUtils: the plugin line and a blank
            // line first, then the issue string formatted with the count and the total number of
            // networks. The main screen uses its hint variant of that string.
            var summary = ""
            val mediationIssueSummaryMessage = if (isOnMainScreen) {
                R.string.fb_ts_mediation_summary_sad_main_screen_hint
            } else {
                R.string.fb_ts_mediation_summary_sad
            }
            if (!isPluginIntegrated) {
                summary += context.getString(R.string.fb_ts_plugin_issues_found) + "\n\n"
            }
            if (issuesCount > 0) {
                summary += context.getString(
                    mediationIssueSummaryMessage,
                    issuesCount,
                    mediationAnalysis.networks.size
                )
            }
            statusLabel.text = summary

            val strokeColor =
                ResourcesCompat.getColor(
                    mainContentView.resources,
                    R.color.fb_ts_sad_stroke,
                    null
                )
            // Only the sad branch recolors the text and tints back and close; the happy branch
            // leaves their colors as they were.
            listOf(titleLabel, statusLabel, header).forEach { it.setTextColor(strokeColor) }
            listOf(back, close).forEach { it.setColorFilter(strokeColor) }
        } else {
            statusFrame.setBackgroundResource(if (isOnMainScreen) R.drawable.fb_ts_happy else R.color.fb_ts_happy)
            statusIcon.setImageResource(R.drawable.fb_ic_smiley_happy)
            titleLabel.setText(R.string.fb_ts_mediation_status_happy)
            statusLabel.setText(R.string.fb_ts_mediation_summary_happy)
        }
    }

    /**
     * Does nothing off the main screen. On it, the placements panel gets its own background plus
     * the same hidden buttons, 20dp header indent and minimum height as the status frame.
     */
    fun bindPlacementsView(mainContentView: View, isOnMainScreen: Boolean) {
        if (isOnMainScreen) {
            val placements: View = mainContentView.findViewById(R.id.TestSuite_Placements)
            placements.setBackgroundResource(R.drawable.fb_ts_placements)
            placements.findViewById<View>(R.id.TestSuite_CloseImageButton).visibility = View.GONE
            placements.findViewById<View>(R.id.back).visibility = View.GONE

            val header: TextView = placements.findViewById(R.id.placements_header)
            val layoutParams = header.layoutParams as RelativeLayout.LayoutParams
            val margin = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                20f,
                header.context.resources.displayMetrics
            ).toInt()
            if (Build.VERSION.SDK_INT >= 17) {
                layoutParams.marginStart = margin
            }
            layoutParams.leftMargin = margin

            val screenHeight =
                placements.resources.getDimension(R.dimen.fb_ts_main_screen_entries_height).toInt()
            placements.minimumHeight = screenHeight
        }
    }
}
