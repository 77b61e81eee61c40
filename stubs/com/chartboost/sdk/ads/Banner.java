// Stand-in for the Chartboost SDK's banner: a view of its banner size that caches at once for any named location once the
// SDK has started and, when shown, reports itself shown and its impression.
package com.chartboost.sdk.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Mediation;
import com.chartboost.sdk.callbacks.BannerCallback;
import com.chartboost.sdk.events.CacheError;
import com.chartboost.sdk.events.CacheEvent;
import com.chartboost.sdk.events.ImpressionEvent;
import com.chartboost.sdk.events.ShowEvent;

public class Banner extends FrameLayout {
	public enum BannerSize {
		STANDARD(320, 50), MEDIUM(300, 250), LEADERBOARD(728, 90);

		private final int width;
		private final int height;

		BannerSize(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final String location;
	private final BannerCallback callback;
	private boolean cached;

	public Banner(Context context, String location, BannerSize size, BannerCallback callback, Mediation mediation) {
		super(context);
		this.location = location;
		this.callback = callback;
		float density = context.getResources().getDisplayMetrics().density;
		setLayoutParams(new LayoutParams(Math.round(size.width * density), Math.round(size.height * density)));
	}

	public boolean isCached() {
		return cached;
	}

	public void cache() {
		handler.post(() -> {
			CacheError error = null;
			if (!Chartboost.isSdkStarted()) {
				error = new CacheError(CacheError.Code.SESSION_NOT_STARTED);
			} else if (location == null || location.isEmpty()) {
				error = new CacheError(CacheError.Code.NO_AD_FOUND);
			}
			cached = error == null;
			// The ad in each event is null in this stub, whereas the SDK's banner events carry the
			// banner itself.
			callback.onAdLoaded(new CacheEvent(null), error);
		});
	}

	public void show() {
		handler.post(() -> {
			callback.onAdShown(new ShowEvent(null), null);
			callback.onImpressionRecorded(new ImpressionEvent(null));
		});
	}

	public void clearCache() {
		cached = false;
	}

	public void detach() {
		removeAllViews();
	}
}
