package com.fyber.fairbid.internal;

import android.app.Activity;
import android.content.Context;

/**
 * Tells the SDK which activity of the app is in the foreground.
 */
public interface ActivityProvider {

	Activity getForegroundActivity();

	Context getApplicationContext();
}
