// Stands in for the exchange's marketplace ad SDK, as the mediation SDK reaches it through its bridge.
package marketplace;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

/**
 * Gives the device's auction parameters, and loads a bid's ad from the auction reply (its
 * "ad.markup") at once on the main thread; a reply without markup fails to parse. A shown rewarded
 * ad makes its impression, is clicked after 500 ms, rewards (a rewarded ad) and closes after 1 s.
 */
public class MarketplaceBridge {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public MarketplaceBridge(Context context) {
		this.context = context;
	}

	public String getUserAgent() {
		return "Marketplace/1.0 (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
	}

	public AuctionParameters getAuctionParameters(String placementId) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new AuctionParameters(context.getPackageName(), metrics.widthPixels, metrics.heightPixels,
				Locale.getDefault().getLanguage(), Build.MODEL);
	}

	public void loadRewardedAd(String placementId, JSONObject auctionResponseBody, Map<String, String> headers, AdLoadListener listener) {
		load(auctionResponseBody, listener, new MarketplaceRewardedAd(handler));
	}

	public void loadInterstitial(String placementId, JSONObject auctionResponseBody, Map<String, String> headers, AdLoadListener listener) {
		load(auctionResponseBody, listener, new MarketplaceInterstitialAd(handler));
	}

	public void loadBanner(String placementId, JSONObject auctionResponseBody, Map<String, String> headers, BannerLoadCallback listener) {
		load(auctionResponseBody, listener, new BannerAd(handler));
	}

	private void load(JSONObject auctionResponseBody, AdLoadListener listener, AdEvent ad) {
		JSONObject content = auctionResponseBody.optJSONObject("ad");
		String markup = content == null ? "" : content.optString("markup");
		handler.post(() -> {
			if (markup.isEmpty()) {
				listener.onAdLoadFailed(AdLoadError.FAILED_TO_PARSE_AD_CONTENT);
			} else {
				listener.onAdLoaded(ad);
			}
		});
	}

	/** The device and app as the auction describes them. */
	public static class AuctionParameters {
		public final String bundleId;
		public final int width;
		public final int height;
		public final String language;
		public final String deviceModel;
		public final boolean doNotTrack = false;
		public final java.util.List<Integer> supportedApis = Arrays.asList(3, 5, 7);
		public final java.util.List<Integer> supportedProtocols = Arrays.asList(2, 3, 5, 6);
		public final java.util.List<String> supportedMimes = Arrays.asList("video/mp4", "text/html");
		public final java.util.List<String> inputLanguages;
		public final String mobileCountryCode = null;
		public final String mobileNetworkCode = null;
		public final String network = "wifi";
		public final String latitudeLongitude = null;
		// No location fix on this host.
		public final int verticalAccuracy = 0;
		public final int horizontalAccuracy = 0;
		public final long timeAccuracy = 0;
		public final String carrier = null;
		public final int supportedTypesBitwise = 0b1111;
		public final String appVersion = "1.0";
		public final JSONObject marketplaceEntry = new JSONObject();

		AuctionParameters(String bundleId, int width, int height, String language, String deviceModel) {
			this.bundleId = bundleId;
			this.width = width;
			this.height = height;
			this.language = language;
			this.deviceModel = deviceModel;
			this.inputLanguages = Arrays.asList(language);
		}
	}
}
