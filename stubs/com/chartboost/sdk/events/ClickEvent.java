// Stand-in for the Chartboost SDK's ClickEvent.
package com.chartboost.sdk.events;

import com.chartboost.sdk.ads.Ad;

public class ClickEvent extends AdEvent {
	public ClickEvent(Ad ad) {
		super(ad);
	}
}
