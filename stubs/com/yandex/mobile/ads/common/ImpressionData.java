// Stand-in for the Yandex Mobile Ads SDK's impression data: its raw JSON.
package com.yandex.mobile.ads.common;

public class ImpressionData {
	private final String rawData;

	public ImpressionData(String rawData) {
		this.rawData = rawData;
	}

	public String getRawData() {
		return rawData;
	}
}
