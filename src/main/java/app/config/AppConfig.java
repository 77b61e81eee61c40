package app.config;

import android.content.Context;

/**
 * The type App config.
 */
public class AppConfig {
    /**
     * Process-wide static values; every field and setter here is shared by all callers without
     * synchronization.
     */
    public static String extraAlpha = "";
    public static String extraBravo = "";
    public static String extraCharlie = "";
    public static String extraDelta = "";
    public static String extraEcho = "";
    public static String extraFoxtrot = "";
    public static String extraLima = "";
    /**
     * Fields declared without an initializer start as null, unlike those set to an empty string,
     * so readers must handle both.
     */
    public static String extraRomeo;
    public static String extraSierra;
    public static String extraTango;
    public static String extraVictor = "";
    public static String extraWhiskey = "";
    public static String extraXray;
    public static String extraYankee;
    public static String extraZulu;

    public static String optionAlpha;
    public static String optionBravo;
    public static String optionCharlie;
    public static String optionDelta;
    public static String optionEcho;
    public static String optionFoxtrot = "";
    public static String optionGolf;
    public static String optionHotel;
    public static String optionIndia;
    public static String optionJuliett;
    public static String optionKilo;
    public static String optionLima;
    public static String optionMike;
    public static String optionNovember;
    public static String optionOscar = "";
    public static String optionPapa;
    public static String optionQuebec;
    public static String optionRomeo;
    public static String optionSierra;
    public static String optionTango;
    public static String optionUniform;
    public static String optionVictor;
    public static String optionWhiskey;
    public static String optionXray;
    public static String optionYankee;
    public static String optionZulu;

    public static String entryAlpha;
    public static String entryCharlie;
    public static String entryDelta;
    public static String entryEcho = "";
    public static String entryFoxtrot = "";
    public static String entryGolf;
    public static String entryHotel;
    public static String entryIndia;
    public static String entryJuliett;
    public static String entryKilo;
    public static String entryLima;
    public static String entryMike;
    public static String entryNovember;
    public static String entryOscar;
    public static String entryPapa;
    public static String entryQuebec;
    public static String entryRomeo;
    public static String entrySierra;
    public static String entryTango;
    public static String entryUniform;
    public static String entryVictor;
    public static String entryWhiskey = "";
    public static String entryXray = "";
    public static String entryYankee;
    public static String entryZulu;

    public static String settingAlpha;
    public static String settingBravo;
    public static String settingCharlie;
    public static String settingDelta;
    public static String settingEcho;
    public static String settingFoxtrot;
    public static String settingGolf = "";
    public static String settingHotel = "";
    public static String settingIndia;
    public static String settingJuliett;
    public static String settingKilo = "";
    public static String settingLima;
    public static String settingMike = "";
    public static String settingNovember;
    public static String settingOscar;
    public static String settingPapa = "";
    public static String settingQuebec = "";

    /**
     * Server config, loaded by LogoActivity.
     */
    public static String casAdModes = "";
    public static String adColonyAppId = "false";
    public static String adColonyZoneId = "";
    public static String inMobiAccountId = "false";
    public static String inMobiPlacementId = "";
    public static String ixtarelEnabled = "";
    public static String adImage1 = "";
    public static String adImage2 = "";
    public static String adImage3 = "";
    public static String adImage4 = "";
    public static String adImage5 = "";
    public static String notices = "";
    public static String linkNotices = "";
    public static String privacyPolicyUrl = "";
    public static String waitMessage = "";
    public static String useVolley;
    public static String forceHttps;
    public static String pseudoId = "";

    // The following accept a value and ignore it.
    public static void discardAlpha(String v) {}

    public static void discardBravo(String v) {}

    public static void discardCharlie(String v) {}

    public static void discardNovember(String v) {}

    public static void discardSierra(String v) {}

    public static void discardYankee(String v) {}

    private static String appName = "";

    /**
     * Load app name
     *
     * @param context the context
     */
    public static void loadAppName(Context context) {
        // Replaces any value set earlier through setAppName.
        appName = context.getString(2131886441);
    }

    /**
     * Sets app name.
     *
     * @param appName the app name
     */
    public static void setAppName(String appName) {
        AppConfig.appName = appName;
    }

    /**
     * Kept as a string, so callers compare text rather than a boolean; it starts as "true".
     */
    private static String enabledFlag = "true";

    /**
     * Sets enabled flag.
     *
     * @param enabledFlag the enabled flag
     */
    public static void setEnabledFlag(String enabledFlag) {
        AppConfig.enabledFlag = enabledFlag;
    }

