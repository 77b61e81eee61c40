// Stand-in for the Dorlebex SDK's interstitial listeners.
package com.dorlebex.sdk.api.ui_views.interstitial;

public class BaseInterstitial {

	public interface IOnInterstitialEventListener {
		void onReady();

		void onLoadFailed();

		void onNoOffers();

		void onOpened();

		void onClosed();
	}

	public interface IOnInterstitialRewardedEventListener {
		void onRewardedStarted();

		void onRewardReceived();
	}
}
