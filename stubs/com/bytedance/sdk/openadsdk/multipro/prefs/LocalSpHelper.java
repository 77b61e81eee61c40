// Stand-in for the Pangle SDK's in-process preferences helper, over Android SharedPreferences.
package com.bytedance.sdk.openadsdk.multipro.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.sdk.component.KvStorage;

public final class LocalSpHelper {
    private LocalSpHelper() {
    }

    public static SharedPreferences getSharedPreferences(Context context, String spName) {
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    public static void remove(Context context, String spName, String key) {
        getSharedPreferences(context, spName).edit().remove(key).apply();
    }

    public static void clear(Context context, String spName) {
        getSharedPreferences(context, spName).edit().clear().apply();
    }

    public static <T> void putValue(SharedPreferences.Editor editor, String key, T value) {
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, (String) value);
        }
    }

    public static <T> void putKvValue(KvStorage.Editor editor, String key, T value) {
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, (String) value);
        }
    }
}
