package com.ixtarel.sdk.entities;

import java.io.Serializable;

/**
 * A conversion waiting to be credited; pending_date is in epoch milliseconds.
 */
public class IxtarelPendingClaim implements Serializable {
	private IxtarelOffer[] offer;
	/**
	 * A long, since epoch milliseconds overflow an int.
	 */
	private long pending_date;

	public IxtarelOffer[] getOffer() {
		return offer;
	}

	public long getPending_date() {
		return pending_date;
	}
}
