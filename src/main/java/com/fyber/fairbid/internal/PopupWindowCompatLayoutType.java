/*
 * Sets a popup window's window layout type, and does nothing for a null popup.
 */
package com.fyber.fairbid.internal;

import android.widget.PopupWindow;

public final class PopupWindowCompatLayoutType {

	private PopupWindowCompatLayoutType() {
	}

	public static void setWindowLayoutType(PopupWindow popupWindow, int layoutType) {
		if (popupWindow != null) {
			popupWindow.setWindowLayoutType(layoutType);
		}
	}
}
