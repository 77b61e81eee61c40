/*
 * Product names; the constructor ignores rawName, so the constants keep no fields.
 */
package com.fyber.offerwall;

public enum ProductName {
    FAIRBID("FairBid"),
    OFFERWALL("Offer Wall");

    ProductName(final String rawName) {
    }
}
