/*
 * An immutable pair of a RequestFailure type and a message that explains why a fetch failed.
 * Shared constants cover the common causes so that callers can reuse them.
 */
package com.fyber.fairbid.common.lifecycle;

import com.fyber.fairbid.ads.RequestFailure;

/**
 * Why a fetch failed, with the network's message.
 */
public class FetchFailure {

	/**
	 * The class does not override equals, so new FetchFailure(RequestFailure.NO_FILL, "No fill")
	 * is not equal to NO_FILL. Matching by getErrorType() compares the cause itself.
	 */
	public static final FetchFailure UNKNOWN = new FetchFailure(RequestFailure.UNKNOWN, "Unknown error");
	public static final FetchFailure NO_FILL = new FetchFailure(RequestFailure.NO_FILL, "No fill");
	public static final FetchFailure TIMEOUT = new FetchFailure(RequestFailure.TIMEOUT, "Timeout");
	public static final FetchFailure CAPPED = new FetchFailure(RequestFailure.CAPPED, "Capped");
	public static final FetchFailure ADAPTER_NOT_STARTED = new FetchFailure(RequestFailure.ADAPTER_NOT_STARTED, "Adapter not started");

	private final RequestFailure errorType;
	private final String message;

	public FetchFailure(RequestFailure errorType, String message) {
		this.errorType = errorType;
		this.message = message;
	}

	public RequestFailure getErrorType() {
		return errorType;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "FetchFailure{" + errorType + ", " + message + "}";
	}
}
