// Stand-in for the AppLovin SDK: one instance per SDK key, initialized at once, with its ad service.
package com.applovin.sdk;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AppLovinSdk {

	public interface SdkInitializationListener {
		void onSdkInitialized(AppLovinSdkConfiguration configuration);
	}

	private static final Map<String, AppLovinSdk> INSTANCES = new ConcurrentHashMap<>();

	private final AppLovinAdService adService = new AppLovinAdService();

	private AppLovinSdk() {
	}

	public static final String VERSION = "11.11.3";

	public static AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
		return INSTANCES.computeIfAbsent(sdkKey, key -> new AppLovinSdk());
	}

	public void initializeSdk(SdkInitializationListener listener) {
		listener.onSdkInitialized(new AppLovinSdkConfiguration());
	}

	public AppLovinAdService getAdService() {
		return adService;
	}
}
