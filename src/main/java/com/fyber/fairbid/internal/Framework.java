package com.fyber.fairbid.internal;

/**
 * The app framework the SDK runs under (a plugin sets it, e.g. "unity3d"); "native" otherwise.
 */
public final class Framework {

	public static volatile String framework = "native";

	private Framework() {
	}
}
