/*
 * Checks MultiProcessPrefs storage by file name and key: put, get, remove and clear in
 * single-process and multi-process modes, files backed by key-value storage, and behaviour without
 * a context. Setup supplies the application context, turns multi-process mode off and turns
 * key-value storage off for the "kv" file. Each test then switches on only what it needs.
 */
package com.bytedance.sdk.openadsdk.multipro.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bytedance.sdk.openadsdk.core.ContextHolder;
import com.bytedance.sdk.openadsdk.core.CoreSettings;
import com.bytedance.sdk.openadsdk.multipro.MultiProcessConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MultiProcessPrefsTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ContextHolder.setContext(context);
        MultiProcessConfig.setEnabled(false);
        CoreSettings.setKvStorageEnabled("kv", false);
    }

    @Test
    public void putGetRemoveAcrossFilesInOneProcess() {
        putGetRemoveAcrossFiles();
    }

    @Test
    public void putGetRemoveAcrossFilesInMultiProcessMode() {
        // Runs the same steps as the single-process test, so the results must not depend on the
        // mode.
        MultiProcessConfig.setEnabled(true);
        putGetRemoveAcrossFiles();
    }

    private void putGetRemoveAcrossFiles() {
        MultiProcessPrefs.putString("ads", "user", "alice");
        // A null file name writes to the default file, so this does not overwrite the value stored
        // under the same key in "ads".
        MultiProcessPrefs.putString(null, "user", "bob");
        MultiProcessPrefs.putInt("ads", "count", 3);
        MultiProcessPrefs.putLong("ads", "time", 42L);
        MultiProcessPrefs.putBoolean("ads", "on", true);

        assertEquals("alice", MultiProcessPrefs.getString("ads", "user", null));
        // A null or empty name is the default file "tt_sp".
        assertEquals("bob", MultiProcessPrefs.getString("", "user", null));
        // Reading the platform's SharedPreferences directly shows that the default file is stored
        // as an ordinary preferences file.
        assertEquals("bob", context.getSharedPreferences("tt_sp", Context.MODE_PRIVATE).getString("user", null));
        assertEquals(3, MultiProcessPrefs.getInt("ads", "count", 0));
        assertEquals(42L, MultiProcessPrefs.getLong("ads", "time", 0L));
        assertTrue(MultiProcessPrefs.getBoolean("ads", "on", false));

        // remove affects one key in one file; the default file keeps its value under the same key.
        MultiProcessPrefs.remove("ads", "user");
        assertEquals("none", MultiProcessPrefs.getString("ads", "user", "none"));
        assertEquals("bob", MultiProcessPrefs.getString(null, "user", null));

        // clear empties only the named file. The int and boolean reads fall back to their
        // defaults, while the default file's entry survives.
        MultiProcessPrefs.clear("ads");
        assertEquals(0, MultiProcessPrefs.getInt("ads", "count", 0));
        assertFalse(MultiProcessPrefs.getBoolean("ads", "on", false));
        assertEquals("bob", MultiProcessPrefs.getString(null, "user", null));
    }

    @Test
    public void fileWithKeyValueStorageKeepsItsValues() {
        // With key-value storage turned on for this file, values written must still read back with
        // their types.
        CoreSettings.setKvStorageEnabled("kv", true);
        MultiProcessPrefs.putInt("kv", "count", 5);
        MultiProcessPrefs.putString("kv", "user", "carol");

        assertEquals(5, MultiProcessPrefs.getInt("kv", "count", 0));
        assertEquals("carol", MultiProcessPrefs.getString("kv", "user", null));
    }

    @Test
    public void withoutContextWritesAreDroppedAndReadsGiveTheDefault() {
        // With no context, the put is dropped and get returns the caller's default.
        ContextHolder.setContext(null);
        MultiProcessPrefs.putString("ads", "user", "dave");
        assertEquals("none", MultiProcessPrefs.getString("ads", "user", "none"));

        ContextHolder.setContext(context);
        // Even after the context is restored the value is absent, which shows the dropped put
        // never reached the file.
        assertNull(MultiProcessPrefs.getString("ads", "user", null));
    }
}
