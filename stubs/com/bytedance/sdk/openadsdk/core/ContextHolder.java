// Stand-in for the Pangle SDK's holder of the application context, set when the SDK starts.
package com.bytedance.sdk.openadsdk.core;

import android.content.Context;

public final class ContextHolder {
    private static Context context;

    private ContextHolder() {
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context value) {
        context = value;
    }
}
