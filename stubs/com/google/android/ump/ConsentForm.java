// Stand-in for Google UMP's ConsentForm: dismisses at once.
package com.google.android.ump;

import android.app.Activity;

public class ConsentForm {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }

    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }
}
