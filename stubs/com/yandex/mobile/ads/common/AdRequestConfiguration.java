// Stand-in for the Yandex Mobile Ads SDK's full screen request: the ad unit, targeting and parameters.
package com.yandex.mobile.ads.common;

import android.location.Location;

import java.util.Map;

public class AdRequestConfiguration {
	private final String adUnitId;
	/**
	 * Loaders here read only the ad unit id, so this targeting reaches no load.
	 */
	final AdRequest request;

	AdRequestConfiguration(String adUnitId, AdRequest request) {
		this.adUnitId = adUnitId;
		this.request = request;
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	public static class Builder {
		private final String adUnitId;
		private final AdRequest.Builder request = new AdRequest.Builder();

		public Builder(String adUnitId) {
			this.adUnitId = adUnitId;
		}

		public Builder setAge(String age) {
			request.setAge(age);
			return this;
		}

		public Builder setGender(String gender) {
			request.setGender(gender);
			return this;
		}

		public Builder setLocation(Location location) {
			request.setLocation(location);
			return this;
		}

		public Builder setParameters(Map<String, String> parameters) {
			request.setParameters(parameters);
			return this;
		}

		public AdRequestConfiguration build() {
			return new AdRequestConfiguration(adUnitId, request.build());
		}
	}
}
