// Stands in for the HyBid (Verve) SDK: its start with the app token.
package net.pubnative.lite.sdk;

import android.app.Application;

public final class HyBid {
	private static String appToken;

	private HyBid() {
	}

	/**
	 * The application argument is ignored in this stub.
	 */
	public static void initialize(String token, Application application) {
		appToken = token;
	}

	public static boolean isInitialized() {
		return appToken != null;
	}
}
