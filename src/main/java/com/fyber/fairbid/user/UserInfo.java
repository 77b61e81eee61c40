package com.fyber.fairbid.user;

import android.content.Context;
import android.location.Location;
import android.preference.PreferenceManager;

import java.util.Calendar;
import java.util.Date;

/**
 * What the app tells the SDK about its user: id, gender, birth date, location and privacy
 * choices. The privacy choices are kept in shared preferences: the IAB US privacy string in the
 * default ones, the GDPR values in PRIVACY_PREFERENCES.
 */
public final class UserInfo {

	public static final String PRIVACY_PREFERENCES = "com.fyber.fairbid.privacy";
	public static final String GDPR_CONSENT_STRING = "gdpr_consent_string";
	public static final String GDPR_CONSENT = "gdpr_consent";
	public static final String IAB_US_PRIVACY_STRING = "IABUSPrivacy_String";

	/**
	 * Static and volatile: the app may set these from any thread, and readers see the latest
	 * value.
	 */
	private static volatile String userId;
	private static volatile Gender gender;
	private static volatile Date birthDate;
	private static volatile Location location;
	/**
	 * false until the app sets it.
	 */
	private static volatile boolean child;

	private UserInfo() {
	}

	public static void setUserId(String id) {
		userId = id;
	}

	/** The id as the app set it. */
	public static String getRawUserId() {
		return userId;
	}

	/** The id, null when the app set none or an empty one. */
	public static String getUserId() {
		// An empty id counts as none; getRawUserId keeps it as it was set.
		return userId == null || userId.isEmpty() ? null : userId;
	}

	public static void setGender(Gender value) {
		gender = value;
	}

	public static Gender getGender() {
		return gender;
	}

	public static void setBirthDate(Date date) {
		birthDate = date;
	}

	/** Whole years since the birth date, or null without one. */
	public static Integer getAgeFromBirthdate() {
		if (birthDate == null) {
			return null;
		}
		Calendar born = Calendar.getInstance();
		born.setTime(birthDate);
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
		// This year's birthday has not come yet, so one year less. E.g. born on day 200, today day
		// 150: 2024 − 2000 = 24 becomes 23.
		if (now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR)) {
			age--;
		}
		return age;
	}

	/** Whether the app marked its user as a child (COPPA). */
	public static void setIsChild(boolean value) {
		child = value;
	}

	public static boolean isChild() {
		return child;
	}

	public static void setLocation(Location value) {
		location = value;
	}

	public static Location getLocation() {
		return location;
	}

	public static void setIabUsPrivacyString(String value, Context context) {
		// Stored under the key the IAB US privacy standard sets for default shared preferences.
		// apply writes to disk in the background.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(IAB_US_PRIVACY_STRING, value).apply();
	}

	public static void setGdprConsentString(String value, Context context) {
		// GDPR values go to their own preferences file, not the default one where the US privacy
		// string is.
		context.getSharedPreferences(PRIVACY_PREFERENCES, Context.MODE_PRIVATE).edit().putString(GDPR_CONSENT_STRING, value).apply();
	}

	public static void setGdprConsent(boolean consent, Context context) {
		context.getSharedPreferences(PRIVACY_PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(GDPR_CONSENT, consent).apply();
	}
}
