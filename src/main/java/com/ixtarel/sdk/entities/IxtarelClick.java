/*
 * Read-only record of one click: no constructor or setter assigns its fields, so they hold only
 * what deserialization puts there. claimeable and claim_status describe whether and how the click
 * can be claimed.
 */
package com.ixtarel.sdk.entities;

import java.io.Serializable;

/**
 * A click on an offer. date holds epoch milliseconds as a string.
 */
public class IxtarelClick implements Serializable {
	private String uuid;
	private String sub_id;
	private IxtarelOffer[] offer;
	private String date;
	private boolean claimeable;
	private String claim_status;

	public String getUuid() {
		return uuid;
	}

	public String getSub_id() {
		return sub_id;
	}

	public IxtarelOffer[] getOffer() {
		return offer;
	}

	public String getDate() {
		return date;
	}

	public boolean isClaimeable() {
		return claimeable;
	}

	public String getClaimStatus() {
		return claim_status;
	}
}
