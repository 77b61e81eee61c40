package mediation;

/** The start choices the start event reports. */
public interface StartOptions {
    /**
     * True when the app has turned off use of the advertising id.
     */
    boolean isAdvertisingIdDisabled();
}
