// Stand-in for the Vungle SDK's native ad layout: runs the ad's impression once rendered and on screen.
package com.vungle.warren;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeAdLayout extends FrameLayout {
	private Runnable impression;
	private boolean rendered;

	public NativeAdLayout(Context context) {
		super(context);
	}

	void onRendered(Runnable impression) {
		this.impression = impression;
	}

	public void disableLifeCycleManagement(boolean disable) {
	}

	public void renderNativeAd() {
		rendered = true;
		if (isAttachedToWindow()) impress();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (rendered) impress();
	}

	private void impress() {
		Runnable shown = impression;
		impression = null;
		if (shown != null) shown.run();
	}

	public void finishNativeAd() {
		impression = null;
	}
}
