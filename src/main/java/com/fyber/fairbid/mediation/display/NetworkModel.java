package com.fyber.fairbid.mediation.display;

import com.fyber.fairbid.internal.Constants;

import java.util.Map;

/**
 * One line of a waterfall: a network's instance for an ad type, with its price and load timeout.
 */
public class NetworkModel {

	private final String name;
	private final String instanceId;
	private final Constants.AdType adType;
	private final int instanceType;
	private final Map<String, Object> instanceData;
	private final double pricingValue;
	private final int loadTimeout;
	private final int variantId;

	public NetworkModel(String name, String instanceId, Constants.AdType adType, int instanceType,
			Map<String, Object> instanceData, double pricingValue, int loadTimeout, int variantId) {
		this.variantId = variantId;
		this.name = name;
		this.instanceId = instanceId;
		this.adType = adType;
		this.instanceType = instanceType;
		this.instanceData = instanceData;
		this.pricingValue = pricingValue;
		this.loadTimeout = loadTimeout;
	}

	public String getName() {
		return name;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public Constants.AdType getAdType() {
		return adType;
	}

	/** 0 waterfall (traditional), 1 predicted, 2 programmatic, 3 marketplace. */
	public int getInstanceType() {
		return instanceType;
	}

	public Map<String, Object> getInstanceData() {
		return instanceData;
	}

	public double getPricingValue() {
		return pricingValue;
	}

	/** Seconds. */
	public int getLoadTimeout() {
		return loadTimeout;
	}

	public int getVariantId() {
		return variantId;
	}

	@Override
	public String toString() {
		return "NetworkModel{" + name + ", " + instanceId + ", " + adType + "}";
	}
}
