// Stands in for AdColony's ad options.
package com.adcolony.sdk;

/**
 * Setters ignore their arguments and return this.
 */
public class AdColonyAdOptions {
    public AdColonyAdOptions enableConfirmationDialog(boolean enable) {
        return this;
    }

    public AdColonyAdOptions enableResultsDialog(boolean enable) {
        return this;
    }

    public AdColonyAdOptions setOption(String key, String value) {
        return this;
    }
}
