package app.config;

/**
 * The type Settings state.
 */
public class SettingsState {
    /**
     * Plain mutable holder: int fields default to 0 and String fields to null until set, and no
     * setter checks range or null.
     */
    private int mode;
    private int count;
    private int port;
    private String host;
    private String language;
    private String token;
    private String path;
    private String region;
    private int retries;
    private int limit;
    private int delay;
    private int timeout;
    private int level;
    private int quality;
    private int flags;
    private String locale;
    private int referalVar2;
    private String withdrawalEmail;
    private int referalUserId;
    private String referalEmail;
    private int ads;
    private int videoAds;
    private int casCompleted;
    private int inMobiCompleted;

    /**
     * Getter of mode
     *
     * @return the mode
     */
    public int getMode() {
        return mode;
    }

    /**
     * Getter of count
     *
     * @return the count
     */
    public int getCount() {
        return count;
    }

    /**
     * Getter of port
     *
     * @return the port
     */
    public int getPort() {
        return port;
    }

    /**
     * Getter of host
     *
     * @return the host
     */
    public String getHost() {
        return host;
    }

    /**
     * Getter of language
     *
     * @return the language
     */
    public String getLanguage() {
        return language;
    }

    /**
     * Getter of token
     *
     * @return the token
     */
    public String getToken() {
        return token;
    }

    /**
     * Getter of path
     *
     * @return the path
     */
    public String getPath() {
        return path;
    }

    /**
     * Getter of region
     *
     * @return the region
     */
    public String getRegion() {
        return region;
    }

    // Accepts a value and ignores it.
    public void discardCharlie(int v) {}

    /**
     * Reads 0 until setRetries is called.
     */
    public int getRetries() {
        return retries;
    }

    /**
     * Sets limit.
     *
     * @param limit the limit
     */
    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * Sets delay.
     *
     * @param delay the delay
     */
    public void setDelay(int delay) {
        this.delay = delay;
    }

    // Accepts a value and ignores it.
    public void discardHotel(String v) {}

    /**
     * Sets timeout.
     *
     * @param timeout the timeout
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Sets level.
     *
     * @param level the level
     */
    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Sets quality.
     *
     * @param quality the quality
     */
    public void setQuality(int quality) {
        this.quality = quality;
    }

    // Accepts a value and ignores it.
    public void discardVictor(String v) {}

    /**
     * Getter of limit
     *
     * @return the limit
     */
    public int getLimit() {
        return limit;
    }

    /**
     * Getter of delay
     *
     * @return the delay
     */
    public int getDelay() {
        return delay;
    }

    /**
     * Getter of timeout
     *
     * @return the timeout
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * Getter of level
     *
     * @return the level
     */
    public int getLevel() {
        return level;
    }

    /**
     * Getter of quality
     *
     * @return the quality
     */
    public int getQuality() {
        return quality;
    }

    // Accepts a value and ignores it.
    public void discardZulu(String v) {}

    /**
     * Sets flags.
     *
     * @param flags the flags
     */
    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * Getter of flags
     *
     * @return the flags
     */
    public int getFlags() {
        return flags;
    }

    /**
     * Sets mode.
     *
     * @param mode the mode
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Sets count.
     *
     * @param count the count
     */
    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Sets port.
     *
     * @param port the port
     */
    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Sets host.
     *
     * @param host the host
     */
    public void setHost(String host) {
        this.host = host;
    }

    /**
     * Sets language.
     *
     * @param language the language
     */
    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Sets token.
     *
     * @param token the token
     */
    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Sets path.
     *
     * @param path the path
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Sets region.
     *
     * @param region the region
     */
    public void setRegion(String region) {
        this.region = region;
    }

    /**
     * Sets retries.
     *
     * @param retries the retries
     */
    public void setRetries(int retries) {
        this.retries = retries;
    }
    /**
     * Sets locale (the user's language).
     *
     * @param locale the locale
     */
    public void setLocale(String locale) {
        this.locale = locale;
    }

    /**
     * Sets referal var 2.
     *
     * @param referalVar2 the referal var 2
     */
    public void setReferalVar2(int referalVar2) {
        this.referalVar2 = referalVar2;
    }

    /**
     * Sets withdrawal email.
     *
     * @param withdrawalEmail the withdrawal email
     */
    public void setWithdrawalEmail(String withdrawalEmail) {
        this.withdrawalEmail = withdrawalEmail;
    }

    /**
     * Getter of referal user id: 0 until the referrer has been fetched
     *
     * @return the referal user id
     */
    public int getReferalUserId() {
        return referalUserId;
    }

    /**
     * Sets referal user id.
     *
     * @param referalUserId the referal user id
     */
    public void setReferalUserId(int referalUserId) {
        this.referalUserId = referalUserId;
    }

    /**
     * Getter of referal email
     *
     * @return the referal email
     */
    public String getReferalEmail() {
        return referalEmail;
    }

    /**
     * Sets referal email.
     *
     * @param referalEmail the referal email
     */
    public void setReferalEmail(String referalEmail) {
        this.referalEmail = referalEmail;
    }

    /**
     * Getter of ads
     *
     * @return the ads
     */
    public int getAds() {
        return ads;
    }

    /**
     * Getter of video ads
     *
     * @return the video ads
     */
    public int getVideoAds() {
        return videoAds;
    }

    /**
     * Sets cas completed.
     *
     * @param casCompleted the cas completed
     */
    public void setCasCompleted(int casCompleted) {
        this.casCompleted = casCompleted;
    }

    /**
     * Sets in mobi completed.
     *
     * @param inMobiCompleted the in mobi completed
     */
    public void setInMobiCompleted(int inMobiCompleted) {
        this.inMobiCompleted = inMobiCompleted;
    }
}
