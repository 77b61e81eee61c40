package app.ads;

import environment.DeviceInfo;
import environment.Logger;
import environment.Storage;

/**
 * Runtime context passed to ad components.
 *
 * <p>AdContext gives access to application, configuration, storage, and
 * device-related data required by ad components.</p>
 */
public interface AdContext {

    /** Returns the application package name. */
    String getPackageName();

    /** Returns the application version name. */
    String getVersion();

    /** Returns the application display name. */
    String getAppName();

    /** Returns whether the ad component is running in test mode. */
    boolean isTestMode();

    /** Returns the configured ad unit identifier. */
    String getAdUnitId();

    /** Returns the configured application identifier. */
    String getAppId();

    /** Returns the configured locale value. */
    String getLocale();

    /** Returns the effective user-agent string. */
    String getUserAgent();

    /** Returns the current layout orientation value. */
    int getOrientation();

    /** Returns the available ad container width in pixels. */
    int getWidth();

    /** Returns the available ad container height in pixels. */
    int getHeight();

    /** Returns the current SDK version. */
    int getSdkVersion();

    /** Returns the configured application behavior snapshot. */
    environment.Configuration getConfiguration();

    /** Returns the device metadata snapshot. */
    DeviceInfo getDeviceInfo();

    /** Returns the network connectivity snapshot. */
    environment.NetworkInfo getNetworkInfo();

    /** Returns the storage facade used by ad components. */
    Storage getStorage();

    /** Returns the tracking facade used by ad components. */
    environment.Tracker getTracker();

    /** Returns the logger facade used by ad components. */
    Logger getLogger();

    /** Returns the resolved ad size metadata. */
    layout.AdLayout.Size getAdSize();
}
