// Stand-in for the IronSource SDK's demand-only banner layout: holds the loaded banner's view; once on
// screen it reports the banner shown, and a click 500 ms later.
package com.ironsource.mediationsdk.demandOnly;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.ISBannerSize;

public class ISDemandOnlyBannerLayout extends FrameLayout {
	private final ISBannerSize size;
	private ISDemandOnlyBannerListener listener;
	private View bannerView;
	private String instanceId;
	private boolean destroyed;

	public ISDemandOnlyBannerLayout(Activity activity, ISBannerSize size) {
		super(activity);
		this.size = size;
	}

	public ISBannerSize getSize() {
		return size;
	}

	public View getBannerView() {
		return bannerView;
	}

	public void setBannerDemandOnlyListener(ISDemandOnlyBannerListener listener) {
		this.listener = listener;
	}

	public boolean isDestroyed() {
		return destroyed;
	}

	/** Called by the stand-in's destroy: the banner is gone. */
	public void destroy() {
		destroyed = true;
	}

	public ISDemandOnlyBannerListener getBannerDemandOnlyListener() {
		return listener;
	}

	/** Called by the stand-in's load: the layout now shows the instance's banner. */
	public void fill(String instanceId) {
		this.instanceId = instanceId;
		bannerView = new View(getContext());
		addView(bannerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (bannerView != null && listener != null) {
			listener.onBannerAdShown(instanceId);
			// A click is simulated here; the IronSource SDK reports one only when the user taps
			// the banner.
			postDelayed(() -> listener.onBannerAdClicked(instanceId), 500);
		}
	}
}
