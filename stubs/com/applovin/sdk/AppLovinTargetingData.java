// Stand-in for the AppLovin SDK's targeting data.
package com.applovin.sdk;

public class AppLovinTargetingData {
	private AppLovinGender gender = AppLovinGender.UNKNOWN;
	private Integer yearOfBirth;

	public AppLovinGender getGender() {
		return gender;
	}

	public void setGender(AppLovinGender gender) {
		this.gender = gender;
	}

	public Integer getYearOfBirth() {
		return yearOfBirth;
	}

	public void setYearOfBirth(Integer yearOfBirth) {
		this.yearOfBirth = yearOfBirth;
	}
}
