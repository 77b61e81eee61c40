// Stands in for the HyBid (Verve) SDK: a load error.
package net.pubnative.lite.sdk;

public class HyBidError extends Exception {
	private final HyBidErrorCode errorCode;

	public HyBidError(HyBidErrorCode errorCode) {
		super(errorCode.name());
		this.errorCode = errorCode;
	}

	public HyBidErrorCode getErrorCode() {
		return errorCode;
	}
}
