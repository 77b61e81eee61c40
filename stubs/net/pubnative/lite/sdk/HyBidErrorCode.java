// Stands in for the HyBid (Verve) SDK: an error's kind.
package net.pubnative.lite.sdk;

public enum HyBidErrorCode {
	/**
	 * HyBid itself defines many more error codes than these five.
	 */
	NO_FILL, NOT_INITIALISED, INVALID_ZONE_ID, ERROR_RENDERING, UNKNOWN_ERROR
}