    /**
     * Null until setSecretKey runs, so getSecretKey returns null before then.
     */
    private static String secretKey;

    /**
     * Sets secret key.
     *
     * @param secretKey the secret key
     */
    public static void setSecretKey(String secretKey) {
        AppConfig.secretKey = secretKey;
    }

    private static String cachedUser = "";

    /**
     * Sets cached user.
     *
     * @param cachedUser the cached user
     */
    public static void setCachedUser(String cachedUser) {
        AppConfig.cachedUser = cachedUser;
    }

    private static String cachedPath;

    /**
     * Sets cached path.
     *
     * @param cachedPath the cached path
     */
    public static void setCachedPath(String cachedPath) {
        AppConfig.cachedPath = cachedPath;
    }

    private static String cachedTokenValue;

    /**
     * Sets cached token value.
     *
     * @param cachedTokenValue the cached token value
     */
    public static void setCachedTokenValue(String cachedTokenValue) {
        AppConfig.cachedTokenValue = cachedTokenValue;
    }

    private static String cachedOrigin;

    /**
     * Sets cached origin.
     *
     * @param cachedOrigin the cached origin
     */
    public static void setCachedOrigin(String cachedOrigin) {
        AppConfig.cachedOrigin = cachedOrigin;
    }

    /**
     * Starts as an empty SettingsState, so getSettings is never null unless setSettings is passed
     * null.
     */
    private static SettingsState settingsHolder = new SettingsState();

    /**
     * Sets settings.
     *
     * @param state the state
     */
    public static void setSettings(SettingsState state) {
        // Stores the caller's instance, so later changes made through that reference are seen by
        // getSettings.
        settingsHolder = state;
    }

    private static String claimState;

    /**
     * Set claim state.
     *
     * @param claimState the claim state
     */
    public static void setClaimState(String claimState) {
        AppConfig.claimState = claimState;
    }

    private static String cachedQuery;

    /**
     * Sets cached query.
     *
     * @param cachedQuery the cached query
     */
    public static void setCachedQuery(String cachedQuery) {
        AppConfig.cachedQuery = cachedQuery;
    }

    private static String sessionKey;

    /**
     * Sets session key.
     *
     * @param sessionKey the session key
     */
    public static void setSessionKey(String sessionKey) {
        AppConfig.sessionKey = sessionKey;
    }

    private static String tag = "";

    /**
     * Sets tag.
     *
     * @param tag the tag
     */
    public static void setTag(String tag) {
        AppConfig.tag = tag;
    }

    private static String cachedLabel = "";

    /**
     * Sets cached label.
     *
     * @param label the label
     */
    public static void setCachedLabel(String label) {
        AppConfig.cachedLabel = label;
    }

    /**
     * Getter of settings
     *
     * @return the settings
     */
    public static SettingsState getSettings() {
        // Returns the shared instance itself, so setters called on it change the state seen by
        // every caller.
        return settingsHolder;
    }

    /**
     * Getter of tag
     *
     * @return the tag
     */
    public static String getTag() {
        return tag;
    }

    /**
     * Getter of app name
     *
     * @return the app name
     */
    public static String getAppName() {
        return appName;
    }

    /**
     * Getter of enabled flag
     *
     * @return the enabled flag
     */
    public static String getEnabledFlag() {
        return enabledFlag;
    }

    /**
     * Getter of secret key
     *
     * @return the secret key
     */
    public static String getSecretKey() {
        return secretKey;
    }

    /**
     * Getter of cached user
     *
     * @return the cached user
     */
    public static String getCachedUser() {
        return cachedUser;
    }

    /**
     * Getter of cached path
     *
     * @return the cached path
     */
    public static String getCachedPath() {
        return cachedPath;
    }

    /**
     * Getter of cached token value
     *
     * @return the cached token value
     */
    public static String getCachedTokenValue() {
        return cachedTokenValue;
    }

    /**
     * Getter of cached origin
     *
     * @return the cached origin
     */
    public static String getCachedOrigin() {
        return cachedOrigin;
    }

    /**
     * Getter of cached query
     *
     * @return the cached query
     */
    public static String getCachedQuery() {
        return cachedQuery;
    }

    /**
     * Getter of session key
     *
     * @return the session key
     */
    public static String getSessionKey() {
        return sessionKey;
    }

    /**
     * Getter of cached label
     *
     * @return the cached label
     */
    public static String getCachedLabel() {
        return cachedLabel;
    }
}
