// Stand-in for the Chartboost SDK's ShowEvent.
package com.chartboost.sdk.events;

import com.chartboost.sdk.ads.Ad;

public class ShowEvent extends AdEvent {
	public ShowEvent(Ad ad) {
		super(ad);
	}
}
