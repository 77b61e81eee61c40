/*
 * Routes typed reads, writes, removals and clears of named key-value files to one of two backends.
 * The choice is made on every call by MultiProcessConfig.isEnabled(): the cross-process methods of
 * MultiProcessSpHelper when it is true, and storage local to this process when it is false. Every
 * public method first checks that ContextHolder has a context, and otherwise returns the caller's
 * default or does nothing. Local writes all funnel through putValue, while local reads use the
 * context-taking read methods of MultiProcessSpHelper.
 */
package com.bytedance.sdk.openadsdk.multipro.prefs;

import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.bytedance.sdk.component.KvStorage;
import com.bytedance.sdk.openadsdk.core.ContextHolder;
import com.bytedance.sdk.openadsdk.core.CoreSettings;
import com.bytedance.sdk.openadsdk.multipro.MultiProcessConfig;

/**
 * 跨进程SP获取
 */
public class MultiProcessPrefs {

    /**
     * Shared guard for every public method: with no context, writes and clears are dropped and
     * reads return def.
     */
    private static boolean isContextMissing() {
        return ContextHolder.getContext() == null;
    }

    /**
     * A null or empty name becomes "tt_sp", so putInt(null, k, 1) and getInt("", k, 0) address the
     * same file.
     */
    private static String getSpName(String spName) {
        if (TextUtils.isEmpty(spName)) {
            spName = "tt_sp";
        }
        return spName;
    }

    public static void putBoolean(String spName, String key, Boolean value) {
        if (isContextMissing()) {
            return;
        }
        // The flag is read on each call, so writes made before and after it changes can land in
        // different backends.
        if (MultiProcessConfig.isEnabled()) {
            MultiProcessSpHelper.putBoolean(getSpName(spName), key, value);
        } else {
            putValue(getSpName(spName), key, value);
        }
    }

    /**
     * When the flag is off, the read uses readString with the current context instead of the
     * cross-process getString; def is forwarded to both paths.
     */
    public static String getString(String spName, String key, String def) {
        if (isContextMissing()) {
            return def;
        }
        if (MultiProcessConfig.isEnabled()) {
            return MultiProcessSpHelper.getString(getSpName(spName), key, def);
        }
        return MultiProcessSpHelper.readString(ContextHolder.getContext(), getSpName(spName), key, def);
    }

    /**
     * Routed the same way as putBoolean; the boxed Long is passed on unchanged to whichever path
     * is taken.
     */
    public static void putLong(String spName, String key, Long value) {
        if (isContextMissing()) {
            return;
        }
        if (MultiProcessConfig.isEnabled()) {
            MultiProcessSpHelper.putLong(getSpName(spName), key, value);
        } else {
            putValue(getSpName(spName), key, value);
        }
    }

    public static void putString(String spName, String key, String value) {
        if (isContextMissing()) {
            return;
        }
        if (MultiProcessConfig.isEnabled()) {
            MultiProcessSpHelper.putString(getSpName(spName), key, value);
        } else {
            putValue(getSpName(spName), key, value);
        }
    }

    public static void putInt(String spName, String key, Integer value) {
        if (isContextMissing()) {
            return;
        }
        if (MultiProcessConfig.isEnabled()) {
            MultiProcessSpHelper.putInt(getSpName(spName), key, value);
        } else {
            putValue(getSpName(spName), key, value);
        }
    }

    /**
     * Same routing as getString, with the local path going through readInt.
     */
    public static int getInt(String spName, String key, int def) {
        if (isContextMissing()) {
            return def;
        }
        if (MultiProcessConfig.isEnabled()) {
            return MultiProcessSpHelper.getInt(getSpName(spName), key, def);
        }
        return MultiProcessSpHelper.readInt(ContextHolder.getContext(), getSpName(spName), key, def);
    }

    /**
     * Same routing as getString, with the local path going through readBoolean.
     */
    public static boolean getBoolean(String spName, String key, boolean def) {
        if (isContextMissing()) {
            return def;
        }
        if (MultiProcessConfig.isEnabled()) {
            return MultiProcessSpHelper.getBoolean(getSpName(spName), key, def);
        }
        return MultiProcessSpHelper.readBoolean(ContextHolder.getContext(), getSpName(spName), key, def);
    }

    /**
     * Same routing as getString, with the local path going through readLong.
     */
    public static long getLong(String spName, String key, long def) {
        if (isContextMissing()) {
            return def;
        }
        if (MultiProcessConfig.isEnabled()) {
            return MultiProcessSpHelper.getLong(getSpName(spName), key, def);
        }
        return MultiProcessSpHelper.readLong(ContextHolder.getContext(), getSpName(spName), key, def);
    }

    public static void remove(String spName, String key) {
        if (isContextMissing()) {
            return;
        }
        // Any Throwable from either backend is swallowed, so the caller gets no signal if the key
        // survives; clear has no such catch.
        try {
            if (MultiProcessConfig.isEnabled()) {
                MultiProcessSpHelper.remove(getSpName(spName), key);
            } else {
                LocalSpHelper.remove(ContextHolder.getContext(), getSpName(spName), key);
            }
        } catch (Throwable e) {
        }
    }

    public static void clear(String spName) {
        if (isContextMissing()) {
            return;
        }
        if (MultiProcessConfig.isEnabled()) {
            MultiProcessSpHelper.clear(getSpName(spName));
        } else {
            // The local clear goes straight to LocalSpHelper and does not take the KvStorage
            // branch that putValue checks.
            LocalSpHelper.clear(ContextHolder.getContext(), getSpName(spName));
        }
    }

    /**
     * Shared local write path for the four put methods; the value's type is resolved inside
     * LocalSpHelper.putValue or putKvValue.
     */
    private static <T> void putValue(String spName, String key, T value) {
        // Use the component key-value storage when it is enabled for this file
        if (Build.VERSION.SDK_INT >= 19 && CoreSettings.isKvStorageEnabled(spName)) {
            // The name is already normalised by the caller, and getSpName returns such a name
            // unchanged.
            KvStorage.Editor editor = KvStorage.get(ContextHolder.getContext(), getSpName(spName)).edit();
            LocalSpHelper.putKvValue(editor, key, value);
            editor.apply();
            // Returning here keeps the value from also being written to SharedPreferences.
            return;
        }

        SharedPreferences sp = LocalSpHelper.getSharedPreferences(ContextHolder.getContext(), getSpName(spName));
        // A null SharedPreferences drops the write silently, with no error.
        if (sp == null) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        LocalSpHelper.putValue(editor, key, value);
        // apply() on a SharedPreferences editor updates memory at once and writes to disk in the
        // background.
        editor.apply();
    }

}
