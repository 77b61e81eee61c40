package com.ixtarel.sdk.entities;

/**
 * The panel user; a sub_id above zero means the user has registered a profile.
 */
public class IxtarelUser {
	/**
	 * Zero or below means no profile is registered yet.
	 */
	private long sub_id;

	public long getSub_id() {
		return sub_id;
	}
}
