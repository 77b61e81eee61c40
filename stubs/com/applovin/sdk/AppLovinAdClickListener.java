// Stand-in for the AppLovin SDK's click listener.
package com.applovin.sdk;

public interface AppLovinAdClickListener {
	void adClicked(AppLovinAd ad);
}
