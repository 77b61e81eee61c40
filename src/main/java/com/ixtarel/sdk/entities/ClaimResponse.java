package com.ixtarel.sdk.entities;

/**
 * The server's answer to a claim; an id above zero means it was filed.
 */
public class ClaimResponse {
	/**
	 * Never assigned here. Zero or below means the claim was not filed.
	 */
	private long id;

	public long getId() {
		return id;
	}
}
