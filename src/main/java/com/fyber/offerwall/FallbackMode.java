package com.fyber.offerwall;

/**
 * What stands in for a placement's winner when it cannot show.
 */
public enum FallbackMode {
	WATERFALL,
	EXCHANGE,
	PRICE,
	CACHE,
	NONE
}
