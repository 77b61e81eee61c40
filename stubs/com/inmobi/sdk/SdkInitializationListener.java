// Stands in for InMobi's start listener.
package com.inmobi.sdk;

public interface SdkInitializationListener {
    void onInitializationComplete(Error error);
}
