// Stand-in for the Google Mobile Ads SDK's Ad Manager (GAM) ad request.
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.AdRequest;

public class AdManagerAdRequest extends AdRequest {
    AdManagerAdRequest(String adString) {
        super(adString);
    }

    public static class Builder extends AdRequest.Builder {
        @Override
        public AdManagerAdRequest build() {
            return new AdManagerAdRequest(super.build().getAdString());
        }
    }
}
