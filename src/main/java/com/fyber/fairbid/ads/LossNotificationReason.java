package com.fyber.fairbid.ads;

/**
 * Why the app drops a placement's fill without showing it.
 */
public enum LossNotificationReason {
	/**
	 * The only reason defined: the fill lost on price.
	 */
	LostOnPrice
}
