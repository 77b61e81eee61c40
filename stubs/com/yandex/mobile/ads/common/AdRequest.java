// Stand-in for the Yandex Mobile Ads SDK's banner request: targeting and parameters.
package com.yandex.mobile.ads.common;

import android.location.Location;

import java.util.Map;

/**
 * The stub loaders never read these fields, so targeting changes no load result, unlike the SDK.
 */
public class AdRequest {
	final String age;
	final String gender;
	final Location location;
	final Map<String, String> parameters;

	AdRequest(String age, String gender, Location location, Map<String, String> parameters) {
		this.age = age;
		this.gender = gender;
		this.location = location;
		this.parameters = parameters;
	}

	public static class Builder {
		private String age;
		private String gender;
		private Location location;
		private Map<String, String> parameters;

		public Builder setAge(String age) {
			this.age = age;
			return this;
		}

		public Builder setGender(String gender) {
			this.gender = gender;
			return this;
		}

		public Builder setLocation(Location location) {
			this.location = location;
			return this;
		}

		public Builder setParameters(Map<String, String> parameters) {
			this.parameters = parameters;
			return this;
		}

		public AdRequest build() {
			return new AdRequest(age, gender, location, parameters);
		}
	}
}
