// Stand-in for the Vungle SDK's exception: an error code.
package com.vungle.warren.error;

public class VungleException extends Exception {
	public static final int NO_SERVE = 1;
	public static final int CONFIGURATION_ERROR = 6;
	public static final int VUNGLE_NOT_INITIALIZED = 9;

	private final int exceptionCode;

	public VungleException(int code) {
		super("Vungle error " + code);
		exceptionCode = code;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
