package com.fyber.fairbid.sdk.testsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fyber.fairbid.ads.FairBid;
import com.fyber.fairbid.internal.ServiceLocator;
import com.fyber.fairbid.sdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ad.mediation.NetworkDetailFragment;
import ad.mediation.NetworksListFragment;
import ad.mediation.TestSuitePlacement;
import com.fyber.offerwall.LineItemStatus;
import com.fyber.offerwall.PlacementManager2;
import mediation.LineItemState;
import mediation.TestSuiteAdUnit;
import fairbidexchange.ExchangeServer;
import fairbidserver.FairBidConfigServer;

@RunWith(RobolectricTestRunner.class)
public class TestSuiteTest {

	// Unity Ads has its game id; Chartboost is named without its credentials.
	private static final String CONFIG = "{\"networks\":[{\"name\":\"UnityAds\",\"game_id\":\"g-1\"},{\"name\":\"Chartboost\"}],"
			+ "\"placements\":["
			+ "{\"id\":1,\"name\":\"Level end\",\"ad_type\":\"interstitial\",\"ad_units\":[{\"id\":11,\"waterfall\":["
			+ "{\"network\":\"Chartboost\",\"instance_id\":\"cb-inter\"},{\"network\":\"UnityAds\",\"instance_id\":\"video\"}]}]},"
			+ "{\"id\":2,\"name\":\"Bonus coins\",\"ad_type\":\"rewarded\",\"ad_units\":[{\"id\":21,\"waterfall\":["
			+ "{\"network\":\"UnityAds\",\"instance_id\":\"rewardedVideo\"}]}]},"
			+ "{\"id\":3,\"name\":\"Home banner\",\"ad_type\":\"banner\",\"ad_units\":[{\"id\":31,\"waterfall\":["
			+ "{\"network\":\"UnityAds\",\"instance_id\":\"homeBanner\"}]}]}]}";

	private FairBidConfigServer server;
	private ExchangeServer exchange;
	private Activity host;

	@Before
	public void setUp() throws Exception {
		server = new FairBidConfigServer();
		server.putConfig("app-ts", CONFIG);
		System.setProperty(ServiceLocator.CONFIG_URL_PROPERTY, server.configUrl());
		exchange = new ExchangeServer();
		System.setProperty(ServiceLocator.EVENTS_URL_PROPERTY, exchange.eventsUrl());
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
	}

	private void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("waited in vain", condition.getAsBoolean());
	}

	/** The started SDK's network list in an activity holding the test suite's fragment frame. */
	private Activity openNetworkList() throws InterruptedException {
		FairBid.configureForAppId("app-ts").disableAutoRequesting().start(host);
		await(FairBid::isStarted);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(R.layout.fb_activity_test_suite);
		activity.getFragmentManager().beginTransaction().replace(R.id.fragment_frame, new NetworksListFragment()).commit();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static Fragment shown(Activity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getFragmentManager().findFragmentById(R.id.fragment_frame);
	}

	/** The texts of a list's rows, as its adapter makes them. */
	private static List<String> rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) texts.add(texts(adapter.getView(i, null, list)));
		return texts;
	}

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

	private static int rowOf(ListView list, String text) {
		List<String> rows = rows(list);
		for (int i = 0; i < rows.size(); i++) if (rows.get(i).contains(text)) return i;
		throw new AssertionError(text + " not in " + rows);
	}

	private static void click(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void networkListShowsTheStartedNetworksWithTheirState() throws Exception {
		Activity activity = openNetworkList();
		await(() -> rows(shown(activity).getView().findViewById(R.id.TestSuite_NetworkList)).size() > 2);
		ListView networks = shown(activity).getView().findViewById(R.id.TestSuite_NetworkList);
		await(() -> rows(networks).get(rowOf(networks, "Unity Ads")).contains(activity.getString(R.string.fb_ts_mediation_network_status_success)));
		assertTrue(rows(networks).get(rowOf(networks, "Chartboost"))
				.contains(activity.getString(R.string.fb_ts_mediation_network_status_missing_credentials)));
	}

	@Test
	public void networkScreenFetchesAndShowsATestAd() throws Exception {
		Activity activity = openNetworkList();
		await(() -> rows(shown(activity).getView().findViewById(R.id.TestSuite_NetworkList)).toString().contains("Unity Ads"));
		ListView networks = shown(activity).getView().findViewById(R.id.TestSuite_NetworkList);
		click(networks, rowOf(networks, "Unity Ads"));
		await(() -> shown(activity) instanceof NetworkDetailFragment);
		ListView status = shown(activity).getView().findViewById(R.id.TestSuite_Network_StatusInfoList);
		await(() -> rows(status).toString().contains("video"));
		assertTrue(rows(status).toString().contains(activity.getString(R.string.fb_ts_network_adapter_started)));

		int row = rowOf(status, "|video|");
		View instance = status.getAdapter().getView(row, null, status);
		View request = instance.findViewById(R.id.placement_request);
		View show = instance.findViewById(R.id.placement_show);
		assertTrue(request.isEnabled());
		assertFalse(show.isEnabled());
		request.performClick();
		await(show::isEnabled);
		assertFalse(request.isEnabled());

		show.performClick();
		await(request::isEnabled);
		assertFalse(show.isEnabled());
	}

	@Test
	public void placementStoreHoldsTheConfigsPlacementsWithTheirLineItemsByKind() throws Exception {
		FairBid.configureForAppId("app-ts").disableAutoRequesting().start(host);
		await(FairBid::isStarted);
		PlacementManager2 store = PlacementManager2.getInstance();
		await(() -> store.getPlacements().size() == 3);

		TestSuitePlacement level = store.getPlacement("Level end");
		assertEquals(1, level.getAdUnits().size());
		TestSuiteAdUnit unit = level.getAdUnits().get(0);
		assertEquals(11, unit.getId());
		List<String> waterfall = new ArrayList<>();
		for (LineItemState item : unit.getWaterfallLineItems()) {
			waterfall.add(item.getNetworkName() + "/" + item.getInstanceId());
			assertEquals(LineItemStatus.NOT_REQUESTED, item.getStatus());
		}
		assertEquals(List.of("Chartboost/cb-inter", "UnityAds/video"), waterfall);
		// The exchange's marketplace is listed after the programmatic instances, idle until an auction.
		LineItemState marketplace = unit.getProgrammaticLineItems().get(unit.getProgrammaticLineItems().size() - 1);
		assertEquals("fyber", marketplace.getNetworkName());
		assertEquals(LineItemStatus.IDLE, marketplace.getStatus());
		assertTrue(unit.getNonTraditionalLineItems().isEmpty());
		assertNull(store.getPlacement("Unknown"));
	}
}
