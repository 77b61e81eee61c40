// Stand-in for the Dorlebex SDK's screen helper.
package com.dorlebex.sdk.api.general.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

public final class Utils {
	private Utils() {
	}

	/** The screen size in pixels. */
	public static Point getScreenSize(Context context, boolean real) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new Point(metrics.widthPixels, metrics.heightPixels);
	}
}
