// Stand-in for the Google Mobile Ads SDK: how a full-screen ad plays.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** Shows at once on the main thread, is clicked after 500 ms and dismissed after 1 s (running the reward first). */
public final class FullScreenPlay {
    private FullScreenPlay() {
    }

    public static void play(FullScreenContentCallback callback, Runnable beforeDismiss) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
        });
        // Fakes a click; real ads report only clicks by the user.
        handler.postDelayed(callback::onAdClicked, 500);
        handler.postDelayed(() -> {
            beforeDismiss.run();
            callback.onAdDismissedFullScreenContent();
        }, 1000);
    }
}
