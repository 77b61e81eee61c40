package ad.mediation;

import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.offerwall.FallbackMode;

import java.util.List;

/**
 * A placement's ad unit: its waterfall of network instances, best first, what stands in for a
 * winner that fails to show, and its capping.
 */
public class AdUnit {

	private final int id;
	private final List<NetworkModel> networkModels;
	private final FallbackMode fallbackMode;
	private final Capping capping;
	private final int refreshInterval;
	private String auctionRequestData;
	private boolean trackFirstRequest;
	/**
	 * Settings are built from null until setSettings replaces them.
	 */
	private com.fyber.offerwall.ValueStore settings = new com.fyber.offerwall.AdUnitSettings(null);

	/** Stands for the ad unit of an event that names none. */
	public static final AdUnit UNKNOWN = new AdUnit(-1, java.util.Collections.emptyList(), FallbackMode.NONE, new Capping(null));

	public AdUnit(int id, List<NetworkModel> networkModels, FallbackMode fallbackMode, Capping capping) {
		// With no refresh interval given it is 0, so the banner does not refresh.
		this(id, networkModels, fallbackMode, capping, 0);
	}

	public AdUnit(int id, List<NetworkModel> networkModels, FallbackMode fallbackMode, Capping capping, int refreshInterval) {
		this.id = id;
		// The list is kept as given, not copied, so the caller's later changes show through.
		this.networkModels = networkModels;
		this.fallbackMode = fallbackMode;
		this.capping = capping;
		this.refreshInterval = refreshInterval;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		// UNKNOWN is found by identity: another ad unit with id -1 is named "-1", not "unknown".
		return this == UNKNOWN ? "unknown" : String.valueOf(id);
	}

	public List<NetworkModel> getNetworkModels() {
		return networkModels;
	}

	public FallbackMode getFallbackMode() {
		return fallbackMode;
	}

	public Capping getCapping() {
		return capping;
	}

	public List<Capping> getCappingRules() {
		// Always exactly one rule, the ad unit's capping, in a list that cannot be changed.
		return java.util.Collections.singletonList(capping);
	}

	/** Seconds between a banner's refreshes; 0 for none. */
	public int getRefreshInterval() {
		return refreshInterval;
	}

	/** The exchange's auction URL for this ad unit; null when it runs no auction. */
	public String getAuctionRequestData() {
		// Null until setAuctionRequestData is called.
		return auctionRequestData;
	}

	public void setAuctionRequestData(String auctionRequestData) {
		this.auctionRequestData = auctionRequestData;
	}

	/** Whether the placement's first eligible request is claimed as its fast first request. */
	public boolean getTrackFirstRequest() {
		// False until setTrackFirstRequest is called.
		return trackFirstRequest;
	}

	public void setTrackFirstRequest(boolean trackFirstRequest) {
		this.trackFirstRequest = trackFirstRequest;
	}

	public com.fyber.offerwall.ValueStore getSettings() {
		return settings;
	}

	public void setSettings(com.fyber.offerwall.ValueStore settings) {
		this.settings = settings;
	}

	public static class Capping {
		private final Boolean autoRequest;

		public Capping(Boolean autoRequest) {
			this.autoRequest = autoRequest;
		}

		/** Whether the placement requests again by itself; null leaves it to the app's setting. */
		public Boolean getAutoRequest() {
			return autoRequest;
		}

		/** The config sets no impression cap on an ad unit, so none is capped. */
		public boolean isCapped(int adUnitId, ImpressionsStore impressionsStore) {
			return false;
		}
	}
}
