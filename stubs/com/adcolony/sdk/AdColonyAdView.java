// Stands in for an AdColony banner view: once on screen it is clicked after 500 ms.
package com.adcolony.sdk;

import android.content.Context;
import android.widget.FrameLayout;

public class AdColonyAdView extends FrameLayout {
    private final AdColonyAdSize adSize;
    private final AdColonyAdViewListener listener;

    AdColonyAdView(Context context, AdColonyAdSize adSize, AdColonyAdViewListener listener) {
        super(context);
        this.adSize = adSize;
        this.listener = listener;
    }

    public AdColonyAdSize getAdSize() {
        return adSize;
    }

    public boolean destroy() {
        removeAllViews();
        return true;
    }

    /**
     * Clicks itself here; AdColony reports only user clicks.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        postDelayed(() -> listener.onClicked(this), 500);
    }
}
