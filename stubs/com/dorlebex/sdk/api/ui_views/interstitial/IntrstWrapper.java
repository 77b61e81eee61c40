// Stand-in for the Dorlebex SDK's interstitial holder: e is its activity, l whether an ad is ready; b sets
// the ad type, c gives its html view, e() its event subscriber.
package com.dorlebex.sdk.api.ui_views.interstitial;

import android.app.Activity;

import com.dorlebex.sdk.api.DorlebexInterstitial;
import com.dorlebex.sdk.api.ui_views.html_view.HtmlViewWrapper;

public class IntrstWrapper {
	protected Activity e;
	protected boolean l;
	private DorlebexInterstitial.AD_TYPE type;
	private final HtmlViewWrapper htmlView;
	private final Object subscriber = new Object();

	public IntrstWrapper(Activity activity) {
		e = activity;
		htmlView = new HtmlViewWrapper(activity, false);
	}

	public void b(DorlebexInterstitial.AD_TYPE type) {
		this.type = type;
	}

	public HtmlViewWrapper c() {
		return htmlView;
	}

	public Object e() {
		return subscriber;
	}

	/** The stand-in's load: an ad is ready. */
	public void load() {
		l = true;
	}

	/** The stand-in's show: the ready ad is used up. */
	public void consume() {
		l = false;
	}
}
