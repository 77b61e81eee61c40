// Stands in for AdColony's app options.
package com.adcolony.sdk;

/**
 * Setters here ignore their values, unlike AdColony.
 */
public class AdColonyAppOptions {
    public AdColonyAppOptions setUserID(String userId) {
        return this;
    }

    public AdColonyAppOptions setKeepScreenOn(boolean keepScreenOn) {
        return this;
    }
}
