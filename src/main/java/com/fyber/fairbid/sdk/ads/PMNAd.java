package com.fyber.fairbid.sdk.ads;

/**
 * A programmatic network's ad from the auction: the markup the network renders.
 */
public class PMNAd {

	private final String markup;

	public PMNAd(String markup) {
		this.markup = markup;
	}

	public String getMarkup() {
		return markup;
	}

	@Override
	public String toString() {
		return "PMNAd{markup length " + (markup == null ? 0 : markup.length()) + "}";
	}
}
