package com.ixtarel.sdk.entities;

/**
 * A survey provider; type tells where its surveys show ("sdk", "both" or another channel).
 */
public class IxtarelSurveysProvider {
	private String key;
	/**
	 * Kept as a raw string, so unknown channel names pass through unchanged.
	 */
	private String type;

	public String getKey() {
		return key;
	}

	public String getType() {
		return type;
	}
}
