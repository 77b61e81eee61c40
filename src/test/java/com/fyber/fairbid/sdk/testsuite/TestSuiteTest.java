/*
 * Drives the SDK's test-suite screens against a local config server and a local exchange server.
 * The config declares three networks and three placements: an auction interstitial, a rewarded ad
 * and a banner. `openTestSuite` starts the SDK, opens the suite as a popup, and builds the started
 * activity from the intent Robolectric records. The helpers `shown`, `rows`, `texts`, `rowOf` and
 * `click` let the tests read fragments and list rows as text and tap rows. The tests check the
 * summary screen, the network list, a network's request and show buttons, placement search and
 * auction results, and the placement store built from the config.
 */
package com.fyber.fairbid.sdk.testsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fyber.fairbid.ads.FairBid;
import com.fyber.fairbid.internal.Framework;
import com.fyber.fairbid.internal.ServiceLocator;
import com.fyber.fairbid.sdk.R;
import com.fyber.fairbid.sdk.testsuite.views.TestSuiteActivity;
import com.fyber.offerwall.TestSuiteOpeningMethod;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ad.mediation.FullScreenPlacementDetailsFragment;
import ad.mediation.NetworkDetailFragment;
import ad.mediation.NetworksListFragment;
import ad.mediation.RelevantNetworks;
import ad.mediation.SdkInfoFragment;
import ad.mediation.TestSuiteUtils;
import ad.mediation.TestSuitePlacement;
import com.fyber.offerwall.LineItemStatus;
import com.fyber.offerwall.PlacementManager2;
import com.fyber.offerwall.PlacementsFragment;
import mediation.LineItemState;
import mediation.TestSuiteAdUnit;
import com.fyber.fairbid.mediation.Network;
import fairbidexchange.ExchangeServer;
import fairbidserver.FairBidConfigServer;

@RunWith(RobolectricTestRunner.class)
public class TestSuiteTest {

	// Unity Ads has its game id; Chartboost is named without its credentials.
	private static final String CONFIG = "{\"networks\":[{\"name\":\"UnityAds\",\"game_id\":\"g-1\"},{\"name\":\"Chartboost\"},{\"name\":\"fyber\"}],"
			+ "\"placements\":["
			+ "{\"id\":1,\"name\":\"Level end\",\"ad_type\":\"interstitial\",\"ad_units\":[{\"id\":11,\"auction\":true,\"waterfall\":["
			+ "{\"network\":\"Chartboost\",\"instance_id\":\"cb-inter\"},{\"network\":\"UnityAds\",\"instance_id\":\"video\"}]}]},"
			+ "{\"id\":2,\"name\":\"Bonus coins\",\"ad_type\":\"rewarded\",\"ad_units\":[{\"id\":21,\"waterfall\":["
			+ "{\"network\":\"UnityAds\",\"instance_id\":\"rewardedVideo\"}]}]},"
			+ "{\"id\":3,\"name\":\"Home banner\",\"ad_type\":\"banner\",\"ad_units\":[{\"id\":31,\"waterfall\":["
			+ "{\"network\":\"UnityAds\",\"instance_id\":\"homeBanner\"}]}]}]}";

	private FairBidConfigServer server;
	private ExchangeServer exchange;
	/**
	 * A plain activity that starts the SDK and launches the test suite.
	 */
	private Activity host;

	@Before
	public void setUp() throws Exception {
		server = new FairBidConfigServer();
		// The config is stored under app id "app-ts", which every test starts the SDK with.
		server.putConfig("app-ts", CONFIG);
		System.setProperty(ServiceLocator.CONFIG_URL_PROPERTY, server.configUrl());
		exchange = new ExchangeServer();
		System.setProperty(ServiceLocator.EVENTS_URL_PROPERTY, exchange.eventsUrl());
		// The exchange server supplies both the events URL and the auction URL, so auction
		// requests and event reports go to the same local server.
		System.setProperty(ServiceLocator.EXCHANGE_URL_PROPERTY, exchange.auctionUrl());
		// A normal permission: granted at install on a device.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty(ServiceLocator.CONFIG_URL_PROPERTY);
		exchange.stop();
		System.clearProperty(ServiceLocator.EVENTS_URL_PROPERTY);
		System.clearProperty(ServiceLocator.EXCHANGE_URL_PROPERTY);
		// The first test sets this static field, so it is reset here so the value does not reach
		// other tests.
		Framework.pluginVersion = null;
	}

