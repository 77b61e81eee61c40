// Stand-in for the Chartboost SDK's ClickError.
package com.chartboost.sdk.events;

public final class ClickError {
	public enum Code { INTERNAL, URI_INVALID, URI_UNRECOGNIZED }

	private final Code code;

	public ClickError(Code code) {
		this.code = code;
	}

	public Code getCode() {
		return code;
	}
}
