/*
 * Tests the Pollfish SDK against a local PollfishServer whose URL is passed through the
 * "pollfish.server" system property. Each test first receives a survey while hidden, then shows it
 * in the activity's content. It then calls a method on the WebView's "Pollfish" JavaScript
 * interface, as the page script would. Listener callbacks append names to `calls`, so order and
 * count are asserted. Completing or being screened out removes both the panel and the survey.
 * Closing removes only the panel, so a later show works.
 */
package com.pollfish;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pollfish.builder.Params;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import pollfishserver.PollfishServer;

@RunWith(RobolectricTestRunner.class)
public class PollfishTest {
    /**
     * Callbacks are appended in arrival order; each test compares the whole list.
     */
    private final List<String> calls = new ArrayList<>();
    private PollfishServer server;
    private Activity activity;

    @Before
    public void setUp() {
        // The key matches the one given to Params.Builder in receiveSurvey.
        server = new PollfishServer("app-key").start();
        System.setProperty("pollfish.server", server.getUrl());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        // Clearing the property keeps one test's server URL from reaching the next.
        System.clearProperty("pollfish.server");
    }

    @Test
    public void aReceivedSurveyShowsItsCachedPageAndFinishingItFiresCompleted() throws Exception {
        receiveSurvey("user-1");
        Pollfish.show(activity);
        WebView page = panelPage(activity.findViewById(android.R.id.content));
        assertTrue(page.isShown());
        File cache = new File(activity.getCacheDir(), "pollfish");
        // The panel loads the page from the "pollfish" folder under the app cache dir, not from
        // the server.
        assertEquals("file://" + cache + "/index.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(Files.readString(new File(cache, "index.html").toPath()).contains("How often do you trade?"));
        assertTrue(new File(cache, "style.css").isFile());

        pageCalls(page, "surveyCompleted");
        assertEquals(List.of("received", "completed"), calls);
        assertNull(panelPage(activity.findViewById(android.R.id.content)));
        assertFalse(Pollfish.isPollfishPresent());
        // Await never fails on timeout, so the assert after it is what reports a missing event;
        // the events map is keyed by the requestUUID given at init.
        await(() -> server.getEvents().getOrDefault("user-1", List.of()).contains("survey_completed"));
        assertTrue(server.getEvents().get("user-1").contains("survey_completed"));
    }

    @Test
    public void aScreenedOutUserFiresNotEligibleAndTheSurveyIsGone() throws Exception {
        receiveSurvey("user-2");
        Pollfish.show(activity);
        pageCalls(panelPage(activity.findViewById(android.R.id.content)), "userNotEligible");
        assertEquals(List.of("received", "not eligible"), calls);
        assertNull(panelPage(activity.findViewById(android.R.id.content)));
        assertFalse(Pollfish.isPollfishPresent());
    }

    @Test
    public void closingThePanelFiresClosedAndKeepsTheSurveyForLater() throws Exception {
        receiveSurvey("user-3");
        Pollfish.show(activity);
        pageCalls(panelPage(activity.findViewById(android.R.id.content)), "close");
        assertEquals(List.of("received", "closed"), calls);
        assertNull(panelPage(activity.findViewById(android.R.id.content)));
        // Unlike completion, closing leaves the survey present, so the second show below displays
        // the page again.
        assertTrue(Pollfish.isPollfishPresent());
        Pollfish.show(activity);
        assertTrue(panelPage(activity.findViewById(android.R.id.content)).isShown());
    }

    /** As the app does: init with its key and the user's id, hide, and wait for the survey. */
    private void receiveSurvey(String userId) throws InterruptedException {
        // Each listener appends its own name to calls; the user id passed to requestUUID is the
        // key the server's events map uses.
        Pollfish.initWith(activity, new Params.Builder("app-key")
                .pollfishSurveyCompletedListener(info -> calls.add("completed"))
                .pollfishSurveyReceivedListener(info -> calls.add("received"))
                .pollfishClosedListener(() -> calls.add("closed"))
                .pollfishUserNotEligibleListener(() -> calls.add("not eligible"))
                .rewardMode(true).requestUUID(userId).releaseMode(true).build());
        Pollfish.hide();
        // Waits for the first callback, then insists it was "received" and nothing else.
        await(() -> !calls.isEmpty());
        assertEquals(List.of("received"), calls);
        assertTrue(Pollfish.isPollfishPresent());
    }

    /** What the page's script does: call the "Pollfish" object by name. */
    private static void pageCalls(WebView page, String method) throws Exception {
        // The shadow returns the object that the SDK registered under the name "Pollfish".
        Object bridge = shadowOf(page).getJavascriptInterface("Pollfish");
        // Reflection calls the public no-argument method of that name; if it does not exist,
        // getMethod throws NoSuchMethodException.
        bridge.getClass().getMethod(method).invoke(bridge);
        // Idling runs the UI work the bridge posted, such as removing the panel, before the caller
        // asserts.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Depth-first search for the first WebView under the view; null means no panel is on screen.
     */
    private static WebView panelPage(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = panelPage(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times with 10 ms sleeps, about five seconds, idling the main looper so
        // callbacks posted there run; it returns without failing when time runs out.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
