/*
 * Exercises the launch and sign-in paths against the in-memory Backend. The launcher LogoActivity
 * chooses between the login screen and the VideoActivity hub from the rec.dat file and the
 * FirebaseAuth user, and follow builds whichever screen it starts. Sign-in is driven by system
 * properties holding the email, plus a faked activity result for Google. Refused sign-ins are
 * recognised by follow returning null and by the title or message of the latest alert dialog. Each
 * refusal test also checks that no user reached the backend.
 */
package eldefen.cryptowin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.FileOutputStream;

import app.config.AppConfig;
import eldefen.cryptowin.Activities.LoginActivity;
import eldefen.cryptowin.Activities.LogoActivity;
import eldefen.cryptowin.Activities.VideoActivity;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTestSupport {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The sign-in emails are JVM-wide system properties, so they are cleared after every test;
     * otherwise one test's email would leak into the next.
     */
    @After
    public void tearDown() {
        System.clearProperty("signin.google.email");
        System.clearProperty("signin.facebook.email");
    }

    /**
     * The Google email comes from the signin.google.email property. The click starts an activity
     * for result, and feeding that same intent back with RESULT_OK completes the sign-in. The
     * login screen is returned unfollowed, so each caller decides whether a next screen is
     * expected.
     */
    private Activity signInWithGoogle(String email) throws Exception {
        System.setProperty("signin.google.email", email);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.iVGoogle).performClick();
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        return login;
    }

    @Test
    public void aNewInstallOpensTheLoginScreenAndAStoredSessionTheHub() throws Exception {
        // With no rec.dat and no Firebase user, the launcher is expected to open the login screen.
        assertTrue(follow(Robolectric.buildActivity(LogoActivity.class).setup().get()) instanceof LoginActivity);

        backend.addUser("ana@example.com", "ES").allPoints = 340;
        // rec.dat in the app's private files, together with a signed-in Firebase user, forms the
        // stored session. The launcher is then expected to open the hub and load the 340 points
        // from the backend.
        try (FileOutputStream out = context.openFileOutput("rec.dat", Context.MODE_PRIVATE)) {
            out.write("ana@example.com".getBytes());
        }
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("ana@example.com", null));
        Activity hub = follow(Robolectric.buildActivity(LogoActivity.class).setup().get());
        assertTrue(hub instanceof VideoActivity);
        // AppConfig.getTag is expected to hold the signed-in email.
        assertEquals("ana@example.com", AppConfig.getTag());
        assertEquals("340", ((TextView) hub.findViewById(R.id.tv_total_score)).getText().toString());
    }

    @Test
    public void googleSignInRegistersANewUser() throws Exception {
        Activity hub = follow(signInWithGoogle("new@example.com"));
        assertTrue(hub instanceof VideoActivity);
        // A new account opens the hub with the GoToReferal extra set, and Backend's register route
        // adds exactly one user. getToken is expected to hold that user's email.
        assertTrue(hub.getIntent().getBooleanExtra("GoToReferal", false));
        assertEquals(1, backend.users.size());
        assertEquals("new@example.com", AppConfig.getSettings().getToken());
    }

    @Test
    public void facebookSignInLoadsAKnownUser() throws Exception {
        // The user exists before sign-in, so the user count must stay at 1. The app loads the
        // account instead of registering it again, and getPort receives its 120 points.
        backend.addUser("known@example.com", "AR").allPoints = 120;
        System.setProperty("signin.facebook.email", "known@example.com");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_button).performClick();
        Activity hub = follow(login);
        assertTrue(hub instanceof VideoActivity);
        assertEquals(120, AppConfig.getSettings().getPort());
        assertEquals(1, backend.users.size());
    }

    @Test
    public void aBlockedCountryIsRefused() throws Exception {
        backend.blockedCountries.add("KP");
        // The SIM reports lower-case "kp" while the blocked set holds "KP". The refusal and the
        // "(KP)" in the message therefore require the app to upper-case the country before asking
        // Backend's country route.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("kp");
        Activity login = signInWithGoogle("kim@example.com");
        // follow returns null when no activity starts within its 120 polls of 25 ms, about three
        // seconds.
        assertNull(follow(login));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("not available in your country (KP)"));
        assertTrue(backend.users.isEmpty());
    }

    @Test
    public void aVpnOrNoConnectionStopsTheSignInWithItsDialog() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities vpn = ShadowNetworkCapabilities.newInstance();
        // Marking the active network's capabilities as VPN is expected to stop the sign-in with a
        // dialog titled VPN.
        shadowOf(vpn).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), vpn);
        assertNull(follow(signInWithGoogle("vpn@example.com")));
        assertEquals("VPN", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // Removing the active network info simulates having no connection; the dialog title then
        // comes from messages.DialogStrings.noConnectionTitle.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertNull(follow(signInWithGoogle("off@example.com")));
        assertEquals(messages.DialogStrings.noConnectionTitle, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Neither refused attempt may register a user.
        assertTrue(backend.users.isEmpty());
    }
}
