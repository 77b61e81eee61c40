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
}
