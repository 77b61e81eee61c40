// Stand-in for the Chartboost SDK's ImpressionEvent.
package com.chartboost.sdk.events;

import com.chartboost.sdk.ads.Ad;

public class ImpressionEvent extends AdEvent {
	public ImpressionEvent(Ad ad) {
		super(ad);
	}
}
