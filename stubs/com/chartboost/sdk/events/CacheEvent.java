// Stand-in for the Chartboost SDK's CacheEvent.
package com.chartboost.sdk.events;

import com.chartboost.sdk.ads.Ad;

public class CacheEvent extends AdEvent {
	public CacheEvent(Ad ad) {
		super(ad);
	}
}
