// Stand-in for the Pangle SDK's key-value storage component: a named SharedPreferences file.
package com.bytedance.sdk.component;

import android.content.Context;
import android.content.SharedPreferences;

public final class KvStorage {
    private final SharedPreferences prefs;

    private KvStorage(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static KvStorage get(Context context, String name) {
        return new KvStorage(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public Editor edit() {
        return new Editor(prefs.edit());
    }

    public static final class Editor {
        private final SharedPreferences.Editor editor;

        private Editor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public void putBoolean(String key, boolean value) {
            editor.putBoolean(key, value);
        }

        public void putInt(String key, int value) {
            editor.putInt(key, value);
        }

        public void putLong(String key, long value) {
            editor.putLong(key, value);
        }

        public void putString(String key, String value) {
            editor.putString(key, value);
        }

        public void apply() {
            editor.apply();
        }
    }
}
