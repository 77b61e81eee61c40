// Stand-in for the IronSource SDK's ad info.
package com.ironsource.mediationsdk.adunit.adapter.utility;

public class AdInfo {
	private final String instanceId;
	private final String adNetwork;
	private final String auctionId;

	public AdInfo(String instanceId) {
		this(instanceId, "ironsource", null);
	}

	public AdInfo(String instanceId, String adNetwork, String auctionId) {
		this.instanceId = instanceId;
		this.adNetwork = adNetwork;
		this.auctionId = auctionId;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public String getAdNetwork() {
		return adNetwork;
	}

	/** The stand-in discloses no revenue. */
	public Double getRevenue() {
		return null;
	}

	/**
	 * A fixed value here; IronSource's gives the ad's own encrypted CPM.
	 */
	public String getEncryptedCPM() {
		return "";
	}

	public String getAuctionId() {
		return auctionId;
	}
}
