// Stand-in for the IronSource SDK's LevelPlay banner layout: the loaded banner's view and its listener.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;

public class IronSourceBannerLayout extends FrameLayout {
	private LevelPlayBannerListener listener;
	private boolean destroyed;

	public IronSourceBannerLayout(Activity activity) {
		super(activity);
	}

	public void setLevelPlayBannerListener(LevelPlayBannerListener listener) {
		this.listener = listener;
	}

	LevelPlayBannerListener getLevelPlayBannerListener() {
		return listener;
	}

	public boolean isDestroyed() {
		return destroyed;
	}

	void destroy() {
		destroyed = true;
	}
}
