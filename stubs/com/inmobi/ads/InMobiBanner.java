// Stands in for an InMobi banner view: it loads auction markup on the main thread (blank markup has no fill);
// once on screen it is displayed and counted, and clicked after 500 ms.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.inmobi.ads.listeners.BannerAdEventListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Ignores the placement id, extras and auto-refresh, unlike InMobi's banner, and reports a click
 * 500 ms after attaching, which the real banner reports only on a user's tap.
 */
public class InMobiBanner extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BannerAdEventListener listener;
    private boolean loaded;

    public InMobiBanner(Context context, long placementId) {
        super(context);
    }

    public void setExtras(Map<String, String> extras) {
    }

    public void setEnableAutoRefresh(boolean enabled) {
    }

    public void setListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    public void load(byte[] markup) {
        handler.post(() -> {
            if (new String(markup).trim().isEmpty()) {
                listener.onAdLoadFailed(this, new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NO_FILL));
                return;
            }
            loaded = true;
            addView(new View(getContext()), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            listener.onAdLoadSucceeded(this, new AdMetaInfo());
        });
    }

    public void destroy() {
        loaded = false;
        removeAllViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded) {
            listener.onAdDisplayed(this);
            listener.onAdImpression(this);
            postDelayed(() -> listener.onAdClicked(this, new HashMap<>()), 500);
        }
    }
}
