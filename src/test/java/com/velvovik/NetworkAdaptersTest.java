/*
 * Exercises the ad mediation engine's network adapters under Robolectric. Each run stores a
 * mediation config in a local ConfigServer under a manager id and builds an AdManager for that id.
 * It waits for the rewarded and interstitial loads, shows both and checks their event sequences,
 * then loads a banner and checks which network filled it. setUp starts the config servers and
 * points system properties at them, and tearDown undoes both. The helpers advance the main
 * looper's clock and also sleep in real time, so the SDKs' own threads can progress between looper
 * turns.
 */
package com.velvovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import ads.core.AdConfigurator;
import ads.core.AdError2;
import ads.core.AdInfo2;
import ads.core.AdManager;
import ads.core.AdManagerListener;
import ads.core.AdSize2;
import ads.core.AdType;
import ads.core.AdViewListener;
import casconfig.ConfigServer;
import com.bytedance.sdk.openadsdk.api.PAGSlots;
import fairbidserver.FairBidConfigServer;
import com.fyber.fairbid.internal.ServiceLocator;
import com.velvovik.sdk.nativead.NativeAdView;
import mediation.AdManagerBuilder;
import mediation.BannerAd;
import vunglertb.VungleBidServer;

/** The engine finds each network adapter by name and loads and shows its ads through the network's SDK. */
@RunWith(RobolectricTestRunner.class)
public class NetworkAdaptersTest {
    /** Network name and its settings; each adapter offers rewarded, interstitial and banner ads. */
    private static final Object[][] NETWORKS = {
            {"Unity", units("game-1")},
            {"AppLovin", units("k".repeat(86))},
            {"IronSource", units("is-app")},
            {"Vungle", units("vungle-app")},
            {"Pangle", units("pangle-app")},
            {"SuperAwesome", "{\"banner_Id\":\"101\",\"inter_Id\":\"102\",\"reward_Id\":\"103\"}"},
            {"Yandex", units("")},
            {"Dorlebex", "{}"},
            {"Chartboost", units("cb-app").replace("{", "{\"signature\":\"cb-sig\",")},
            // DT Exchange runs FairBid's placements 1 (interstitial), 2 (rewarded), 3 (banner).
            {"DTExchange", "{\"appId\":\"dt-app\",\"banner_Id\":\"3\",\"inter_Id\":\"1\",\"reward_Id\":\"2\"}"},
    };

    /**
     * Builds the waterfall settings with fixed unit ids b1, i1 and r1 under the banner_Id,
     * inter_Id and reward_Id keys. For example, units("game-1") gives
     * {"appId":"game-1","banner_Id":"b1","inter_Id":"i1","reward_Id":"r1"}.
     */
    private static String units(String appId) {
        return "{\"appId\":\"" + appId + "\",\"banner_Id\":\"b1\",\"inter_Id\":\"i1\",\"reward_Id\":\"r1\"}";
    }

    /**
     * The FairBid config served for app id dt-app has one UnityAds network and placements 1, 2 and
     * 3, matching the unit ids in the DTExchange settings.
     */
    private static final String FAIRBID_CONFIG = "{\"networks\":[{\"name\":\"UnityAds\",\"game_id\":\"g-1\"}],\"placements\":["
            + placement(1, "interstitial", "video") + "," + placement(2, "rewarded", "rewardedVideo") + ","
            + placement(3, "banner", "banner") + "]}";

    private static String placement(int id, String type, String instance) {
        // Appending "1" after the id makes each ad unit id the placement id followed by 1, so
        // placement 2 gets ad unit 21. Each waterfall holds a single UnityAds instance priced at
        // 1.0.
        return "{\"id\":" + id + ",\"name\":\"" + type + "\",\"ad_type\":\"" + type + "\",\"ad_units\":[{\"id\":" + id
                + "1,\"waterfall\":[{\"network\":\"UnityAds\",\"instance_id\":\"" + instance + "\",\"pricing_value\":1.0}]}]}";
    }

    private ConfigServer server;
    private FairBidConfigServer fairBidServer;
    private Activity activity;
    /**
     * Filled by the builder's listener; manager() clears it and then waits until it is non-empty.
     */
    private final List<AdConfigurator> results = new ArrayList<>();
    /**
     * Replaced on each manager() call with a concurrent list, because the listener may add to it
     * while the test thread is reading it.
     */
    private List<AdType> loadedTypes;
    /**
     * The banner's only child, captured by loadBanner before the banner is destroyed, so tests can
     * inspect native views afterwards.
     */
    private android.view.View bannerContent;

    @Before
    public void setUp() throws Exception {
        server = new ConfigServer();
        System.setProperty("velvovik.config.url", server.url());
        fairBidServer = new FairBidConfigServer();
        // Stored under dt-app, the appId that the DTExchange settings use.
        fairBidServer.putConfig("dt-app", FAIRBID_CONFIG);
        System.setProperty(ServiceLocator.CONFIG_URL_PROPERTY, fairBidServer.configUrl());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Clearing both properties keeps a later test from reaching servers that have already been
        // stopped.
        server.stop();
        System.clearProperty("velvovik.config.url");
        fairBidServer.stop();
        System.clearProperty(ServiceLocator.CONFIG_URL_PROPERTY);
    }

