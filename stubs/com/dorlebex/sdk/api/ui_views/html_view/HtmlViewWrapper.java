// Stand-in for the Dorlebex SDK's html view: a plain view that keeps the url it was given.
package com.dorlebex.sdk.api.ui_views.html_view;

import android.content.Context;
import android.widget.FrameLayout;

public class HtmlViewWrapper extends FrameLayout {

	public interface HtmlWebViewListener {
		void onPageLoaded();
	}

	public interface BannerInvokeUrlInterface {
		void onFinished();
	}

	public boolean initialized;
	private HtmlWebViewListener listener;
	private String widgetType;
	private String url;

	public HtmlViewWrapper(Context context, boolean banner) {
		super(context);
		initialized = true;
	}

	public void setInFocusActivityContext(Context context) {
	}

	public void setAllowJSResize(boolean allow) {
	}

	public void setHtmlWebViewListener(HtmlWebViewListener listener) {
		this.listener = listener;
	}

	public void setWidgetType(String widgetType) {
		this.widgetType = widgetType;
	}

	public void loadUrl(String url) {
		this.url = url;
		if (listener != null) listener.onPageLoaded();
	}

	public void invokeUrl(String url, BannerInvokeUrlInterface callback) {
		callback.onFinished();
	}

	public void destroy() {
		listener = null;
		removeAllViews();
	}
}
