package com.fyber.fairbid.ads;

import java.util.HashMap;
import java.util.Map;

/**
 * Options of one show: custom parameters passed to the ad.
 */
public class ShowOptions {

	private final Map<String, String> customParameters = new HashMap<>();

	public Map<String, String> getCustomParameters() {
		// The live map, not a copy: callers add parameters to it directly.
		return customParameters;
	}
}