    /** Runs the main looper, its clock included, while the SDK's background thread works. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs at most 300 rounds, which is 30 s of looper time and about 3 s of real sleep. On
        // timeout it returns without failing, so callers assert the outcome themselves.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /**
     * Takes name and settings pairs. An odd count throws ArrayIndexOutOfBoundsException at
     * networks[i + 1]. The same weight list is used for banner, interstitial and rewarded ads.
     */
    private static String config(String... networks) {
        StringBuilder list = new StringBuilder();
        StringBuilder weights = new StringBuilder();
        for (int i = 0; i < networks.length; i += 2) {
            if (i > 0) { list.append(','); weights.append(','); }
            list.append("{\"net\":\"").append(networks[i]).append("\",\"settings\":")
                    .append(org.json.JSONObject.quote(networks[i + 1])).append('}');
            // Weights fall with position, so earlier networks weigh more. With two networks,
            // length 4 gives weights 4 and 2.
            weights.append(networks.length - i);
        }
        return "{\"networks\":[" + list + "],\"bannerWeights\":[" + weights + "],\"interstitialWeights\":["
                + weights + "],\"rewardedWeights\":[" + weights + "]}";
    }

    private AdManager manager(String id, String config) throws InterruptedException {
        server.put(id, config);
        results.clear();
        // The listener captures this local list, so a later manager() call that swaps loadedTypes
        // does not redirect this manager's load events.
        List<AdType> loaded = loadedTypes = new CopyOnWriteArrayList<>();
        AdManager manager = AdManagerBuilder.newBuilder().withCasId(id).withListener(results::add).create(activity);
        manager.getListeners().add(new AdManagerListener() {
            @Override public void onLoaded(AdType type) { loaded.add(type); }
            @Override public void onFailed(AdType type, String error) { }
        });
        // Returns once the builder's listener has reported at least once, or after waitFor times
        // out.
        waitFor(() -> !results.isEmpty());
        return manager;
    }

