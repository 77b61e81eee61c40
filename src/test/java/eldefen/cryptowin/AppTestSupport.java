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

/**
 * The backend replacement on a free local port, with the app pointed at it, and a way to follow the
 * app from one screen to the next as the system would.
 */
public class AppTestSupport {

    public static Backend startBackend() throws Exception {
        android.content.Context c = RuntimeEnvironment.getApplication();
        Backend backend = new Backend(c.getString(R.string.aesKey), c.getString(R.string.aesAlgorithm),
                c.getString(R.string.aesTransformation), Paths.get("stubs/backend"));
        backend.config.put("casAdModes", "");
        backend.config.put("ixtarelEnabled", "false");
        backend.config.put("waitMessage", "You must wait ");
        backend.config.put("cachedOrigin", "true");
        backend.config.put("cachedLabel", "0");
        System.setProperty("cryptowin.api.url", backend.start());
        return backend;
    }

    /** Lets the main looper run until the activity starts another one, which is then created and shown. */
    public static Activity follow(Activity from) throws Exception {
        for (int i = 0; i < 120; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                @SuppressWarnings("unchecked")
                Class<? extends AppCompatActivity> cls = (Class<? extends AppCompatActivity>) Class.forName(next.getComponent().getClassName());
                Activity started = Robolectric.buildActivity(cls, next).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                return started;
            }
            Thread.sleep(25);
        }
        return null;
    }

    /** Lets the main looper run while background tasks finish. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
    }
}
