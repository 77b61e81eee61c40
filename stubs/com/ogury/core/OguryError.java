// Stands in for the Ogury SDK: why a load or show failed.
package com.ogury.core;

public class OguryError {
	public static final int NO_INTERNET_CONNECTION = 0;
	public static final int AD_NOT_AVAILABLE = 2008;
	public static final int SDK_NOT_STARTED = 2004;

	private final int errorCode;
	private final String message;

	public OguryError(int errorCode, String message) {
		this.errorCode = errorCode;
		this.message = message;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getMessage() {
		return message;
	}
}
