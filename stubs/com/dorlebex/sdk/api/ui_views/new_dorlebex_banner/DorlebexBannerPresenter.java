// Stand-in for the Dorlebex SDK's banner presenter: a load is ready at once (on the main thread); a
// show puts the html view on screen and reports it added.
package com.dorlebex.sdk.api.ui_views.new_dorlebex_banner;

import android.os.Handler;
import android.os.Looper;

import com.dorlebex.sdk.api.ui_views.dorlebex_banner.DorlebexBannerListener;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewWrapper;

class DorlebexBannerPresenter {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final DorlebexBannerView view;
	private DorlebexBannerListener listener;
	private boolean ready;

	DorlebexBannerPresenter(DorlebexBannerView view) {
		this.view = view;
	}

	void initialize() {
	}

	HtmlViewWrapper.HtmlWebViewListener getHtmlWebViewListener() {
		return () -> ready = true;
	}

	boolean isReady() {
		return ready;
	}

	DorlebexBannerListener getBannerListener() {
		return listener;
	}

	void setBannerListener(DorlebexBannerListener listener) {
		this.listener = listener;
	}

	void loadBanner(HtmlViewWrapper htmlView) {
		handler.post(() -> {
			ready = true;
			if (listener != null) listener.onBannerReady();
		});
	}

	void showBanner(HtmlViewWrapper htmlView) {
		view.show();
	}

	void onShow() {
		if (listener != null) listener.onBannerViewAdded();
	}
}
