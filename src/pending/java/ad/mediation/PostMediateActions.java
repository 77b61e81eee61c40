/*
 * Reacts to response headers by turning on debug logging, registering an AdMob test device and
 * scheduling the test suite to open on the foreground activity. processHeaders parses the headers
 * into an immutable HeaderConfig, then applies each setting, and any exception ends in a debug
 * log. Opening the suite runs through the scheduler, then the executor passed in as a
 * MainThreadExecutor, then the launcher, with the delay in seconds. The scheduled flag allows at
 * most one launch to be scheduled per instance, and debugEnabled allows the test device id to be
 * registered only once.
 */
package ad.mediation;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.fyber.fairbid.internal.ActivityProvider;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.sdk.mediation.adapter.gam.GAMAdapter;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PostMediateActions {
    public final ExecutorService executor;
    public final ScheduledExecutorService scheduler;
    public final ActivityProvider activityProvider;
    public final TestSuiteUtils offerwallLauncher;

    /**
     * Set on the first successful schedule and not reset here, so later schedule requests are
     * ignored.
     */
    public final AtomicBoolean scheduled = new AtomicBoolean(false);
    /**
     * Guards the AdMob test device registration so it runs at most once per instance.
     */
    public final AtomicBoolean debugEnabled = new AtomicBoolean(false);

    public PostMediateActions(MainThreadExecutor executor, ScheduledThreadPoolExecutor scheduler, ContextReference activityProvider, TestSuiteUtils offerwallLauncher) {
        this.executor = executor;
        this.scheduler = scheduler;
        this.activityProvider = activityProvider;
        this.offerwallLauncher = offerwallLauncher;
    }
    
    private void launchOfferWall(Activity activity, com.fyber.offerwall.e5_2 launchMode) {
        TestSuiteUtils.openTestSuite(activity, launchMode);
    }

    private void dispatchLaunch(Activity activity, com.fyber.offerwall.e5_2 launchMode) {
        // Moves from the scheduler thread to the executor, so the launch runs there rather than on
        // the scheduler.
        executor.execute(() -> launchOfferWall(activity, launchMode));
    }

    public final void scheduleOfferWall(int delayInSeconds, com.fyber.offerwall.e5_2 launchMode) {
        // The activity is captured now, not when the delay ends, so the suite opens on whichever
        // activity was in front at scheduling time.
        Activity currentActivity = activityProvider.getForegroundActivity();
        // Without a foreground activity nothing is scheduled and the flag stays false, so a later
        // call can still try.
        if (currentActivity != null && scheduled.compareAndSet(false, true)) {
            scheduler.schedule(
                    () -> dispatchLaunch(currentActivity, launchMode),
                    delayInSeconds,
                    TimeUnit.SECONDS
            );
        }
    }

    public final void processHeaders(Map<String, List<String>> headers) {
        try {
            HeaderConfig config = HeaderConfig.fromHeaders(headers);

            // Turns on if the debugLogging header is present or the FairBid tag is loggable at
            // VERBOSE; nothing here turns it off again.
            boolean shouldEnableDebugLogs = config.debugLogging || Log.isLoggable("FairBid", Log.VERBOSE);
            
            if (shouldEnableDebugLogs) {
                Logger.setDebugLogging(true);
                SdkDebug.loggingEnabled = true;
            }
            
            // Only the first non-null device id seen across calls is registered.
            if (config.adMobTestDeviceId != null && debugEnabled.compareAndSet(false, true)) {
                GAMAdapter.a_2.a(config.adMobTestDeviceId);
            }

            // A header-requested suite takes priority over the system-property check. A negative
            // delay becomes 5 seconds, so a delay header of -3 or one that fails to parse gives 5,
            // while 0 opens it at once.
            if (config.showDebugSuite) {
                int delay = config.debugSuiteDelay >= 0 ? config.debugSuiteDelay : 5;
                scheduleOfferWall(delay, com.fyber.offerwall.e5_2.DEBUG_HEADERS);
            } else if (Log.isLoggable("FairBidTestSuite", Log.VERBOSE)) {
                int delay = config.debugSuiteDelay >= 0 ? config.debugSuiteDelay : 5;
                scheduleOfferWall(delay, com.fyber.offerwall.e5_2.ADB_SETPROP);
            }
        } catch (Exception e) {
            // Exceptions from parsing or applying headers are logged at debug level and not
            // rethrown.
            Logger.debug("Exception in PostMediateActions", e);
        }
    }

    public static final class HeaderConfig {
        /**
         * Returned for null or empty headers: both switches off, delay -1 meaning unset, and no
         * device id.
         */
        public static final HeaderConfig EMPTY = new HeaderConfig(false, false, -1, null);
        
        public final boolean debugLogging;
        public final boolean showDebugSuite;
        public final int debugSuiteDelay;
        public final String adMobTestDeviceId;

        public HeaderConfig(boolean debugLogging, boolean showDebugSuite, int debugSuiteDelay, String adMobTestDeviceId) {
            this.debugLogging = debugLogging;
            this.showDebugSuite = showDebugSuite;
            this.debugSuiteDelay = debugSuiteDelay;
            this.adMobTestDeviceId = adMobTestDeviceId;
        }

        public static HeaderConfig fromHeaders(Map<String, List<String>> headers) {
            if (headers == null || headers.isEmpty()) {
                return EMPTY;
            }

            // Only the presence of these keys counts; the debugLogging value is ignored, and the
            // delay header requests the suite even when its value does not parse.
            boolean debugLogging = headers.containsKey("debugLogging");
            boolean showDebugSuite = headers.containsKey("showMediationDebugSuiteDelay");
            int debugSuiteDelay = parseDebugSuiteDelay(headers);
            String adMobTestDeviceId = parseAdMobDeviceId(headers);

            return new HeaderConfig(debugLogging, showDebugSuite, debugSuiteDelay, adMobTestDeviceId);
        }

        private static int parseDebugSuiteDelay(Map<String, List<String>> headers) {
            int delay = -1;
            List<String> delayHeader = headers.get("showMediationDebugSuiteDelay");
            
            if (delayHeader != null && !delayHeader.isEmpty()) {
                try {
                    // Only the first value counts; for example, values 10 and 20 give 10.
                    delay = Integer.parseInt(delayHeader.get(0));
                    Logger.debug("showMediationDebugSuiteDelay header found, delaying debug suite by " + delay + " seconds");
                } catch (NumberFormatException e) {
                    // On a bad number the delay stays -1, which processHeaders later turns into
                    // the 5-second default.
                    Logger.debug("Invalid value for showMediationDebugSuiteDelay: " + TextUtils.join(";", delayHeader));
                }
            }
            
            return delay;
        }

        private static String parseAdMobDeviceId(Map<String, List<String>> headers) {
            List<String> testDevicesHeader = headers.get("admobTestDeviceIds");
            
            if (testDevicesHeader != null && !testDevicesHeader.isEmpty()) {
                // Only the first entry is used, and any further ids in the list are ignored.
                String deviceId = testDevicesHeader.get(0);
                Logger.debug("admobTestDeviceIds header found, adding test devices id for AdMob - " + deviceId);
                return deviceId;
            }
            
            return null;
        }
    }
}
