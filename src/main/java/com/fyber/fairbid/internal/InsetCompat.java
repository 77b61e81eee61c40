/*
 * Reports whether a window is laid out into the short-edge display cutout, which is false on
 * releases before Android P or for a null window. It also gives a view's top and bottom system
 * window insets.
 */
package com.fyber.fairbid.internal;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * The window's display-cutout mode and the system insets of a view.
 */
public final class InsetCompat {

	private InsetCompat() {
	}

	public static boolean isLayoutInDisplayCutoutShortEdges(Window window) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && window != null
				&& window.getAttributes().layoutInDisplayCutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
	}

	public static int getTopInset(View view) {
		WindowInsets insets = view.getRootWindowInsets();
		// Root insets are null while the view is not attached, so the inset then reads as 0.
		return insets == null ? 0 : insets.getSystemWindowInsetTop();
	}

	public static int getBottomInset(View view) {
		WindowInsets insets = view.getRootWindowInsets();
		return insets == null ? 0 : insets.getSystemWindowInsetBottom();
	}
}
