/*
 * The banner formats an app can ask for through BannerOptions.withSize.
 */
package com.fyber.fairbid.ads.banner;

public enum BannerSize {
	SMART, MREC
}
