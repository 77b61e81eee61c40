// Stand-in for the AppLovin SDK's privacy settings: keeps the flags it is given.
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinPrivacySettings {
	private static volatile Boolean hasUserConsent;
	private static volatile Boolean doNotSell;
	private static volatile Boolean ageRestrictedUser;

	private AppLovinPrivacySettings() {
	}

	public static void setHasUserConsent(boolean consent, Context context) {
		hasUserConsent = consent;
	}

	public static void setDoNotSell(boolean value, Context context) {
		doNotSell = value;
	}

	public static void setIsAgeRestrictedUser(boolean value, Context context) {
		ageRestrictedUser = value;
	}
}
