// Stand-in for the Dorlebex SDK's device facts (density, dpi, screen size, orientation).
package com.dorlebex.sdk.api.general.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class FrameworkInfo {
	private FrameworkInfo() {
	}

	public static float convertDpToPixels(float dp) {
		return dp * Resources.getSystem().getDisplayMetrics().density;
	}

	public static float getScreenDpi(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi;
	}

	public static double getScreenSizeInInches(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return Math.hypot(metrics.widthPixels / metrics.xdpi, metrics.heightPixels / metrics.ydpi);
	}

	public static int getScreenOrientation(Activity activity) {
		return activity.getResources().getConfiguration().orientation;
	}

	public static boolean isTablet(Context context) {
		return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
	}
}
