// Stand-in for the IronSource SDK's holder of the current activity.
package com.ironsource.environment;

import android.app.Activity;

public final class ContextProvider {
	private static final ContextProvider INSTANCE = new ContextProvider();

	private Activity activity;

	public static ContextProvider getInstance() {
		return INSTANCE;
	}

	public void updateActivity(Activity activity) {
		this.activity = activity;
	}
}
