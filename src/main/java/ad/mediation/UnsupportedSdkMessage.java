/*
 * Builds a warning, once at class load, that names the device's API level as unsupported.
 */
package ad.mediation;

import android.os.Build;

import java.util.Locale;

public final class UnsupportedSdkMessage {

    public static final String message = String.format(
            Locale.ENGLISH,
            "SDK version %d is not supported, disabling FairBid Ads.",
            Build.VERSION.SDK_INT);
}
