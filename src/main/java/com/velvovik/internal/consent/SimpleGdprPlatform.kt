/*
 * Built-in consent UI used when UMP is not chosen. showOnActivity gets a dialog from
 * ConsentDialogFactory and fills the consent_dialog views: the app label, a privacy policy link
 * taken from tag, and benefit rows. It then shows the dialog. Accept and decline clicks report 1
 * or 2. reportResult dismisses the current dialog before the base class passes the status to the
 * controller. getResultStatus decides up front whether the dialog is needed at all, with 0 meaning
 * it should be shown.
 */
package com.velvovik.internal.consent

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.text.Html
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.MainThread
import com.velvovik.internal.services.CoreServices
import com.velvovik.sdk.android.R

private const val TAG = "AdsSdk"

internal class SimpleGdprPlatform : ConsentPlatform(), View.OnClickListener {

    private var dialog: Dialog? = null

    private fun createInfoRow(context: Context, text: String, @DrawableRes icon: Int): TextView {
        return TextView(context).apply {
            this.text = text
            setTextColor(Color.BLACK)
            // A 5 dp gap is converted to pixels and rounded: at density 2.0 this gives 10.5,
            // truncated to 10.
            compoundDrawablePadding = (context.resources.displayMetrics.density * 5f + 0.5f).toInt()
            setCompoundDrawablesRelativeWithIntrinsicBounds(icon, 0, 0, 0)
        }
    }

    private fun bindDialogViews(dialog: Dialog, context: Context) {
        dialog.findViewById<TextView>(R.id.consent_message)?.run {
            // A null or empty tag falls back to the built-in policy link.
            val privacyPolicyLink = this@SimpleGdprPlatform.tag?.takeIf { it.isNotEmpty() }
                ?: "https://policy.example/PrivacyPolicy.html"
            val description = context.packageManager.getApplicationLabel(context.applicationInfo)
                .toString() + " personalizes your advertising experience by showing you ads that our partners believe are more relevant and useful to you. Refer to our <a href=\"" +
                privacyPolicyLink + "\">Privacy Policy</a> for details."
            // Below API 24, the one-argument fromHtml is used.
            text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(description, 32)
            } else {
                Html.fromHtml(description)
            }
            // The link in the message can be tapped only with LinkMovementMethod.
            movementMethod = LinkMovementMethod.getInstance()
        }
        // The accept button must exist. If it is missing, the exception is caught in
        // showOnActivity and reported as 10.
        dialog.findViewById<Button>(R.id.consent_accept)!!.apply {
            setOnClickListener(this@SimpleGdprPlatform)
            backgroundTintList = null
        }
        dialog.findViewById<TextView>(R.id.consent_decline)?.run {
            setOnClickListener(this@SimpleGdprPlatform)
            // Under the "ccpa" regulation, both the decline text and the device-information row
            // change wording.
            if (CoreServices.privacy.getRegulationName() == "ccpa")
                text = resources.getText(R.string.consent_decline_ccpa)
        }
        dialog.findViewById<LinearLayout>(R.id.consent_benefits)?.run {
            addView(createInfoRow(context, "You would like a personalized ad experience", R.drawable.consent_ic_personalized))
            addView(createInfoRow(context, "You help to keep our content free for everyone", R.drawable.consent_ic_free))
            if (CoreServices.privacy.getRegulationName() == "ccpa") {
                addView(createInfoRow(context, "You authorize the sale or sharing of device information", R.drawable.consent_ic_device))
            } else {
                addView(createInfoRow(context, "You authorize the store or access to device information", R.drawable.consent_ic_device))
            }
        }
    }

    override fun getResultStatus(): Int {
        val locationInfo = CoreServices.privacy.getTaggedAudience()
        // Tagged audience 1 returns 5 before anything else, even for a force-shown flow.
        if (locationInfo == 1) return 5
        if (isCompleted) return 0
        // Stored vendor consents count as obtained (3) without showing a dialog.
        if (ConsentPreferences.hasVendorConsents()) return 3
        // When consent or opt-out is required, or test mode is on, privacy's flow status decides;
        // otherwise the result is 4.
        if (CoreServices.privacy.isConsentRequired()
            || CoreServices.privacy.isOptOutRequired()
            || CoreServices.isTestMode()
        ) return CoreServices.privacy.getConsentFlowStatus()
        return 4
    }

    @MainThread
    override fun showOnActivity(activity: Activity) {
        // An earlier dialog is dismissed first, so retries never stack dialogs.
        dialog?.dismiss()
        dialog = null
        try {
            val newDialog = ConsentDialogFactory.createConsentDialog(activity)
            bindDialogViews(newDialog, activity)
            newDialog.show()
            // Stored only after show succeeds. Any failure while building or showing reports 10.
            dialog = newDialog
        } catch (t: Throwable) {
            Log.e(TAG, "Create GDPR dialog failed: ${t.javaClass.name}", t)
            reportResult(10)
        }
    }

    override fun onClick(view: View?) {
        if (view == null) return
        val status: Int
        when (view.id) {
            R.id.consent_accept -> status = 1
            R.id.consent_decline -> status = 2
            else -> return
        }
        // Disabled so a second tap cannot report the result twice.
        view.isEnabled = false
        reportResult(status)
    }

    override fun reportResult(status: Int) {
        dialog?.dismiss()
        super.reportResult(status)
    }
}
