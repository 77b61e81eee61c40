// Stand-in for the IronSource SDK's utilities: its version.
package com.ironsource.mediationsdk.utils;

public final class IronSourceUtils {
	private IronSourceUtils() {
	}

	public static String getSDKVersion() {
		// Always this fixed string here, whereas the IronSource SDK reports the version actually
		// linked.
		return "7.5.0";
	}
}
