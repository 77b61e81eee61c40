/*
 * Presents consent through Google's User Messaging Platform. showOnActivity reuses a loaded form
 * if one exists; otherwise it requests a consent info update. On success the status is read: 0
 * means a form is needed, so one is loaded, and the load callback shows it on the current
 * activity. Each failure callback reports 10, and dismissal reports a freshly read status. The
 * class is the listener for all of these callbacks, so loadedForm and the inherited activity are
 * the state they share.
 */
package com.velvovik.internal.consent

import mediation.AdManagerBuilder
import android.app.Activity
import android.content.Context
import android.util.Log
import com.velvovik.internal.services.CoreServices
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform

private const val TAG = "AdsSdk"

internal class UmpConsentPlatform(context: Context) : ConsentPlatform(),
    UserMessagingPlatform.OnConsentFormLoadSuccessListener,
    UserMessagingPlatform.OnConsentFormLoadFailureListener,
    ConsentInformation.OnConsentInfoUpdateFailureListener,
    ConsentInformation.OnConsentInfoUpdateSuccessListener,
    ConsentForm.OnConsentFormDismissedListener {

    private val consentInformation = UserMessagingPlatform.getConsentInformation(context)

    private var loadedForm: ConsentForm? = null

    private fun requestConsentInfo(activity: Activity) {
        // Tagged audience 1 marks the request as under the age of consent.
        val builder = ConsentRequestParameters.Builder()
            .setTagForUnderAgeOfConsent(CoreServices.privacy.getTaggedAudience() == 1)

        val testDevices = AdManagerBuilder.testDeviceIds()
        // Debug settings are built only in test mode or when test device ids exist. They force EEA
        // geography, force testing only in test mode, and add each hashed device id.
        val debugSettings = if (CoreServices.isTestMode() || testDevices.isNotEmpty())
            ConsentDebugSettings.Builder(activity)
                .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                .setForceTesting(CoreServices.isTestMode())
                .also { settingsBuilder ->
                    testDevices.forEach {
                        settingsBuilder.addTestDeviceHashedId(it)
                    }
                }.build()
        else null
        builder.setConsentDebugSettings(debugSettings)

        consentInformation.requestConsentInfoUpdate(
            activity, builder.build(), this, this
        )
    }

    private fun showForm(form: ConsentForm, activity: Activity?) {
        // Each failed check ends the flow through the controller: no activity or no window gives
        // 12, and a destroyed activity gives 14.
        if (activity == null) {
            if (CoreServices.isDebugMode()) Log.d(TAG, "The Consent flow required Activity context to shown")
            CoreServices.consentController().onPlatformFinished(this, 12)
            return
        }
        if (activity.window == null) {
            if (CoreServices.isDebugMode()) Log.d(
                TAG, "The Consent flow cannot be shown on Activity with null windows"
            )
            CoreServices.consentController().onPlatformFinished(this, 12)
            return
        }
        if (activity.isDestroyed) {
            CoreServices.consentController().onPlatformFinished(this, 14)
            return
        }

        // Cleared before showing, so a later showOnActivity requests fresh info instead of reusing
        // a form already shown.
        loadedForm = null

        form.show(activity, this)
    }

    override fun showOnActivity(activity: Activity) {
        if (loadedForm != null) {
            showForm(loadedForm!!, activity)
        } else {
            requestConsentInfo(activity)
        }
    }

    override fun getResultStatus(): Int {
        val status = consentInformation.consentStatus
        // With isCompleted set, the result is always 0, so the form is shown even when consent was
        // obtained. Statuses other than obtained or not required also give 0.
        if (!isCompleted) when (status) {
            ConsentInformation.ConsentStatus.OBTAINED -> return 3
            ConsentInformation.ConsentStatus.NOT_REQUIRED -> return 4
        }
        return 0
    }

    override fun onConsentFormLoadSuccess(consentForm: ConsentForm) {
        if (CoreServices.isDebugMode()) Log.d(TAG, "The Consent FORM loaded")
        loadedForm = consentForm
        // Shown on the activity held now, which may differ from the request's activity after
        // onActivityResumed.
        showForm(consentForm, activity)
    }

    override fun onConsentFormLoadFailure(loadError: FormError) {
        if (CoreServices.isDebugMode()) Log.d(TAG, "The Consent FORM failed to load: " +
                    loadError.errorCode + " - " + loadError.message)
        reportResult(10)
    }

    override fun onConsentInfoUpdateSuccess() {
        val status = getResultStatus()
        if (CoreServices.isDebugMode()) Log.d(TAG, "The Consent INFO loaded. Status $status")
        if (status == 0) {
            val activity = activity
            // Loading a form needs an activity; without one the flow fails with 12.
            if (activity == null) reportResult(12)
            else UserMessagingPlatform.loadConsentForm(activity, this, this)
        } else {
            reportResult(status)
        }
    }

    override fun onConsentInfoUpdateFailure(requestConsentError: FormError) {
        if (CoreServices.isDebugMode()) Log.d(TAG, "The Consent INFO failed to load: " +
                    requestConsentError.errorCode + " - " + requestConsentError.message)
        reportResult(10)
    }

    /**
     * With no error the status is read again, for example 3 once consent is obtained. With
     * isCompleted set, that status is 0.
     */
    override fun onConsentFormDismissed(formError: FormError?) {
        if (formError != null) {
            if (CoreServices.isDebugMode()) Log.d(TAG, "The Consent FORM dismissed: ${formError.message}")
            reportResult(10)
        }
        else reportResult(getResultStatus())
    }
}
