/*
 * Acts as the mediation host for the rewarded ad adapter. It creates the adapter by class name
 * through reflection, loads an ad with server parameters that hold the placement, and shows it.
 * One Host object serves as both the load callback and the rewarded ad callback and records each
 * call as a string, so the tests compare the exact order of events. The main looper is idled after
 * every load and show, so callbacks posted to it are delivered before the assertions run.
 */
package tv.superawesome.plugins.publisher.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.rewarded.RewardItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Plays the ad host's part: creates the adapter by class name, loads a rewarded ad and shows it. */
@RunWith(RobolectricTestRunner.class)
public class SAAdMobRewardedAdTest {
    /**
     * The adapter is loaded by name, as a host would, so the test refers to its class only through
     * this string.
     */
    private static final String ADAPTER_CLASS = "tv.superawesome.plugins.publisher.admob.SAAdMobAdapter";
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void loadsShowsAndReportsTheReward() throws Exception {
        Bundle extras = new Bundle();
        // Test mode and orientation are passed as mediation extras; the placement travels
        // separately in the server parameters.
        extras.putBoolean("SA_TEST_MODE", true);
        extras.putInt("SA_ORIENTATION", 1);
        Host host = load("1234", extras);
        assertEquals(Arrays.asList("loaded"), host.events);

        host.ad.showAd(context);
        shadowOf(Looper.getMainLooper()).idle();

        // A full show must report video start, open, reward and close in that order, after the
        // earlier load.
        assertEquals(Arrays.asList("loaded", "videoStart", "opened", "reward", "closed"), host.events);
        // The reward handed over must be the very RewardItem.DEFAULT_REWARD instance.
        assertSame(RewardItem.DEFAULT_REWARD, host.reward);
    }

    @Test
    public void eventsOfAnotherPlacementDoNotReachTheAd() throws Exception {
        // Two adapters load different placements. Showing the second must leave the first with
        // only its load event and a null reward.
        Host first = load("11", new Bundle());
        Host second = load("22", new Bundle());

        second.ad.showAd(context);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("loaded"), first.events);
        assertNull(first.reward);
        assertSame(RewardItem.DEFAULT_REWARD, second.reward);
    }

    @Test
    public void nonNumericPlacementFailsTheLoad() throws Exception {
        // A placement that is not a number must fail the load with the adapter's message.
        // onSuccess is never called, so host.ad stays null.
        Host host = load("abc", new Bundle());

        assertNull(host.ad);
        assertEquals(Arrays.asList("failed: Failed to request ad, placementID is null or empty."), host.events);
    }

    private Host load(String placementId, Bundle extras) throws Exception {
        // A new adapter instance is made for every load, so two loads share no adapter object.
        Adapter adapter = (Adapter) Class.forName(ADAPTER_CLASS).getDeclaredConstructor().newInstance();
        Bundle serverParameters = new Bundle();
        // The placement travels under the key "parameter" of the server parameters.
        serverParameters.putString("parameter", placementId);
        Host host = new Host();
        adapter.loadRewardedAd(new MediationRewardedAdConfiguration(context, serverParameters, extras), host);
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    private static class Host implements MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>,
            MediationRewardedAdCallback {
        final List<String> events = new ArrayList<>();
        MediationRewardedAd ad;
        RewardItem reward;

        @Override
        public MediationRewardedAdCallback onSuccess(MediationRewardedAd ad) {
            this.ad = ad;
            events.add("loaded");
            return this;
        }

        @Override
        public void onFailure(AdError error) {
            events.add("failed: " + error.getMessage());
        }

        @Override
        public void onAdOpened() {
            events.add("opened");
        }

        @Override
        public void onAdClosed() {
            events.add("closed");
        }

        @Override
        public void onAdFailedToShow(AdError error) {
            events.add("failedToShow");
        }

        @Override
        public void reportAdClicked() {
            events.add("clicked");
        }

        @Override
        public void onVideoStart() {
            events.add("videoStart");
        }

        @Override
        public void onUserEarnedReward(RewardItem rewardItem) {
            reward = rewardItem;
            events.add("reward");
        }
    }
}
