package com.fyber.fairbid.ads;

import android.app.Activity;

import com.fyber.fairbid.ads.offerwall.OfferWallError;
import com.fyber.fairbid.ads.offerwall.OfferWallListener;
import com.fyber.fairbid.ads.offerwall.ShowOptions;
import com.fyber.fairbid.ads.offerwall.VirtualCurrencyListener;
import com.fyber.fairbid.ads.offerwall.VirtualCurrencyRequestOptions;
import com.fyber.fairbid.internal.ServiceLocator;
import com.fyber.fairbid.sdk.R;
import com.fyber.offerwall.Offerwall;

import java.util.concurrent.atomic.AtomicReference;

import ad.mediation.LazyOfferwallProvider;
import ad.mediation.SdkContext;
import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * The offer wall: start(activity, appId, userId, securityToken), then show(placementId) and
 * requestCurrency(options); the listeners hear the outcome.
 */
public final class OfferWall {

	/** Setting that names the offer wall server's URL; the resource string fairbid_offerwall_url otherwise. */
	public static final String SERVER_URL_PROPERTY = "fairbid.offerwall.url";

	/**
	 * The Offerwall gets these references, so listeners set before or after start both reach it.
	 */
	private static final AtomicReference<OfferWallListener> listener = new AtomicReference<>();
	private static final AtomicReference<VirtualCurrencyListener> vcsListener = new AtomicReference<>();

	private OfferWall() {
	}

	/** The security token signs the server's virtual currency answers; without one no currency can be asked for. */
	public static void start(Activity activity, String appId, String userId, String securityToken) {
		ServiceLocator locator = ServiceLocator.INSTANCE;
		locator.getContextReference().setActivity(activity);
		// The system property, when set, wins over the resource URL.
		String serverUrl = System.getProperty(SERVER_URL_PROPERTY, activity.getString(R.string.fairbid_offerwall_url));
		// Set before it is made, so the start event's user id (read on another thread) waits for it.
		Lazy<Offerwall> offerwall = LazyKt.lazy(() -> new Offerwall(appId, userId, securityToken, serverUrl,
				new SdkContext(locator.getContextReference()), listener, vcsListener));
		locator.setOfferwall(offerwall);
		// Builds the Offerwall right away on the calling thread.
		offerwall.getValue();
	}

	public static boolean isStarted() {
		// Started means the registered lazy yields a non-null Offerwall.
		return ServiceLocator.INSTANCE.getOfferwall().getValue() != null;
	}

	public static String getUserId() {
		return isStarted() ? offerwall().getUserId() : null;
	}

	public static void setOfferWallListener(OfferWallListener offerWallListener) {
		listener.set(offerWallListener);
	}

	public static void setVirtualCurrencyListener(VirtualCurrencyListener virtualCurrencyListener) {
		vcsListener.set(virtualCurrencyListener);
	}

	public static void show(String placementId) {
		show(new ShowOptions(), placementId);
	}

	public static void show(ShowOptions showOptions, String placementId) {
		if (isStarted()) {
			offerwall().show(showOptions, placementId);
		} else if (listener.get() != null) {
			// Before start, a set listener hears SDK_NOT_STARTED; with none the call is dropped
			// silently.
			listener.get().onShowError(placementId, OfferWallError.SDK_NOT_STARTED);
		}
	}

	public static void requestCurrency(VirtualCurrencyRequestOptions options) {
		if (isStarted()) {
			// Before start the request is dropped without telling any listener.
			offerwall().requestCurrency(options);
		}
	}

	private static Offerwall offerwall() {
		// A new provider on each call reads the Offerwall from the ServiceLocator.
		return new LazyOfferwallProvider(ServiceLocator.INSTANCE).invoke();
	}
}
