package eldefen.cryptowin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Paths;

import backend.Backend;
import casconfig.ConfigServer;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.squareup.picasso.PicassoProvider;
import ixtarelserver.IxtarelServer;
import pollfishserver.PollfishServer;
import eldefen.cryptowin.Activities.LogoActivity;
import app.config.AppConfig;
import app.config.SettingsState;
import java.io.FileOutputStream;

/**
 * The local replacements of the app's servers on free ports, with the app pointed at them, and a way
 * to follow the app from one screen to the next as the system would.
 */
public abstract class AppTestSupport {
    protected Backend backend;

    @org.junit.Before
    public void startServers() throws Exception {
        backend = startBackend();
    }

    @org.junit.After
    public void stopServers() {
        stopAll(backend);
    }

    /**
     * Static so the static startBackend and stopAll can share them. Each startBackend must be
     * followed by stopAll before the next, or the earlier servers are no longer referenced.
     */
    static ConfigServer casConfig;
    static PollfishServer surveys;
    static IxtarelServer offerWall;

    /** Starts the backend replacement and the SDKs' servers; the backend is returned. */
    public static Backend startBackend() throws Exception {
        android.content.Context c = RuntimeEnvironment.getApplication();
        casConfig = new ConfigServer();
        // Each property is set before any activity or SDK is created, so they reach the local
        // servers.
        System.setProperty("velvovik.config.url", casConfig.url());
        surveys = new PollfishServer(c.getString(R.string.pollfish_api_key)).start();
        System.setProperty("pollfish.server", surveys.getUrl());
        offerWall = new IxtarelServer(Paths.get("stubs/ixtarelserver/data.json"));
        offerWall.start();
        System.setProperty("ixtarel.server", offerWall.url());
        Robolectric.setupContentProvider(PicassoProvider.class, "eldefen.cryptowin.com.squareup.picasso");
        // Signing out and fresh settings keep an earlier test's session from opening the hub.
        FirebaseAuth.getInstance().signOut();
        AppConfig.setSettings(new SettingsState());
        // The backend uses the app's own key and cipher resources.
        Backend backend = new Backend(c.getString(R.string.aesKey), c.getString(R.string.aesAlgorithm),
                c.getString(R.string.aesTransformation), Paths.get("stubs/backend"));
        backend.config.put("casAdModes", "");
        backend.config.put("ixtarelEnabled", "false");
        backend.config.put("waitMessage", "You must wait ");
        backend.config.put("cachedOrigin", "true");
        backend.config.put("cachedLabel", "0");
        // start returns the backend's URL, which the app is pointed at.
        System.setProperty("cryptowin.api.url", backend.start());
        return backend;
    }

    public static void stopAll(Backend backend) {
        backend.stop();
        casConfig.stop();
        surveys.stop();
        offerWall.stop();
    }

    /** A known user with a stored session: the launcher opens the hub. */
    public static Activity openHub(Backend backend, String email) throws Exception {
        // A user is added only if absent, so a test can create one first with another country or
        // points.
        if (!backend.users.containsKey(email)) backend.addUser(email, "ES");
        // Mode 0 is MODE_PRIVATE.
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("rec.dat", 0)) {
            out.write(email.getBytes());
        }
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(email, null));
        return follow(Robolectric.buildActivity(LogoActivity.class).setup().get());
    }

    /** Lets the main looper run until the activity starts another one, which is then created and shown. */
    public static Activity follow(Activity from) throws Exception {
        // Up to 120 rounds with 25 ms sleeps, about 3 s of real time, then returns null.
        for (int i = 0; i < 120; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(from).getNextStartedActivity();
            // An intent without a component is taken off the queue and skipped; only an explicit
            // start is followed.
            if (next != null && next.getComponent() != null) {
                @SuppressWarnings("unchecked")
                Class<? extends AppCompatActivity> cls = (Class<? extends AppCompatActivity>) Class.forName(next.getComponent().getClassName());
                Activity started = Robolectric.buildActivity(cls, next).setup().get();
                // Runs the work the new screen posted while being created and shown.
                shadowOf(Looper.getMainLooper()).idle();
                return started;
            }
            Thread.sleep(25);
        }
        return null;
    }

    /** Lets the main looper run while background tasks finish. */
    public static void settle() throws InterruptedException {
        // 40 rounds of 25 ms, about 1 s of real time, with no condition to end early.
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
    }
}
