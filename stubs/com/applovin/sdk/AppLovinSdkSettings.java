// Stand-in for the AppLovin SDK's settings.
package com.applovin.sdk;

import android.content.Context;

import java.util.Collections;
import java.util.List;

public class AppLovinSdkSettings {
	private boolean muted;
	private boolean verboseLogging;
	private boolean creativeDebuggerEnabled = true;
	private List<String> initializationAdUnitIds = Collections.emptyList();

	public AppLovinSdkSettings(Context context) {
	}

	public boolean isMuted() {
		return muted;
	}

	public void setMuted(boolean muted) {
		this.muted = muted;
	}

	public boolean isVerboseLogging() {
		return verboseLogging;
	}

	public void setVerboseLogging(boolean verboseLogging) {
		this.verboseLogging = verboseLogging;
	}

	public boolean isCreativeDebuggerEnabled() {
		return creativeDebuggerEnabled;
	}

	public void setCreativeDebuggerEnabled(boolean enabled) {
		creativeDebuggerEnabled = enabled;
	}

	public List<String> getInitializationAdUnitIds() {
		return initializationAdUnitIds;
	}

	public void setInitializationAdUnitIds(List<String> ids) {
		initializationAdUnitIds = ids;
	}
}