    private List<String> show(AdManager manager, AdType type) throws InterruptedException {
        MediationSdkTest.Events events = new MediationSdkTest.Events();
        if (type == AdType.Rewarded) manager.showRewarded(activity, events);
        else manager.showInterstitial(activity, events);
        // The ad plays at half real speed, so that the SDKs' threads keep up with its events as they would on a device.
        for (int i = 0; i < 1500 && !(events.seen.contains("closed") || events.seen.stream().anyMatch(e -> e.startsWith("error"))); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        return events.seen;
    }

    /**
     * Waits for each type's own load: isRewardedReady also holds while only an interstitial is loaded (the
     * SDK lets an interstitial stand in for a rewarded ad), and that show would take the interstitial.
     */
    private boolean loadFullscreen(AdManager manager) throws InterruptedException {
        waitFor(() -> loadedTypes.containsAll(List.of(AdType.Rewarded, AdType.Interstitial)));
        // Checked again because waitFor can time out silently. Both per-type loads and both
        // readiness flags must hold.
        return loadedTypes.containsAll(List.of(AdType.Rewarded, AdType.Interstitial))
                && manager.isRewardedReady() && manager.isInterstitialReady();
    }

    private AdInfo2 loadBanner(AdManager manager) throws InterruptedException {
        List<AdInfo2> loaded = new ArrayList<>();
        BannerAd banner = new BannerAd(activity, manager);
        banner.setAdListener(new AdViewListener() {
            @Override public void onStart(BannerAd view) { }
            @Override public void onLoaded(BannerAd view, AdInfo2 ad) { loaded.add(ad); }
            @Override public void onFailed(BannerAd view, AdError2 error) { }
            @Override public void onStop(BannerAd view) { }
        });
        // The banner is attached to the activity's content before its size is set.
        activity.addContentView(banner, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        banner.setSize(AdSize2.banner);
        waitFor(() -> !loaded.isEmpty());
        // Exactly one child, the network's ad view. If waitFor timed out with nothing loaded, this
        // assertion fails first.
        assertEquals(1, banner.getChildCount());
        bannerContent = banner.getChildAt(0);
        banner.destroy();
        // The agent's view is destroyed on the main thread while the SDK's thread waits for it.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // Null only if no load was reported.
        return loaded.isEmpty() ? null : loaded.get(0);
    }

    private AdInfo2 loadsAndShows(String id, String net, String settings) throws Exception {
        AdManager manager = manager(id, config(net, settings));
        assertTrue(net, loadFullscreen(manager));
        // The rewarded show must produce exactly these three events in this order.
        assertEquals(net, List.of("shown", "completed", "closed"), show(manager, AdType.Rewarded));
        List<String> interstitial = show(manager, AdType.Interstitial);
        // The interstitial may report other events, such as clicks, as long as shown and closed
        // are among them.
        assertTrue(net + " " + interstitial, interstitial.contains("shown") && interstitial.contains("closed"));
        AdInfo2 banner = loadBanner(manager);
        // The banner must come from the network under test. Null stands in for a banner that never
        // loaded, so the assertion message names the network.
        assertEquals(net, banner == null ? null : banner.getNetwork());
        return banner;
    }

    @Test
    public void eachNetworkLoadsAndShowsItsAds() throws Exception {
        // The "app." prefix gives each network its own config entry on the server.
        for (Object[] network : NETWORKS) loadsAndShows("app." + network[0], (String) network[0], (String) network[1]);
    }

    /** Unit ids under the bidding keys: the network's bidding unit bids, wins and shows each ad type. */
    @Test
    public void biddingUnitsBidWinAndShow() throws Exception {
        // IronSource's ads disclose no revenue: the bid is the network's configured price (its floor).
        assertEquals(2.0, loadsAndShows("bid.IronSource", "IronSource", rtb("is-app")).getCpm(), 0.0);
        // Maps the bidding units onto FairBid placements 3 (banner), 1 (interstitial) and 2
        // (rewarded), as in the DTExchange entry of NETWORKS.
        loadsAndShows("bid.DTExchange", "DTExchange", rtb("dt-app").replace("b1", "3").replace("i1", "1").replace("r1", "2"));
        // Pangle's slots bid the price its ads carry; its banner slot is a native ad shown as a banner.
        for (String slot : new String[]{"b1", "i1", "r1"}) PAGSlots.setBidPrice(slot, 1.5);
        // Swapping banner_rtb for banner_native_rtb makes the banner unit load as a native ad.
        loadsAndShows("bid.Pangle", "Pangle", rtb("pangle-app").replace("banner_rtb", "banner_native_rtb"));
        NativeAdView nativeView = (NativeAdView) bannerContent;
        // The Pangle native stub uses the slot id as the ad's title, so the headline shows b1.
        assertEquals("b1", nativeView.getHeadlineView().getText().toString());
        // "Open" is the stub's fixed button text.
        assertEquals("Open", ((android.widget.TextView) nativeView.getCallToActionView()).getText().toString());

        // Vungle's units bid on its bid server (the endpoint's price); its banner slot is a native ad too.
        VungleBidServer bidServer = new VungleBidServer();
        // Set before manager() builds the AdManager, so this run's bids go to the local bid
        // server.
        System.setProperty("vungle.rtb.url", bidServer.url());
        // The price 2.0 is tied to endpoint ep-1, which the settings below name as endPointId.
        bidServer.putBid("ep-1", 2.0);
        try {
            loadsAndShows("bid.Vungle", "Vungle", rtb("vungle-app").replace("banner_rtb", "banner_native_rtb")
                    .replace("{", "{\"publisherId\":\"pub-1\",\"endPointId\":\"ep-1\","));
            assertEquals("b1", ((NativeAdView) bannerContent).getHeadlineView().getText().toString());
        } finally {
            // Stopped in finally so that a failed assertion still releases the server and the
            // property.
            bidServer.stop();
            System.clearProperty("vungle.rtb.url");
        }
    }

    private static String rtb(String appId) {
        // Bidding counterpart of units(): the same ids b1, i1 and r1, under banner_rtb, inter_rtb
        // and reward_rtb.
        return "{\"appId\":\"" + appId + "\",\"banner_rtb\":\"b1\",\"inter_rtb\":\"i1\",\"reward_rtb\":\"r1\"}";
    }

    @Test
    public void aNetworkNotInstalledOrWithoutFillIsSkippedForTheNext() throws Exception {
        // "Missing" comes first and gets weight 4 against Unity's 2, so the engine tries it first
        // and must move on to Unity.
        AdManager manager = manager("app.skip", config("Missing", "{}", "Unity", (String) NETWORKS[0][1]));
        AdInfo2 banner = loadBanner(manager);
        assertEquals("Unity", banner == null ? null : banner.getNetwork());

        // These Vungle settings carry only an appId and no unit ids.
        manager = manager("app.nofill", config("Vungle", "{\"appId\":\"vungle-app\"}", "Unity", (String) NETWORKS[0][1]));
        banner = loadBanner(manager);
        assertEquals("Unity", banner == null ? null : banner.getNetwork());

        // A bidding unit whose bid server makes no bid leaves the banner to the waterfall.
        VungleBidServer bidServer = new VungleBidServer();
        System.setProperty("vungle.rtb.url", bidServer.url());
        try {
            // No bid was put for ep-2, so the bid server makes no bid.
            manager = manager("app.nobid", config("Vungle", "{\"appId\":\"vungle-app\",\"banner_rtb\":\"b1\",\"endPointId\":\"ep-2\"}",
                    "Unity", (String) NETWORKS[0][1]));
            banner = loadBanner(manager);
            assertEquals("Unity", banner == null ? null : banner.getNetwork());
        } finally {
            bidServer.stop();
            System.clearProperty("vungle.rtb.url");
        }
    }
}
