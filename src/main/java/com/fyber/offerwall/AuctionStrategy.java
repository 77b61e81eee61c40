/*
 * Named auction strategies; the constants carry no data beyond their names.
 */
package com.fyber.offerwall;

public enum AuctionStrategy {
	WATERFALL,
	EXCHANGE,
	WATERFALL_AFTER_EXCHANGE,
	PRICE,
	NONE
}
