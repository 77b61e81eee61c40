/*
 * User genders, each with the one-letter code it is reported by.
 */
package com.fyber.fairbid.user;

public enum Gender {
	MALE("m"),
	FEMALE("f"),
	UNKNOWN("u");

	private final String code;

	Gender(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
