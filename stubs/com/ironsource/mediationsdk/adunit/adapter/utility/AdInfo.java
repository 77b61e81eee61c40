// Stand-in for the IronSource SDK's ad info.
package com.ironsource.mediationsdk.adunit.adapter.utility;

public class AdInfo {
	private final String instanceId;

	public AdInfo(String instanceId) {
		this.instanceId = instanceId;
	}

	public String getInstanceId() {
		return instanceId;
	}
}
