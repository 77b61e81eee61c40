/*
 * An immutable record of one network's answer to a request, built only through the nested Builder.
 * The Builder constructor takes the fetch result, model, adapter and request id. It defaults the
 * demand source and pricing value from the model and draws a random impression id. Optional
 * setters override those defaults or add demand details. build then assigns each builder field to
 * the matching final field; the extra-data map is stored by reference.
 */
package com.fyber.fairbid.mediation;

import com.fyber.fairbid.common.lifecycle.FetchResult;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.display.NetworkModel;

import java.util.Map;
import java.util.UUID;

/**
 * A network's answer in a waterfall: its fetch result and, on a fill, the price and demand info.
 */
public class NetworkResult {

	private final FetchResult fetchResult;
	private final NetworkModel networkModel;
	private final NetworkAdapter networkAdapter;
	private final String requestId;
	/**
	 * Starts from the model's pricing value unless overridden, whereas cpm stays 0.0 unless setCpm
	 * is called.
	 */
	private final double pricingValue;
	private final double cpm;
	private final String demandSource;
	private final String impressionId;
	private final String advertiserDomain;
	private final String creativeId;
	private final String campaignId;
	/**
	 * Null unless setExtraInstanceData was called on the builder.
	 */
	private final Map<String, Object> extraInstanceData;

	/**
	 * Private, so build() is the only way to create a result.
	 */
	private NetworkResult(Builder builder) {
		fetchResult = builder.fetchResult;
		networkModel = builder.networkModel;
		networkAdapter = builder.networkAdapter;
		requestId = builder.requestId;
		pricingValue = builder.pricingValue;
		cpm = builder.cpm;
		demandSource = builder.demandSource;
		impressionId = builder.impressionId;
		advertiserDomain = builder.advertiserDomain;
		creativeId = builder.creativeId;
		campaignId = builder.campaignId;
		extraInstanceData = builder.extraInstanceData;
	}

	public FetchResult getFetchResult() {
		return fetchResult;
	}

	public NetworkModel getNetworkModel() {
		return networkModel;
	}

	public NetworkAdapter getNetworkAdapter() {
		return networkAdapter;
	}

	public String getRequestId() {
		return requestId;
	}

	public double getCpm() {
		return cpm;
	}

	public double getPricingValue() {
		return pricingValue;
	}

	public String getDemandSource() {
		return demandSource;
	}

	public String getImpressionId() {
		return impressionId;
	}

	public String getAdvertiserDomain() {
		return advertiserDomain;
	}

	public String getCreativeId() {
		return creativeId;
	}

	public String getCampaignId() {
		return campaignId;
	}

	public Map<String, Object> getExtraInstanceData() {
		return extraInstanceData;
	}

	public static class Builder {
		private final FetchResult fetchResult;
		private final NetworkModel networkModel;
		private final NetworkAdapter networkAdapter;
		private final String requestId;
		private double pricingValue;
		private double cpm;
		private String demandSource;
		/**
		 * A fresh UUID per builder, so two builders for the same request id get different
		 * impression ids unless setImpressionId is used.
		 */
		private String impressionId = UUID.randomUUID().toString();
		private String advertiserDomain;
		private String creativeId;
		private String campaignId;
		private Map<String, Object> extraInstanceData;

		public Builder(FetchResult fetchResult, NetworkModel networkModel, NetworkAdapter networkAdapter, String requestId) {
			this.fetchResult = fetchResult;
			this.networkModel = networkModel;
			this.networkAdapter = networkAdapter;
			this.requestId = requestId;
			// Dereferences networkModel, so a null model fails here. Without setDemandSource, the
			// result reports the model's name as its demand source.
			this.demandSource = networkModel.getName();
			// The constructor always runs before any setter, so setPricingValue always replaces
			// this default.
			this.pricingValue = networkModel.getPricingValue();
		}

		public Builder setCpm(double cpm) {
			this.cpm = cpm;
			return this;
		}

		public Builder setPricingValue(double pricingValue) {
			this.pricingValue = pricingValue;
			return this;
		}

		public Builder setDemandSource(String demandSource) {
			this.demandSource = demandSource;
			return this;
		}

		public Builder setImpressionId(String impressionId) {
			this.impressionId = impressionId;
			return this;
		}

		public Builder setAdvertiserDomain(String advertiserDomain) {
			this.advertiserDomain = advertiserDomain;
			return this;
		}

		public Builder setCreativeId(String creativeId) {
			this.creativeId = creativeId;
			return this;
		}

		public Builder setCampaignId(String campaignId) {
			this.campaignId = campaignId;
			return this;
		}

		public Builder setExtraInstanceData(Map<String, Object> extraInstanceData) {
			this.extraInstanceData = extraInstanceData;
			return this;
		}

		/**
		 * Can be called more than once; results built from the same builder share its impression
		 * id and extra-data map.
		 */
		public NetworkResult build() {
			return new NetworkResult(this);
		}
	}
}
