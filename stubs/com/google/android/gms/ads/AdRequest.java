// Stand-in for the Google Mobile Ads SDK's ad request (an ad unit's load, or the auction's ad string).
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    private final String adString;

    protected AdRequest(String adString) {
        this.adString = adString;
    }

    public String getAdString() {
        return adString;
    }

    /** Loads on the main thread at once: started SDK, a named ad unit (or a given ad string) fills, else the error. */
    public static void loadFor(String adUnitId, AdRequest request, Runnable loaded, java.util.function.Consumer<LoadAdError> failed) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!MobileAds.isInitialized()) {
                failed.accept(new LoadAdError(ERROR_CODE_INTERNAL_ERROR, "Not initialized", "com.google.android.gms.ads"));
            } else if ((adUnitId == null || adUnitId.isEmpty()) && request.adString == null) {
                failed.accept(new LoadAdError(ERROR_CODE_NO_FILL, "No fill", "com.google.android.gms.ads"));
            } else {
                loaded.run();
            }
        });
    }

    public static class Builder {
        private String adString;

        public Builder setAdString(String adString) {
            this.adString = adString;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(adString);
        }
    }
}
