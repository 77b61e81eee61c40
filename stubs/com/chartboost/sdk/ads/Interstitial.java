// Stand-in for the Chartboost SDK's interstitial.
package com.chartboost.sdk.ads;

import com.chartboost.sdk.Mediation;
import com.chartboost.sdk.callbacks.InterstitialCallback;

public class Interstitial extends Ad {
	public Interstitial(String location, InterstitialCallback callback) {
		super(location, callback);
	}

	public Interstitial(String location, InterstitialCallback callback, Mediation mediation) {
		super(location, callback);
	}
}
