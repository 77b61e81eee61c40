// Stand-in for the AppLovin SDK's settings.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkSettings {
	public AppLovinSdkSettings(Context context) {
	}
}
