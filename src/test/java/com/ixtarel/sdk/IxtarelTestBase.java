package com.ixtarel.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import com.squareup.picasso.PicassoProvider;

import ixtarelserver.IxtarelServer;

/**
 * Starts the offerwall stand-in on a free port for each test and gives the SDK a fresh instance
 * pointed at it.
 */
abstract class IxtarelTestBase {
    IxtarelServer server;
    Application app;

    @Before
    public void startServer() throws Exception {
        server = new IxtarelServer(Paths.get("stubs/ixtarelserver/data.json"));
        server.start();
        // Set before init so the SDK's requests reach this test's server; stopServer clears it
        // again.
        System.setProperty("ixtarel.server", server.url());
        // Clearing the static "instance" field makes each test start from a new SDK object instead
        // of one left by an earlier test.
        Field instance = IxtarelSdk.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        // the manifest's provider, which a device creates at start, gives Picasso its context
        Robolectric.setupContentProvider(PicassoProvider.class, "eldefen.cryptowin.com.squareup.picasso");
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("ixtarel.server");
    }

    /** Inits the SDK as the app does and waits for its background requests. */
    void init(String userId) {
        IxtarelSdk.getInstance().init(app, "demo-key", "demo-secret", userId);
        // init returns before its background requests finish. A non-empty postal-code regex is
        // taken as the sign that they have.
        await(() -> !IxtarelSdk.getInstance().getPostalCodeRegex().isEmpty());
    }

    Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Lets background requests finish and the main looper deliver their results. */
    static void await(BooleanSupplier done) {
        // At most 1000 rounds of 10 ms, about 10 s, before the final assert fails the test.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One last idle delivers anything posted after the final check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }
}
