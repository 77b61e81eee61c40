package com.fyber.offerwall;

/**
 * All types of tracking events need to be defined here with a 4 digit code and the in memory limit for the type
 */
public enum EventType {


	/**
	 * 2xxx - Mediation level event
	 * SDK level events codes
	 */
	SDK_START (2000, 12),
	/**
	 * In each pair the first number is the code and the second the in-memory limit; SDK_START_FAIL
	 * has code 2001 and keeps up to 11 events.
	 */
	SDK_START_FAIL (2001, 11),

	GDPR_FLAG_CHANGE (2010, 3),
	GDPR_STRING_CHANGE (2011, 3),
	CCPA_STRING_CHANGE (2012, 3),
	LGPD_FLAG_CHANGE (2013, 2),

	/**
	 * 21xx - SDK adapter level events codes
	 */
	MEDIATION_START (2100, 5),
	ADAPTER_START_SUCCESS (2101, 3),
	ADAPTER_START_FAILURE (2102, 3),
	ADAPTER_START_TIMEOUT (2103, 3),
	MEDIATION_FAILED_TO_START (2110, 1),
	/**
	 * The code's range gives its group, not its place in the file: 2320 and 2321 are 23xx codes,
	 * and 2250 to 2259 fall in 22xx.
	 */
	SHOW_FAILURE_NO_FILL (2320, 3),
	SHOW_FAILURE_CONCURRENT_AD_SHOWN (2321, 5),
	AUCTION_FALLBACK (2250, 10),
	AUCTION_INVALID_RESPONSE_ERROR (2252, 7),
	AUCTION_FAILURE_MARKETPLACE_DISABLED (2253, 3),
	AUCTION_NO_FILL (2259, 7),

	/**
	 * 24xx - Banner only events codes
	 */
	BANNER_REFRESH_TRIGGER (2410, 2),
	BANNER_REFRESH_SUCCESS (2420, 8),
	BANNER_REFRESH_NO_FILL (2430, 4),
	BANNER_REFRESH_ONGOING_REQUEST (2431, 4),
	BANNER_API_CANNOT_REFRESH (2432, 4),
	/**
	 * Declared before 2434, so values() and ordinal() do not follow code order; sort by code where
	 * order matters.
	 */
	BANNER_REFRESH_FAILED_WRONG_MODE (2435, 2),
	BANNER_REFRESH_FAILED_NOT_VISIBLE (2434, 4),

	BANNER_REFRESH_STOPPED (2440, 5),
	BANNER_REFRESH_UI_ERROR (2450, 4),
	/**
	 * 2370 and 2371 are 23xx codes although listed among banner events.
	 */
	BANNER_HIDE (2370, 2),
	BANNER_UNHIDE (2371, 2),

	/**
	 * 23xx - Ad level events codes
	 */
	SHOW_ATTEMPT (2300, 4),
	SHOW_AD_INSTANCE_ATTEMPT (2301, 6),
	SHOW_AD_FALLBACK_ATTEMPT (2302, 1),
	SHOW_SUCCESS (2310, 9),
	BILLABLE_SHOW_SUCCESS (2311, 1),
	SHOW_FAIL_ERROR (2322, 7),
	SHOW_FAIL_TIMEOUT (2323, 8),
	AD_CLICK (2330, 4),
	AD_COMPLETION (2340, 4),
	AD_CLOSE (2350, 4),
	LOSS_NOTIFICATION (2390, 4),

	/**
	 * These codes fall in 22xx and 23xx despite the header above.
	 */
	FILL_DISCARDED (2210, 7),
	FILL_COOLDOWN (2220, 7),
	AD_EXPIRATION (2399, 2),
	AD_REQUEST_FILL (2290, 11),
	AD_REQUEST_NO_FILL (2291, 10),

	/**
	 * 22xx - Placement level events codes
	 */
	PLACEMENT_MANUAL_REQUEST (2200, 7),
	PLACEMENT_AUTO_REQUEST (2201, 6),

	/**
	 * 2372 and 2400 are banner codes despite the 22xx header above.
	 */
	BANNER_DESTROY (2372, 3),
	BANNER_REFRESH_TRIGGERS_REQUEST (2400, 4),

	AUCTION_REQUEST (2240, 12),
	AUCTION_RESPONSE_SUCCESS (2241, 6),
	AUCTION_RESPONSE_ERROR (2242, 7),
	AUCTION_REQUEST_TIMEOUT (2243, 2),

