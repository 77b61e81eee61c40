package com.fyber.fairbid.sdk.ads;

/**
 * A programmatic network's ad from the auction: the markup the network renders.
 */
public class PMNAd {

	private final String markup;
	private final String pmnId;

	public PMNAd(String markup) {
		this(markup, null);
	}

	public PMNAd(String markup, String pmnId) {
		this.markup = markup;
		this.pmnId = pmnId;
	}

	/**
	 * The ad of the programmatic network the reply's "pmn" entry names (its pmn_id), among the
	 * networks that bid.
	 */
	public static PMNAd fromAuctionResponse(String markup, org.json.JSONObject pmnData, double price,
			java.util.List<com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkInfo> networks) throws org.json.JSONException {
		// Throws JSONException without pmn_id and IllegalStateException when no bidder's
		// programmatic name matches it. The first match wins; a bidder with a null programmatic
		// name never matches.
		String programmaticName = pmnData.getString("pmn_id");
		for (com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkInfo network : networks) {
			if (programmaticName.equals(network.getProgrammaticName())) {
				// The ad's pmnId holds the bidder's network name, not the pmn_id.
				return new PMNAd(markup, network.getNetworkName());
			}
		}
		throw new IllegalStateException("No programmatic network " + programmaticName + " bid in this auction");
	}

	/** The network that loads the ad. */
	public String getPmnId() {
		return pmnId;
	}

	public String getMarkup() {
		return markup;
	}

	@Override
	public String toString() {
		// Only the length, so markup never reaches logs; 0 for null markup.
		return "PMNAd{markup length " + (markup == null ? 0 : markup.length()) + "}";
	}
}
