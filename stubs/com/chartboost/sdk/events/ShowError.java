// Stand-in for the Chartboost SDK's ShowError.
package com.chartboost.sdk.events;

public final class ShowError {
	public enum Code { INTERNAL, NO_AD_FOUND, SESSION_NOT_STARTED, NETWORK_FAILURE, INTERNET_UNAVAILABLE }

	private final Code code;

	public ShowError(Code code) {
		this.code = code;
	}

	public Code getCode() {
		return code;
	}

	/**
	 * Always null in this stub; the SDK's show error can carry the exception behind it.
	 */
	public Exception getException() {
		return null;
	}

	@Override
	public String toString() {
		return "ShowError " + code;
	}
}
