// Stands in for the marketplace ad SDK: a loaded 320x50 banner.
package marketplace;

import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import banner.BannerEventListener;

/** Shown in its container as a plain coloured view; it reports itself shown, and a click once on screen. */
public class BannerAd extends AdEvent {
	private final Handler handler;
	private View view;

	BannerAd(Handler handler) {
		this.handler = handler;
	}

	public boolean canRefresh() {
		return true;
	}

	public int getAdWidth() {
		return 320;
	}

	public int getAdHeight() {
		return 50;
	}

	public void show(ViewGroup container, BannerEventListener listener) {
		view = new View(container.getContext());
		view.setBackgroundColor(Color.rgb(0x2e, 0x7d, 0x32));
		view.setOnClickListener(v -> listener.onClick());
		view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				listener.onShow();
				handler.postDelayed(v::performClick, 500);
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
			}
		});
		container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void destroy() {
		if (view != null && view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		view = null;
	}
}
