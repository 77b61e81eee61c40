package com.fyber.offerwall;

/**
 * What stands in for a placement's winner when it cannot show.
 */
public enum FallbackMode {
	WATERFALL,
	EXCHANGE,
	/** The waterfall, tried after the exchange. */
	WATERFALL_AFTER_EXCHANGE,
	PRICE,
	CACHE,
	NONE
}
