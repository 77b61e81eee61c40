package app.ads;

/**
 * Callback for ad completion events.
 */
public interface AdCallback {

    /**
     * Called when the ad has completed.
     */
    void onComplete();
}
