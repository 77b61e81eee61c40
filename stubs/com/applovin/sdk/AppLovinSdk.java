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
	private final AppLovinTargetingData targetingData = new AppLovinTargetingData();
	private AppLovinSdkSettings settings;
	private String mediationProvider;
	private String pluginVersion;
	private String userIdentifier;

	private AppLovinSdk() {
	}

	public static final String VERSION = "11.11.3";

	public static AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
		AppLovinSdk sdk = INSTANCES.computeIfAbsent(sdkKey, key -> new AppLovinSdk());
		sdk.settings = settings;
		return sdk;
	}

	/**
	 * The listener runs at once, inside this call, with an empty configuration; the real SDK
	 * initializes in the background and calls back later.
	 */
	public void initializeSdk(SdkInitializationListener listener) {
		listener.onSdkInitialized(new AppLovinSdkConfiguration());
	}

	public AppLovinSdkSettings getSettings() {
		return settings;
	}

	public AppLovinTargetingData getTargetingData() {
		return targetingData;
	}

	public String getMediationProvider() {
		return mediationProvider;
	}

	public String getUserIdentifier() {
		return userIdentifier;
	}

	public void setMediationProvider(String provider) {
		mediationProvider = provider;
	}

	public void setPluginVersion(String version) {
		pluginVersion = version;
	}

	public void setUserIdentifier(String id) {
		userIdentifier = id;
	}

	/** The SDK's core, whose settings hold the internal properties. */
	public Core a() {
		return new Core();
	}

	public static final class Core {
		public Properties H() {
			return new Properties();
		}
	}

	public static final class Properties {
		public <T> void a(com.applovin.impl.sdk.c.b_2<T> property, T value) {
			property.set(value);
		}
	}

	public AppLovinAdService getAdService() {
		return adService;
	}
}
