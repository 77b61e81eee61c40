// Stand-in for the Pangle SDK's multi-process switch.
package com.bytedance.sdk.openadsdk.multipro;

public final class MultiProcessConfig {
    private static boolean enabled;

    private MultiProcessConfig() {
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }
}
