/*
 * Keeps the application context and a weak reference to the foreground activity. setActivity
 * registers this object and the foreground pause signal for the Application's lifecycle callbacks
 * the first time it sees a given application context. After that, each resumed activity becomes
 * the foreground one and listeners are told, and destroying the tracked activity clears it.
 * addActivityInterceptor and unregisterLifecycleCallbacks depend on setActivity having run first,
 * because they use the stored context as the Application.
 */
package com.fyber.fairbid.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import ad.mediation.AppPauseSignal;
import com.fyber.fairbid.common.concurrency.PauseSignal;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the application context and follows the app's activities to know the resumed one.
 */
public class ContextReference implements ActivityProvider, Application.ActivityLifecycleCallbacks {

	private volatile Context applicationContext;
	/**
	 * Held weakly so a finished activity is not kept alive; get() can return null even without a
	 * destroy callback.
	 */
	private volatile WeakReference<Activity> foregroundActivity = new WeakReference<>(null);
	/**
	 * Copy-on-write lets listeners be added or removed while onActivityResumed is iterating over
	 * them.
	 */
	private final List<ActivityChangeListener> changeListeners = new CopyOnWriteArrayList<>();
	private final AppPauseSignal foregroundState = new AppPauseSignal(500, "Foreground signal");

	/** Takes the application from the activity, follows its activities and takes it as the foreground one. */
	public void setActivity(Activity activity) {
		// Registering only when the application context changes avoids duplicate callbacks; a
		// second activity of the same app just becomes the foreground one.
		if (applicationContext != activity.getApplicationContext()) {
			applicationContext = activity.getApplicationContext();
			activity.getApplication().registerActivityLifecycleCallbacks(this);
			activity.getApplication().registerActivityLifecycleCallbacks(foregroundState);
		}
		foregroundActivity = new WeakReference<>(activity);
	}

	@Override
	public Activity getForegroundActivity() {
		return foregroundActivity.get();
	}

	@Override
	public void addActivityChangeListener(ActivityChangeListener listener) {
		changeListeners.add(listener);
	}

	public void removeActivityChangeListener(ActivityChangeListener listener) {
		changeListeners.remove(listener);
	}

	@Override
	public Context getApplicationContext() {
		return applicationContext;
	}

	@Override
	public PauseSignal getForegroundState() {
		return foregroundState;
	}

	@Override
	public void onActivityResumed(Activity activity) {
		// Listeners are called on the lifecycle callback's thread, in the order they were added.
		foregroundActivity = new WeakReference<>(activity);
		for (ActivityChangeListener listener : changeListeners) {
			listener.onActivityChanged(this, activity);
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		// Only the tracked activity clears the reference; destroying any other activity leaves it
		// unchanged.
		if (foregroundActivity.get() == activity) {
			foregroundActivity = new WeakReference<>(null);
		}
	}

	/**
	 * The context is null until setActivity runs, and the cast assumes the stored application
	 * context is the Application object.
	 */
	@Override
	public void addActivityInterceptor(Application.ActivityLifecycleCallbacks callbacks) {
		((Application) applicationContext).registerActivityLifecycleCallbacks(callbacks);
	}

	@Override
	public void unregisterLifecycleCallbacks(Application.ActivityLifecycleCallbacks callbacks) {
		((Application) applicationContext).unregisterActivityLifecycleCallbacks(callbacks);
	}
}
