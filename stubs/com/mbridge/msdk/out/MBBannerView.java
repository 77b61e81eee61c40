// Stands in for the Mintegral SDK: a banner view.
package com.mbridge.msdk.out;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/** Loads its unit at once (a plain coloured view; an empty unit id has no ad); once on screen it logs its impression and is clicked after 500 ms. */
public class MBBannerView extends FrameLayout {
	private BannerSize bannerSize;
	private String unitId = "";
	private BannerAdListener listener;

	public MBBannerView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(0x00, 0x96, 0x88));
	}

	public void init(BannerSize bannerSize, String placementId, String unitId) {
		this.bannerSize = bannerSize;
		this.unitId = unitId;
	}

	public BannerSize getBannerSize() {
		return bannerSize;
	}

	public void setBannerAdListener(BannerAdListener listener) {
		this.listener = listener;
	}

	public void load() {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (unitId.isEmpty()) {
				listener.onLoadFailed("No fill for the unit");
			} else {
				listener.onLoadSuccessed();
			}
		});
	}

	public void release() {
		removeAllViews();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		listener.onLogImpression();
		// A simulated click; the Mintegral SDK reports clicks only on a user's tap.
		postDelayed(listener::onClick, 500);
	}
}
