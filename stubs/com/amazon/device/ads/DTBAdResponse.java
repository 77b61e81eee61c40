// Stands in for the Amazon Publisher Services (DTB) SDK: a slot's bid.
package com.amazon.device.ads;

public class DTBAdResponse {
	private final String pricePoint;
	private final String bidInfo;

	DTBAdResponse(String pricePoint, String bidInfo) {
		this.pricePoint = pricePoint;
		this.bidInfo = bidInfo;
	}

	/** The bid's encoded price point. */
	public String getPricePoint() {
		return pricePoint;
	}

	/** What the ad is fetched with. */
	public String getBidInfo() {
		return bidInfo;
	}
}
