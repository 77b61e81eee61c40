// Stand-in for the Vungle SDK's build config: its version.
package com.vungle.warren;

public final class BuildConfig {
	public static final String VERSION_NAME = "6.12.1";

	private BuildConfig() {
	}
}
