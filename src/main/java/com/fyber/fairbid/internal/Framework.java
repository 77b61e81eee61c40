package com.fyber.fairbid.internal;

/**
 * The app framework the SDK runs under (a plugin sets it, e.g. "unity3d", with its versions); "native" otherwise.
 */
public final class Framework {

	public static volatile String framework = "native";
	/**
	 * Stays null unless a plugin sets it.
	 */
	public static volatile String frameworkVersion;
	public static volatile String pluginVersion;

	private Framework() {
	}
}
