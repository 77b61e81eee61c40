package com.fyber.fairbid.mediation.display;

import com.fyber.fairbid.internal.Constants;
import com.fyber.offerwall.DefaultValues;

import java.util.List;
import java.util.Map;

/**
 * One line of a waterfall: a network's instance for an ad type, with its price and settings.
 */
public class NetworkModel {

	private final String name;
	private final int networkId;
	private final Constants.AdType adType;
	private final int instanceType;
	private final int adUnitId;
	private final String instanceId;
	/**
	 * Kept by reference, not copied.
	 */
	private final Map<String, Object> instanceData;
	private final double pricingValue;
	private final double minPrice;
	private final double maxPrice;
	private final DefaultValues defaultValues;
	private final int variantId;
	/**
	 * The only mutable field; it is set after construction.
	 */
	private int waterfallPosition;

	/**
	 * The list and the first of the other numbers the callers give are not kept.
	 */
	public NetworkModel(String name, int networkId, Constants.AdType adType, int instanceType, int adUnitId, String instanceId,
			List<Object> unusedList, Map<String, Object> instanceData, double unused1, double pricingValue, double minPrice,
			double maxPrice, DefaultValues defaultValues, int variantId) {
		this.name = name;
		this.networkId = networkId;
		this.adType = adType;
		this.instanceType = instanceType;
		this.adUnitId = adUnitId;
		this.instanceId = instanceId;
		this.instanceData = instanceData;
		this.pricingValue = pricingValue;
		this.minPrice = minPrice;
		this.maxPrice = maxPrice;
		this.defaultValues = defaultValues;
		this.variantId = variantId;
	}

	public String getName() {
		return name;
	}

	public int getNetworkId() {
		return networkId;
	}

	public Constants.AdType getAdType() {
		return adType;
	}

	/** 0 waterfall (traditional), 1 predicted, 2 programmatic, 3 marketplace. */
	public int getInstanceType() {
		return instanceType;
	}

	public int getAdUnitId() {
		return adUnitId;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public Map<String, Object> getInstanceData() {
		return instanceData;
	}

	/** The config gives one price per instance: its cpm is its pricing value. */
	public double getCpm() {
		return pricingValue;
	}

	/** The instance's settings (its instance data). */
	public com.fyber.offerwall.ValueStore getConfiguration() {
		// Built anew on each call from the instance data's entries.
		return new com.fyber.offerwall.AdUnitSettings(new org.json.JSONObject(instanceData));
	}

	/** The config sets no impression cap on an instance, so none is capped. */
	public boolean isCapped(ad.mediation.ImpressionsStore impressionsStore) {
		return false;
	}

	public double getPricingValue() {
		return pricingValue;
	}

	/** Seconds. */
	public int getLoadTimeout() {
		return defaultValues.getLoadTimeout();
	}

	/** The model's place in its ad unit's waterfall (1 first; 0 when it has none). */
	public int getWaterfallPosition() {
		return waterfallPosition;
	}

	public void setWaterfallPosition(int waterfallPosition) {
		this.waterfallPosition = waterfallPosition;
	}

	public int getVariantId() {
		return variantId;
	}

	public double getMinPrice() {
		return minPrice;
	}

	public double getMaxPrice() {
		return maxPrice;
	}

	/** Bid through the exchange's auction (instance type 2) rather than fetched in the waterfall. */
	public boolean isProgrammatic() {
		// Only type 2 counts; predicted and marketplace instances are not programmatic.
		return instanceType == 2;
	}

	/** Not fetched until the auction picks it: a programmatic instance waits for its auction. */
	public boolean isIdle() {
		// Same answer as isProgrammatic: every programmatic instance is idle and no other is.
		return isProgrammatic();
	}

	@Override
	public String toString() {
		// Price and ad unit are left out.
		return "NetworkModel{" + name + ", " + instanceId + ", " + adType + "}";
	}
}