	TPN_FETCH_ATTEMPT (2202, 7),
	WATERFALL_AUDIT_STARTED (2203, 5),
	WATERFALL_AUDIT_SKIPPED (2204, 1),
	TPN_FETCH_FILL (2230, 9),
	TPN_FETCH_NOFILL (2231, 8),
	TPN_FETCH_TIMEOUT (2232, 9),
	TPN_FETCH_CAPPED (2233, 6),
	TPN_FETCH_ADAPTER_NOT_STARTED (2234, 6),
	TPN_FETCH_UNSUPPORTED_AD_TYPE (2235, 2),

	AUCTION_PMN_RESPONSE_SUCCESS (2260, 7),
	AUCTION_PMN_RESPONSE_FAILURE (2261, 7),
	PMN_LOAD_REQUEST (2262, 7),
	PMN_LOAD_SUCCESS (2263, 7),
	PMN_LOAD_ERROR (2264, 7),
	PMN_LOAD_TIMEOUT (2265, 8),
	PMN_LATE_LOAD_SUCCESS (2266, 1),
	PMN_LATE_LOAD_ERROR (2267, 1),
	
	AUCTION_FMP_RESPONSE_SUCCESS (2270, 8),
	AUCTION_FMP_RESPONSE_FAILURE (2271, 8),
	FMP_LOAD_REQUEST (2272, 8),
	FMP_LOAD_SUCCESS (2273, 8),
	FMP_LOAD_ERROR (2274, 8),
	FMP_LOAD_TIMEOUT (2275, 9),
	FMP_LATE_LOAD_SUCCESS (2276, 1),
	FMP_LATE_LOAD_ERROR (2277, 1),
	AUCTION_TMN_FILL_RESPONSE (2280, 6),

	/**
	 * 27xx - User session events codes
	 */
	NEW_USER_SESSION (2700, 3),
	USER_SESSION_IN_BACKGROUND (2701, 2),
	USER_SESSION_IN_FOREGROUND (2702, 2),

	/**
	 * 28xx - Dev tools and Test Suite events codes
	 */
	TEST_SUITE_OPENED (2800, 3),
	TEST_SUITE_MEDIATION_SCREEN_SHOWN (2801, 3),
	TEST_SUITE_PLACEMENTS_SCREEN_SHOWN (2802, 3),
	TEST_SUITE_NETWORK_SCREEN_SHOWN (2810, 3),
	TEST_SUITE_REQUEST_FROM_NETWORK_SCREEN(2811, 3),
	TEST_SUITE_SHOW_FROM_NETWORK_SCREEN(2812, 3),
	TEST_SUITE_DESTROY_FROM_NETWORK_SCREEN(2813, 3),
	TEST_SUITE_PLACEMENT_SCREEN_SHOWN (2820, 3),
	TEST_SUITE_REQUEST_FROM_PLACEMENT_SCREEN(2821, 3),
	TEST_SUITE_SHOW_FROM_PLACEMENT_SCREEN(2822, 3),
	TEST_SUITE_DESTROY_FROM_PLACEMENT_SCREEN(2823, 3),
	TEST_SUITE_CLOSED (2899, 3),

	/**
	 * 29xx - Dev tools and Snoopy tool events codes
	 */
	SNOOPY_AD_IMPRESSION_METADATA (2900, 5),
	SNOOPY_AD_SCREENSHOT (2901, 4),
	SNOOPY_MISSING_METADATA (2902, 2),

	/**
	 * Limit 12 matches SDK_START and AUCTION_REQUEST, the largest used here.
	 */
	UNCAUGHT_EXCEPTION (2999, 12),

	/**
	 * 3xxx - Offer Wall events codes
	 */
	OFFER_WALL_PRIVACY_CONSENT (3010, 1),
	/**
	 * Like OFFER_WALL_PRIVACY_CONSENT, every Offer Wall type keeps at most one event in memory.
	 */
	OFFER_WALL_SHOW (3300, 1),
	OFFER_WALL_SHOW_SUCCESS (3310, 1),
	OFFER_WALL_SHOW_FAILURE (3320, 1),
	OFFER_WALL_CLOSE (3350, 1),
	OFFER_WALL_VCS_REQUEST (3400, 1),
	OFFER_WALL_VCS_REQUEST_SUCCESSFUL (3410, 1),
	OFFER_WALL_VCS_REQUEST_FAILURE (3420, 1);



	/**
	 * The max number of events of THIS TYPE that the SDK can store in memory
	 */
	public final int limit;

	/**
	 * The event code
	 */
	public final int code;


	/**
	 * Constructor
	 * @param code - defined event code
	 * @param limit - in memory log limit for this event type
	 */
	EventType(int code, int limit) {
		this.code = code;
		this.limit = limit;
	}


	/**
	 * Get 4 digit log code
	 * @return The log code
	 */
	public final int getCode() {
		// Same value as the public code field.
		return code;
	}

}
