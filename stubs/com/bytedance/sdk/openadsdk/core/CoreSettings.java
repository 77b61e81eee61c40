// Stand-in for the Pangle SDK's settings: the preference files that use its key-value storage.
package com.bytedance.sdk.openadsdk.core;

import java.util.HashSet;
import java.util.Set;

public final class CoreSettings {
    private static final Set<String> kvStorageNames = new HashSet<>();

    private CoreSettings() {
    }

    public static boolean isKvStorageEnabled(String spName) {
        return kvStorageNames.contains(spName);
    }

    public static void setKvStorageEnabled(String spName, boolean enabled) {
        if (enabled) {
            kvStorageNames.add(spName);
        } else {
            kvStorageNames.remove(spName);
        }
    }
}
