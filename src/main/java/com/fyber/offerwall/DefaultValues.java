package com.fyber.offerwall;

import org.json.JSONObject;

/**
 * An instance's settings with their defaults: its load timeout in seconds.
 */
public final class DefaultValues {

	public static final DefaultValues DEFAULT = new DefaultValues(10);

	private final int loadTimeout;

	private DefaultValues(int loadTimeout) {
		this.loadTimeout = loadTimeout;
	}

	public static DefaultValues fromJson(JSONObject json) {
		// A missing load_timeout, or one that is not a number, falls back to the default of 10
		// seconds.
		return new DefaultValues(json.optInt("load_timeout", DEFAULT.loadTimeout));
	}

	public int getLoadTimeout() {
		return loadTimeout;
	}
}
