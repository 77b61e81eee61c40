/*
 * Sources of an auction result, each paired with a fixed string in value.
 */
package com.fyber.offerwall;

import androidx.annotation.NonNull;

public enum AuctionSource {
	AUCTION("auction"),
	PMN("PMN"),
	EXCHANGE("exchange"),
	EXCHANGE_FALLBACK("exchange_fallback");

	@NonNull
	public final String value;

	AuctionSource(@NonNull final String value) {
		this.value = value;
	}
}