	/**
	 * Polls up to 500 rounds of 10 ms looper time and a 10 ms real sleep, then idles the looper
	 * once more before the final assertion.
	 */
	private void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("waited in vain", condition.getAsBoolean());
	}

	/**
	 * Robolectric records the started activity's intent instead of launching it, so the test
	 * builds `TestSuiteActivity` from that intent. The intent must name that class and carry
	 * "popup" as its opening method. The last idle lets the first fragment be committed before
	 * anything reads it.
	 */
	private TestSuiteActivity openTestSuite() throws InterruptedException {
		FairBid.configureForAppId("app-ts").disableAutoRequesting().start(host);
		await(FairBid::isStarted);
		TestSuiteUtils.Companion.openTestSuite(host, TestSuiteOpeningMethod.POPUP);
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(TestSuiteActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("popup", intent.getStringExtra("opening_method"));
		ActivityController<TestSuiteActivity> controller = Robolectric.buildActivity(TestSuiteActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	/**
	 * Idles the looper first so pending fragment transactions apply, then returns whatever
	 * fragment is in the frame, which may be null.
	 */
	private static Fragment shown(Activity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getFragmentManager().findFragmentById(R.id.fragment_frame);
	}

	/** The texts of a list's rows, as its adapter makes them. */
	private static List<String> rows(ListView list) {
		// `getView` is called with no view to reuse, so each row is built fresh from the list's
		// adapter.
		ListAdapter adapter = list.getAdapter();
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) texts.add(texts(adapter.getView(i, null, list)));
		return texts;
	}

	/**
	 * Returns the text of a `TextView`. For a `ViewGroup` it joins the texts of the visible
	 * children, each followed by '|'; any other view gives an empty string. For example, a row
	 * whose visible children read "Unity" and "video" becomes "Unity|video|".
	 */
	private static String texts(View view) {
		if (view instanceof TextView) return ((TextView) view).getText().toString();
		StringBuilder text = new StringBuilder();
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (group.getChildAt(i).getVisibility() == View.VISIBLE) text.append(texts(group.getChildAt(i))).append('|');
			}
		}
		return text.toString();
	}

	/**
	 * Returns the index of the first row whose text contains the given text. If no row matches, it
	 * throws an `AssertionError` that lists all rows.
	 */
	private static int rowOf(ListView list, String text) {
		List<String> rows = rows(list);
		for (int i = 0; i < rows.size(); i++) if (rows.get(i).contains(text)) return i;
		throw new AssertionError(text + " not in " + rows);
	}

	private static void click(ListView list, int position) {
		// Taps the row through the list's item-click path, using a freshly built row view and the
		// position as its id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void sdkInfoAndNetworkListShowTheStartedNetworks() throws Exception {
		// Set before the SDK starts for this test, and reset in `tearDown`.
		Framework.pluginVersion = "1.0";
		TestSuiteActivity activity = openTestSuite();
		Fragment info = shown(activity);
		assertTrue(info instanceof SdkInfoFragment);
		View view = info.getView();
		// Chartboost lacks its credentials: the main screen's status panel is sad and tells how many networks have issues.
		RelevantNetworks analysis = ServiceLocator.INSTANCE.getMediationManager().getMediationAnalysis();
		// Counts the networks the mediation analysis marks as invalid. The summary line is
		// formatted with that count and the total number of networks.
		long issues = analysis.getNetworks().stream().filter(network -> !network.isValid()).count();
		assertEquals(activity.getString(R.string.fb_ts_mediation_status_sad),
				((TextView) view.findViewById(R.id.TestSuite_TitleLabel)).getText().toString());
		assertEquals(activity.getString(R.string.fb_ts_mediation_summary_sad_main_screen_hint, issues, analysis.getNetworks().size()),
				((TextView) view.findViewById(R.id.TestSuite_MediationSummaryLabel)).getText().toString());
		assertEquals(activity.getString(R.string.fb_ts_main_screen_app_id_text, "app-ts"),
				((TextView) view.findViewById(R.id.app_id)).getText().toString());
		assertEquals(activity.getString(R.string.fb_ts_sdk_version, "3.43.0"),
				((TextView) view.findViewById(R.id.sdk_version)).getText().toString());

		view.findViewById(R.id.TestSuite_StatusFrame).performClick();
		// Tapping the status frame opens the network list. The test waits until the list is shown
		// and has more than two rows.
		await(() -> shown(activity) instanceof NetworksListFragment
				&& rows(shown(activity).getView().findViewById(R.id.TestSuite_NetworkList)).size() > 2);
		ListView networks = shown(activity).getView().findViewById(R.id.TestSuite_NetworkList);
		// Unity Ads has its credentials and must reach the success status. Chartboost, configured
		// without credentials, shows the missing-credentials status.
		await(() -> rows(networks).get(rowOf(networks, "Unity Ads")).contains(activity.getString(R.string.fb_ts_mediation_network_status_success)));
		assertTrue(rows(networks).get(rowOf(networks, "Chartboost"))
				.contains(activity.getString(R.string.fb_ts_mediation_network_status_missing_credentials)));

	}

	@Test
	public void networkScreenFetchesAndShowsATestAd() throws Exception {
		TestSuiteActivity activity = openTestSuite();
		// Opens the network list from the summary screen, as the first test does, then opens the
		// Unity Ads detail screen.
		shown(activity).getView().findViewById(R.id.TestSuite_StatusFrame).performClick();
		await(() -> shown(activity) instanceof NetworksListFragment
				&& rows(shown(activity).getView().findViewById(R.id.TestSuite_NetworkList)).toString().contains("Unity Ads"));
		ListView networks = shown(activity).getView().findViewById(R.id.TestSuite_NetworkList);
		click(networks, rowOf(networks, "Unity Ads"));
		await(() -> shown(activity) instanceof NetworkDetailFragment);
		ListView status = shown(activity).getView().findViewById(R.id.TestSuite_Network_StatusInfoList);
		await(() -> rows(status).toString().contains("video"));
		assertTrue(rows(status).toString().contains(activity.getString(R.string.fb_ts_network_adapter_started)));

		// The bars make the match exact: "|video|" is not found in a row reading "rewardedVideo|",
		// so this finds the "video" instance and not "rewardedVideo".
		int row = rowOf(status, "|video|");
		// This row view is built once and its two buttons are watched directly. Before a request,
		// only request is enabled.
		View instance = status.getAdapter().getView(row, null, status);
		View request = instance.findViewById(R.id.placement_request);
		View show = instance.findViewById(R.id.placement_show);
		assertTrue(request.isEnabled());
		assertFalse(show.isEnabled());
		// Requesting enables show and disables request. Showing then reverses this, so the
		// instance can be requested again.
		request.performClick();
		await(show::isEnabled);
		assertFalse(request.isEnabled());

		show.performClick();
		await(request::isEnabled);
		assertFalse(show.isEnabled());
	}

	@Test
	public void placementsListFiltersBySearchAndDetailsFollowTheRequest() throws Exception {
		TestSuiteActivity activity = openTestSuite();
		// Opens the placements screen from the summary screen.
		shown(activity).getView().findViewById(R.id.TestSuite_Placements).performClick();
		await(() -> shown(activity) instanceof PlacementsFragment);
		View screen = shown(activity).getView();
		ListView placements = screen.findViewById(R.id.placements_list);
		// The three placements, sorted by name, then the list's footer.
		await(() -> rows(placements).size() == 4);
		assertTrue(rows(placements).get(0).contains("Bonus coins"));

		((EditText) screen.findViewById(R.id.placement_name_search)).setText("LEVEL");
		await(() -> rows(placements).size() == 2);
		assertTrue(rows(placements).get(0).contains("Level end"));

		click(placements, 0);
		await(() -> shown(activity) instanceof FullScreenPlacementDetailsFragment);
		View details = shown(activity).getView();
		ListView lineItems = details.findViewById(R.id.instances_within_placement_info_list);
		await(() -> rows(lineItems).toString().contains("video"));
		// Line-item rows contain the network and the instance joined by " - ". Show stays disabled
		// until a request fills.
		int video = rowOf(lineItems, "- video");
		View show = details.findViewById(R.id.show_button);
		assertFalse(show.isEnabled());

		// A test-suite request stands on the auction alone (no fallback to the waterfall's fill): the exchange's bid wins.
		exchange.addBid(1, false, 2.0, "<html>exchange ad</html>", 60);
		details.findViewById(R.id.request_button).performClick();
		await(show::isEnabled);
		// Chartboost, which has no credentials, is marked with an adapter error. The Unity Ads
		// video row shows a fill, matched by a child text beginning with "fill".
		assertTrue(rows(lineItems).get(rowOf(lineItems, "Chartboost - cb-inter")).contains("adapter error"));
		assertTrue(rows(lineItems).get(video).contains("|fill"));
		View summary = details.findViewById(R.id.auction_summary_container);
		await(() -> summary.getVisibility() == View.VISIBLE);
		// The auction summary names the winner through the marketplace network's marketing name
		// plus the label the local exchange gives it.
		assertEquals(activity.getString(R.string.winner_ad, Network.FYBERMARKETPLACE.getMarketingName() + " (Exchange stand-in)"),
				((TextView) details.findViewById(R.id.auction_summary_winner)).getText().toString());
	}

	@Test
	public void placementStoreHoldsTheConfigsPlacementsWithTheirLineItemsByKind() throws Exception {
		FairBid.configureForAppId("app-ts").disableAutoRequesting().start(host);
		await(FairBid::isStarted);
		// The store is a singleton filled from the started SDK's config. The test waits until it
		// holds all three placements.
		PlacementManager2 store = PlacementManager2.getInstance();
		await(() -> store.getPlacements().size() == 3);

		TestSuitePlacement level = store.getPlacement("Level end");
		assertEquals(1, level.getAdUnits().size());
		TestSuiteAdUnit unit = level.getAdUnits().get(0);
		assertEquals(11, unit.getId());
		List<String> waterfall = new ArrayList<>();
		// The waterfall line items keep the config's order, Chartboost then Unity Ads, and none of
		// them has been requested yet.
		for (LineItemState item : unit.getWaterfallLineItems()) {
			waterfall.add(item.getNetworkName() + "/" + item.getInstanceId());
			assertEquals(LineItemStatus.NOT_REQUESTED, item.getStatus());
		}
		assertEquals(List.of("Chartboost/cb-inter", "UnityAds/video"), waterfall);
		// The exchange's marketplace is listed after the programmatic instances, idle until an auction.
		LineItemState marketplace = unit.getProgrammaticLineItems().get(unit.getProgrammaticLineItems().size() - 1);
		assertEquals("fyber", marketplace.getNetworkName());
		assertEquals(LineItemStatus.IDLE, marketplace.getStatus());
		// No non-traditional line items come from this config, and a placement name that is not in
		// the config gives null.
		assertTrue(unit.getNonTraditionalLineItems().isEmpty());
		assertNull(store.getPlacement("Unknown"));
	}
}
