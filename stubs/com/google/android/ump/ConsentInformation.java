// Stand-in for Google UMP's ConsentInformation: consent is not required.
package com.google.android.ump;

import android.app.Activity;

public class ConsentInformation {
    public static class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    int status = ConsentStatus.UNKNOWN;

    public int getConsentStatus() { return status; }

    /**
     * Always succeeds at once as not required, ignoring the parameters; UMP asks its server
     * instead.
     */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener success, OnConsentInfoUpdateFailureListener failure) {
        status = ConsentStatus.NOT_REQUIRED;
        success.onConsentInfoUpdateSuccess();
    }
}
