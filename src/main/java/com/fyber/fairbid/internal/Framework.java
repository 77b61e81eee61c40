package com.fyber.fairbid.internal;

/**
 * The framework a plugin runs the SDK under ("native" or unset for a plain app), set by the plugin.
 */
public final class Framework {
	public static volatile String framework;
	public static volatile String frameworkVersion;
	public static volatile String pluginVersion;

	private Framework() {
	}
}
