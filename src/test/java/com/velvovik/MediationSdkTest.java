/*
 * Tests the mediation AdManager against a local ConfigServer whose URL is passed through the
 * "velvovik.config.url" system property. Each manager reports its initialization to `results`,
 * whose network name tells the outcome. The tests cover a remote config, an unknown ID, a dropped
 * connection, test-mode rewarded and interstitial shows with the interstitial interval, and banner
 * refresh. The static `waitFor` helper is also used by ConsentFlowTest.
 */
package com.velvovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.os.Looper;

import com.velvovik.internal.AdErrors;
import com.velvovik.internal.impl.AdsManagerImpl;
import com.velvovik.sdk.base.AdEventHub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ads.core.AdConfigurator;
import ads.core.AdError2;
import ads.core.AdSize2;
import ads.core.AdViewListener;
import ads.core.AdEvents;
import ads.core.AdInfo2;
import ads.core.AdManagerListener;
import ads.core.AdType;
import ads.core.AdManager;
import casconfig.ConfigServer;
import mediation.AdManagerBuilder;
import mediation.BannerAd;

@RunWith(RobolectricTestRunner.class)
public class MediationSdkTest {
    private ConfigServer server;
    private Activity activity;
    /**
     * Init callbacks land here: a null network name on success, "Not registered ID" for an unknown
     * ID, and "Connection failed" when the server is down.
     */
    private final List<AdConfigurator> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new ConfigServer();
        System.setProperty("velvovik.config.url", server.url());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        // AdManagerBuilder.settings is static and one test sets the interval to 30, so this reset
        // keeps later tests from seeing interstitials as not ready.
        AdManagerBuilder.settings.setInterstitialInterval(0);
        System.clearProperty("velvovik.config.url");
    }

    /** Lets the main looper run while the SDK's background thread works. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 300 times with 10 ms sleeps, about three seconds, and returns without
        // failing; the idle after the loop runs anything posted just as the condition became true.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Gives background work about 50 ms, idling the main looper five times, with no condition to
     * wait for.
     */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private AdManager build(String id) {
        return AdManagerBuilder.newBuilder().withCasId(id).withListener(results::add).create(activity);
    }

    /**
     * Waits for the init result before returning, so callers can load ads straight away.
     */
    private AdManager buildTestMode(String id) throws InterruptedException {
        AdManager manager = AdManagerBuilder.newBuilder().withCasId(id).withDemoMode(true)
                .withListener(results::add).create(activity);
        waitFor(() -> !results.isEmpty());
        return manager;
    }

    /** Records the callbacks of one show. */
    static class Events implements AdEvents {
        final List<String> seen = new ArrayList<>();

        @Override public void onShown() { seen.add("shown"); }
        @Override public void onAdShown(AdInfo2 ad) { }
        @Override public void onComplete() { seen.add("completed"); }
        @Override public void onClosed() { seen.add("closed"); }
        @Override public void onError(String message) { seen.add("error:" + message); }
    }

    /**
     * Clicks the first Button in the showing ad dialog, then advances the main looper's clock 300
     * ms so delayed close work runs.
     */
    private void closeShownAd() throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Button close = findButton(dialog.getWindow().getDecorView());
        close.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Depth-first search returning the first Button found, or null when there is none, in which
     * case the click in closeShownAd throws.
     */
    private static Button findButton(View view) {
        if (view instanceof Button) return (Button) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Button found = findButton(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void managerGetsItsConfigFromTheServer() throws Exception {
        server.put("app.config", "{\"configId\":\"cfg-7\",\"bannerRefreshInterval\":45}");
        AdsManagerImpl manager = (AdsManagerImpl) build("app.config");
        waitFor(() -> !results.isEmpty());

        assertEquals(1, results.size());
        assertNull(results.get(0).getNetworkName());
        assertTrue(manager.isInitialized());
        assertEquals("cfg-7", manager.getConfig().getConfigId());
        assertEquals("remote", manager.getConfig().getSource());
        // The config's bannerRefreshInterval of 45 must reach the static settings.
        assertEquals(45, AdManagerBuilder.settings.getBannerRefreshInterval());
    }

    @Test
    public void unknownIdStillInitializesButAFailedConnectionKeepsTheListenerForLater() throws Exception {
        AdsManagerImpl unknown = (AdsManagerImpl) build("app.unknown");
        waitFor(() -> !results.isEmpty());
        assertEquals("Not registered ID", results.get(0).getNetworkName());
        assertTrue(unknown.isInitialized());

        results.clear();
        // Stopping the server first makes this build's connection fail, so it stays uninitialized
        // and its init listener is kept at the head of getInitListeners.
        server.stop();
        AdsManagerImpl offline = (AdsManagerImpl) build("app.offline");
        waitFor(() -> !results.isEmpty());
        assertEquals("Connection failed", results.get(0).getNetworkName());
        assertFalse(offline.isInitialized());
        assertNotNull(offline.getInitListeners().getHead());
    }

    @Test
    public void rewardedAndInterstitialLoadAndShowInTestMode() throws Exception {
        AdManager manager = buildTestMode("fullscreen");
        List<String> loaded = new ArrayList<>();
        manager.getListeners().add(new AdManagerListener() {
            @Override public void onLoaded(AdType type) { loaded.add(type.name()); }
            @Override public void onFailed(AdType type, String error) { loaded.add("failed " + type); }
        });
        manager.resetRewarded();
        manager.resetInterstitial();
        // At least two events may include failures, so the assertions below check each type by
        // name.
        waitFor(() -> loaded.size() >= 2);
        assertTrue(loaded.contains("Rewarded"));
        assertTrue(loaded.contains("Interstitial"));
        assertTrue(manager.isRewardedReady());
        assertTrue(manager.isInterstitialReady());

        Events rewarded = new Events();
        manager.showRewarded(activity, rewarded);
        waitFor(() -> rewarded.seen.contains("shown"));
        closeShownAd();
        waitFor(() -> rewarded.seen.contains("closed"));
        // Even though the closed ad was a rewarded one, "completed" still comes between "shown"
        // and "closed"; the interstitial below expects the same order.
        assertEquals(List.of("shown", "completed", "closed"), rewarded.seen);
        // Its impression reaches the app's analytics through Firebase Analytics.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log ->
                log.msg.startsWith(AdEventHub.INSTANCE.getImpressionEvent() + " ") && log.msg.contains("ad_type=Rewarded")));

        Events interstitial = new Events();
        manager.showInterstitial(activity, interstitial);
        waitFor(() -> interstitial.seen.contains("shown"));
        closeShownAd();
        waitFor(() -> interstitial.seen.contains("closed"));
        assertEquals(List.of("shown", "completed", "closed"), interstitial.seen);

        // Within the interval after an interstitial, no other is ready or shown.
        AdManagerBuilder.settings.setInterstitialInterval(30);
        // With the 30-second interval set, the interstitial just shown is enough to make the
        // manager report not ready.
        assertFalse(manager.isInterstitialReady());
        Events tooSoon = new Events();
        manager.showInterstitial(activity, tooSoon);
        waitFor(() -> !tooSoon.seen.isEmpty());
        // The show fails at once with the message for error 2001 and no other callback.
        assertEquals(List.of("error:" + AdErrors.getMessage(2001)), tooSoon.seen);
    }

    @Test
    public void bannerLoadsAndRefreshes() throws Exception {
        AdManager manager = buildTestMode("banner");
        List<AdInfo2> loaded = new ArrayList<>();
        BannerAd banner = new BannerAd(activity, manager);
        banner.setAdListener(new AdViewListener() {
            @Override public void onStart(BannerAd view) { }
            @Override public void onLoaded(BannerAd view, AdInfo2 ad) { loaded.add(ad); }
            @Override public void onFailed(BannerAd view, AdError2 error) { }
            @Override public void onStop(BannerAd view) { }
        });
        // A 10-second refresh means the clock loop below, which runs up to 15 simulated seconds,
        // should see a second load.
        banner.setRefreshInterval(10);
        activity.addContentView(banner, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        banner.setSize(AdSize2.banner);
        waitFor(() -> loaded.size() == 1);
        assertEquals(1, loaded.size());
        // Exactly one child is expected inside the banner after the first load.
        assertEquals(1, banner.getChildCount());

        for (int second = 0; second < 15 && loaded.size() < 2; second++) {
            // Advancing the clock a second at a time, with a settle after each step, gives the
            // background load time to post before the loop checks for a second load.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            settle();
        }
        waitFor(() -> loaded.size() == 2);
        assertEquals(2, loaded.size());
        banner.destroy();
    }
}
