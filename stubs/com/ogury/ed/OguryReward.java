// Stands in for the Ogury SDK: an opt-in video's reward.
package com.ogury.ed;

public class OguryReward {
	private final String name;
	private final String value;

	OguryReward(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
