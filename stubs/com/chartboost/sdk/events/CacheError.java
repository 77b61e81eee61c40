// Stand-in for the Chartboost SDK's CacheError.
package com.chartboost.sdk.events;

public final class CacheError {
	public enum Code { INTERNAL, NO_AD_FOUND, SESSION_NOT_STARTED, NETWORK_FAILURE, INTERNET_UNAVAILABLE, BANNER_DISABLED }

	private final Code code;

	public CacheError(Code code) {
		this.code = code;
	}

	public Code getCode() {
		return code;
	}

	/**
	 * Always null in this stub; the SDK's cache error can carry the exception behind it.
	 */
	public Exception getException() {
		return null;
	}

	@Override
	public String toString() {
		return "CacheError " + code;
	}
}
