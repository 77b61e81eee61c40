// Stands in for the HyprMX SDK: its start callback.
package com.hyprmx.android.sdk.core;

public interface HyprMXIf {
	interface HyprMXInitializationListener {
		void initializationComplete();

		void initializationFailed();
	}
}
