// Stand-in for the Pangle SDK's cross-process preferences helper: the held context's SharedPreferences files.
package com.bytedance.sdk.openadsdk.multipro.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.sdk.openadsdk.core.ContextHolder;

public final class MultiProcessSpHelper {
    private MultiProcessSpHelper() {
    }

    private static void put(String spName, String key, Object value) {
        SharedPreferences.Editor editor =
                LocalSpHelper.getSharedPreferences(ContextHolder.getContext(), spName).edit();
        LocalSpHelper.putValue(editor, key, value);
        editor.commit();
    }

    public static void putBoolean(String spName, String key, Boolean value) {
        put(spName, key, value);
    }

    public static void putString(String spName, String key, String value) {
        put(spName, key, value);
    }

    public static void putLong(String spName, String key, Long value) {
        put(spName, key, value);
    }

    public static void putInt(String spName, String key, Integer value) {
        put(spName, key, value);
    }

    public static String getString(String spName, String key, String def) {
        return readString(ContextHolder.getContext(), spName, key, def);
    }

    public static int getInt(String spName, String key, int def) {
        return readInt(ContextHolder.getContext(), spName, key, def);
    }

    public static boolean getBoolean(String spName, String key, boolean def) {
        return readBoolean(ContextHolder.getContext(), spName, key, def);
    }

    public static long getLong(String spName, String key, long def) {
        return readLong(ContextHolder.getContext(), spName, key, def);
    }

    public static String readString(Context context, String spName, String key, String def) {
        return LocalSpHelper.getSharedPreferences(context, spName).getString(key, def);
    }

    public static int readInt(Context context, String spName, String key, int def) {
        return LocalSpHelper.getSharedPreferences(context, spName).getInt(key, def);
    }

    public static boolean readBoolean(Context context, String spName, String key, boolean def) {
        return LocalSpHelper.getSharedPreferences(context, spName).getBoolean(key, def);
    }

    public static long readLong(Context context, String spName, String key, long def) {
        return LocalSpHelper.getSharedPreferences(context, spName).getLong(key, def);
    }

    public static void remove(String spName, String key) {
        LocalSpHelper.remove(ContextHolder.getContext(), spName, key);
    }

    public static void clear(String spName) {
        LocalSpHelper.clear(ContextHolder.getContext(), spName);
    }
}
