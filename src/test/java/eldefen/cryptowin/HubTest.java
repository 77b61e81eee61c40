/*
 * Robolectric tests of the hub screen, which AppTestSupport's openHub opens against a fake
 * backend. Each test seeds backend.config, and the CAS config where needed, before opening the
 * hub. They cover the video button leading to the game, to a wait notice with its alarm, or back
 * to the start. They also cover the banner, house ad and notice dialogs, and the survey and
 * offer-wall entries opening their SDKs' screens.
 */
package eldefen.cryptowin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import eldefen.cryptowin.Activities.LogoActivity;
import eldefen.cryptowin.Activities.MainActivity;
import eldefen.cryptowin.Activities.VideoActivity;
import ads.core.AdSize2;
import mediation.BannerAd;

/**
 * Uses backend, casConfig, openHub, settle and follow from AppTestSupport.
 */
@RunWith(RobolectricTestRunner.class)
public class HubTest extends AppTestSupport {
    /** Taps the video button; the SDK has no network with an ad, so the app falls back to InMobi. */
    private void watchVideo(Activity hub) throws Exception {
        hub.findViewById(R.id.b_video_continue).performClick();
        // settle lets the work started by the click run before the caller checks the result.
        settle();
    }

    @Test
    public void aWatchedVideoOpensTheGameOrTheWaitWithItsAlarm() throws Exception {
        backend.config.put("casAdModes", "reward,inter");
        backend.config.put("inMobiAccountId", "inmobi-account");
        // The InMobi account and placement give the fallback something to show.
        backend.config.put("inMobiPlacementId", "1234567");
        Activity hub = openHub(backend, "ana@example.com");
        watchVideo(hub);
        assertTrue(follow(hub) instanceof MainActivity);
        // One finished video counts as one play for the account.
        assertEquals(1, backend.users.get("ana@example.com").plays);
        // At least one recorded impression must carry a CustomData field exactly 10 characters
        // long.
        assertTrue(backend.impressions.stream().anyMatch(f -> f.get("CustomData").length() == 10));

        // 20 × 60000 ms is a wait of 1,200,000 ms, which the dialog below reports as 20 minutes.
        backend.users.get("ana@example.com").waitUntil = System.currentTimeMillis() + 20 * 60000L;
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(hub); // back from the game
        watchVideo(hub);
        settle();
        assertEquals("You must wait 20 Minutes", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        AlarmManager alarms = (AlarmManager) hub.getSystemService(Context.ALARM_SERVICE);
        // The alarm must fall more than 19 minutes out. The one-minute margin absorbs the time the
        // test takes to run.
        assertTrue(shadowOf(alarms).getNextScheduledAlarm().triggerAtTime > System.currentTimeMillis() + 19 * 60000L);

        // A signed-in account that has no email address goes back to the start once its video ends.
        backend.users.get("ana@example.com").waitUntil = 0;
        java.lang.reflect.Constructor<FirebaseUser> noEmail = FirebaseUser.class.getDeclaredConstructor(String.class);
        noEmail.setAccessible(true);
        java.lang.reflect.Field user = FirebaseAuth.class.getDeclaredField("currentUser");
        user.setAccessible(true);
        // Swaps in a user built with a null String through FirebaseUser's declared constructor.
        // setAccessible lets the test reach the constructor and the currentUser field even if they
        // are not public.
        user.set(FirebaseAuth.getInstance(), noEmail.newInstance((String) null));
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(hub);
        watchVideo(hub);
        assertTrue(follow(hub) instanceof LogoActivity);
    }

    @Test
    public void theHubShowsItsBannerHouseAdsAndNotices() throws Exception {
        backend.config.put("casAdModes", "inter");
        casConfig.put("YOUR_CAS_MANAGER_ID", "{\"networks\":[{\"net\":\"Unity\",\"settings\":\"{\\\"appId\\\":\\\"game-5\\\","
                + "\\\"banner_Id\\\":\\\"bb5\\\"}\"}],\"bannerWeights\":[1]}");
        // The two '#'-separated notices match the two AlertDialogs counted below.
        backend.config.put("notices", "Welcome#Double points today");
        // The image is served by the test API host, and the part after "##" is the link that a
        // click opens.
        backend.config.put("adImage1", System.getProperty("cryptowin.api.url") + "img/house.png##https://shop.example/deal");
        Activity hub = openHub(backend, "ben@example.com");
        settle();
        // One second of looper time lets delayed posts, such as the notice dialogs, run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Only AlertDialog instances are counted, so other dialogs do not affect the count.
        assertEquals(2, ShadowAlertDialog.getShownDialogs().stream().filter(d -> d instanceof android.app.AlertDialog).count());
        ViewGroup content = hub.findViewById(android.R.id.content);
        // The banner is expected to be the last view added to the content.
        BannerAd banner = (BannerAd) content.getChildAt(content.getChildCount() - 1);
        // Up to 100 settles, until the banner gets its ad view.
        for (int i = 0; i < 100 && banner.getChildCount() == 0; i++) settle();
        // Unity's standard banner, on screen at its size.
        View ad = banner.getChildAt(0);
        assertEquals(AdSize2.banner.getWidthPx(hub), ad.getWidth());
        assertEquals(AdSize2.banner.getHeightPx(hub), ad.getHeight());
        // The banner wraps its ad, so their heights match.
        assertEquals(ad.getHeight(), banner.getHeight());
        ImageView house = hub.findViewById(R.id.ivAds1);
        assertNotNull(house.getDrawable());
        house.performClick();
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://shop.example/deal", link.getDataString());
    }

    @Test
    public void theSurveyAndOfferWallEntriesOpenTheirSdks() throws Exception {
        backend.config.put("cachedLabel", "80");
        backend.config.put("ixtarelEnabled", "true");
        java.lang.reflect.Field instance = com.ixtarel.sdk.IxtarelSdk.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the SDK's static instance makes this test start with no instance already set.
        instance.set(null, null);
        Activity hub = openHub(backend, "cy@example.com");
        View survey = hub.findViewById(R.id.rlSurvey);
        // Waits until Pollfish reports itself present and the survey entry has become visible.
        for (int i = 0; i < 100 && !(com.pollfish.Pollfish.isPollfishPresent() && survey.getVisibility() == View.VISIBLE); i++) settle();
        survey.performClick();
        assertEquals("WIN 50 Points. You must complete the survey to the end to earn the reward",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The survey is expected to put a WebView somewhere in the content tree.
        assertTrue(hasWebView(hub.findViewById(android.R.id.content)));

        hub.findViewById(R.id.rlWanna).performClick();
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Compared as a set, so the two started activities may come in either order. Set.of throws
        // IllegalArgumentException if both have the same class name.
        java.util.Set<String> opened = java.util.Set.of(shadowOf(app).getNextStartedActivity().getComponent().getClassName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(java.util.Set.of(com.ixtarel.sdk.OfferWallActivity.class.getName(), com.ixtarel.sdk.SurveysWelcomeActivity.class.getName()), opened);
    }

    private static boolean hasWebView(View view) {
        // Depth-first search; a view that is not a ViewGroup ends the loop at once.
        if (view instanceof android.webkit.WebView) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasWebView(((ViewGroup) view).getChildAt(i))) return true;
        }
        return false;
    }
}
