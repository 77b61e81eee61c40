/*
 * Detects a screen notch by calling a vendor utility through reflection, so the code runs on
 * devices that lack that class.
 */
package ad.mediation;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import java.lang.reflect.Method;

public final class NotchDetector {

    /**
     * Checks through Huawei's HwNotchSizeUtil whether the screen has a notch; always false from Android P on.
     */
    public static boolean hasNotch(@NonNull final Context context) {
        boolean hasNotch = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            // Any failure, such as the class or method being absent, is swallowed and leaves the
            // result false.
            try {
                ClassLoader classLoader = context.getClassLoader();
                Class<?> hwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
                Method get = hwNotchSizeUtil.getMethod("hasNotchInScreen");
                // A null return fails unboxing; that exception is also caught and leaves false.
                hasNotch = (Boolean) get.invoke(hwNotchSizeUtil);
            } catch (Throwable ignored) {}
        }
        return hasNotch;
    }
}
