package com.fyber;

/**
 * Versions of the build tools a plugin integrates the SDK with; null in a plain build.
 */
public final class SdkInfo {
	/**
	 * Volatile, so a value written by a plugin is seen on every thread.
	 */
	public static volatile String sdkPluginVersion;
	public static volatile String agpVersion;

	private SdkInfo() {
	}

	public static String getSdkPluginVersion() {
		return sdkPluginVersion;
	}

	public static String getAgpVersion() {
		return agpVersion;
	}
}
