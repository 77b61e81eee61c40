package com.ixtarel.sdk.entities;

import java.io.Serializable;

/**
 * One offer of the offer wall, as the server sends it. It also sits inside clicks and claims.
 */
public class IxtarelOffer implements Serializable {
	/**
	 * This must stay Serializable, because IxtarelClick and IxtarelPendingClaim are Serializable
	 * and hold arrays of offers.
	 */
	private String offer_url;
	private String img_url;
	private String title;
	private String description;
	private String conversion_point;
	private String virtual_currency;
	/**
	 * A double, so a reward may be fractional.
	 */
	private double virtual_currency_value;

	public String getOffer_url() {
		return offer_url;
	}

	public String getImg_url() {
		return img_url;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getConversion_point() {
		return conversion_point;
	}

	public String getVirtual_currency() {
		return virtual_currency;
	}

	public double getVirtual_currency_value() {
		return virtual_currency_value;
	}
}
