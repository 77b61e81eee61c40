/*
 * Carries everything one network fetch needs: the network, ad type and instance id, whether the
 * device has a large screen, and optionally a programmatic ad, an exchange bid, the placement and
 * banner options. A Builder receives the network name, ad type and screen helper up front, and
 * chained setters supply the rest. build() hands the builder to the constructor, which copies each
 * value into a final field and works out the tablet flag once. isPmnLoad separates programmatic
 * loads from waterfall instance loads by whether a programmatic ad was set.
 */
package com.fyber.fairbid.common.lifecycle;

import com.fyber.fairbid.sdk.ads.PMNAd;

import com.fyber.fairbid.internal.Constants;

import ad.mediation.ScreenUtils;

/**
 * What to fetch from a network: its instance for an ad type.
 */
public class FetchOptions {

	private final String networkName;
	private final Constants.AdType adType;
	private final String networkInstanceId;
	private final boolean tablet;
	private final PMNAd pmnAd;
	private final core.MarketplaceAuctionResponse bid;
	private final com.fyber.fairbid.sdk.placements.Placement placement;
	private final com.fyber.fairbid.ads.banner.internal.InternalBannerOptions internalBannerOptions;

	/**
	 * Values are read from the builder at this moment, so setter calls made on the builder
	 * afterwards do not change the built options.
	 */
	public FetchOptions(Builder builder) {
		networkName = builder.networkName;
		adType = builder.adType;
		networkInstanceId = builder.networkInstanceId;
		// A builder made with a null screen helper always yields false, so the fetch is treated as
		// a non-tablet one.
		tablet = builder.screenUtils != null && builder.screenUtils.isLargeScreen();
		pmnAd = builder.pmnAd;
		bid = builder.bid;
		placement = builder.placement;
		internalBannerOptions = builder.bannerOptions;
	}

	public com.fyber.fairbid.sdk.placements.Placement getPlacement() {
		return placement;
	}

	public com.fyber.fairbid.ads.banner.internal.InternalBannerOptions getInternalBannerOptions() {
		return internalBannerOptions;
	}

	public static Builder builder(String networkName, Constants.AdType adType, ScreenUtils screenUtils) {
		return new Builder(networkName, adType, screenUtils);
	}

	public String getNetworkName() {
		return networkName;
	}

	public Constants.AdType getAdType() {
		return adType;
	}

	public String getNetworkInstanceId() {
		return networkInstanceId;
	}

	/** The auction's programmatic ad to load, or null for a waterfall instance. */
	public PMNAd getPmnAd() {
		return pmnAd;
	}

	/** The exchange's winning bid, for the marketplace to load. */
	public core.MarketplaceAuctionResponse getBid() {
		return bid;
	}

	/**
	 * True only when setPMNAd was given a non-null ad; setting a bid alone leaves this false.
	 */
	public boolean isPmnLoad() {
		return pmnAd != null;
	}

	public boolean isTablet() {
		return tablet;
	}

	@Override
	public String toString() {
		// Prints only the network, ad type and instance id; the ad type prints in lower case, e.g.
		// "FetchOptions{net, rewarded, 42}".
		return "FetchOptions{" + networkName + ", " + adType + ", " + networkInstanceId + "}";
	}

	public static class Builder {
		private final String networkName;
		private final Constants.AdType adType;
		private final ScreenUtils screenUtils;
		/**
		 * Starts as an empty string rather than null, so an instance id that was never set still
		 * reads as a non-null value.
		 */
		private String networkInstanceId = "";
		private PMNAd pmnAd;
		private core.MarketplaceAuctionResponse bid;
		private com.fyber.fairbid.sdk.placements.Placement placement;
		private com.fyber.fairbid.ads.banner.internal.InternalBannerOptions bannerOptions;

		public Builder(String networkName, Constants.AdType adType, ScreenUtils screenUtils) {
			this.networkName = networkName;
			this.adType = adType;
			this.screenUtils = screenUtils;
		}

		public Builder setNetworkInstanceId(String networkInstanceId) {
			this.networkInstanceId = networkInstanceId;
			return this;
		}

		public Builder setBid(core.MarketplaceAuctionResponse bid) {
			this.bid = bid;
			return this;
		}

		/** Full-screen ads from the auction start muted; the networks here take no mute setting. */
		public Builder setMuted(boolean muted) {
			return this;
		}

		public Builder setPlacement(com.fyber.fairbid.sdk.placements.Placement placement) {
			this.placement = placement;
			return this;
		}

		public Builder setBannerOptions(com.fyber.fairbid.ads.banner.internal.InternalBannerOptions bannerOptions) {
			this.bannerOptions = bannerOptions;
			return this;
		}

		/** The networks here take neither the request id nor the hybrid flag. */
		public Builder setRequestId(String requestId) {
			return this;
		}

		public Builder setIsHybridSetup(boolean hybridSetup) {
			return this;
		}

		public Builder setPMNAd(PMNAd pmnAd) {
			this.pmnAd = pmnAd;
			return this;
		}

		/**
		 * Lets a caller read the instance id already set before calling build().
		 */
		public String getNetworkInstanceId() {
			return networkInstanceId;
		}

		public FetchOptions build() {
			return new FetchOptions(this);
		}
	}
}
