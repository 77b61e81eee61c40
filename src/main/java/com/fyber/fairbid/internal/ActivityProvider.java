package com.fyber.fairbid.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.fyber.fairbid.common.concurrency.PauseSignal;

/**
 * Tells the SDK which activity of the app is in the foreground.
 */
public interface ActivityProvider {

	/**
	 * Told of each activity that comes to the foreground, with the provider that saw it.
	 */
	interface ActivityChangeListener {
		void onActivityChanged(ActivityProvider activityProvider, Activity activity);
	}

	/** The callbacks hear of the lifecycle of each of the app's activities until unregistered. */
	void addActivityInterceptor(Application.ActivityLifecycleCallbacks callbacks);

	/**
	 * Undoes addActivityInterceptor.
	 */
	void unregisterLifecycleCallbacks(Application.ActivityLifecycleCallbacks callbacks);

	/**
	 * May be null: before any activity is known, or after the foreground one was destroyed or
	 * collected.
	 */
	Activity getForegroundActivity();

	/** The listener hears of each activity that comes to the foreground. */
	void addActivityChangeListener(ActivityChangeListener listener);

	/**
	 * Null until an activity has been given.
	 */
	Context getApplicationContext();

	/** Paused while none of the app's activities is in the foreground. */
	PauseSignal getForegroundState();
}
