// Stands in for the myTarget SDK: a banner view.
package com.my.target.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/** Loads its slot at once (a plain coloured view; slot 0 has no ad); once on screen it shows and is clicked after 500 ms. */
public class MyTargetView extends FrameLayout {
	private int slotId;
	private AdSize adSize = AdSize.ADSIZE_320x50;
	private MyTargetViewListener listener;

	public MyTargetView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(0xe0, 0x3c, 0x31));
	}

	public void setSlotId(int slotId) {
		this.slotId = slotId;
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public AdSize getAdSize() {
		return adSize;
	}

	/**
	 * Ignores the flag; the real banner uses it to switch ad rotation.
	 */
	public void setRefreshAd(boolean refresh) {
	}

	public void setListener(MyTargetViewListener listener) {
		this.listener = listener;
	}

	public void load() {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (slotId == 0) {
				listener.onNoAd("No ad for slot 0", this);
			} else {
				listener.onLoad(this);
			}
		});
	}

	public void destroy() {
		removeAllViews();
	}

	/**
	 * Each attach reports a show and fakes a click, with no ad content.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		listener.onShow(this);
		postDelayed(() -> listener.onClick(this), 500);
	}

	public enum AdSize {
		ADSIZE_320x50(320, 50), ADSIZE_728x90(728, 90);

		private final int width;
		private final int height;

		AdSize(int width, int height) {
			this.width = width;
			this.height = height;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}
	}

	public interface MyTargetViewListener {
		void onLoad(MyTargetView view);

		void onNoAd(String reason, MyTargetView view);

		void onShow(MyTargetView view);

		void onClick(MyTargetView view);
	}
}
