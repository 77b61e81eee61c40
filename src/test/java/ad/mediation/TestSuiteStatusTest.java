/*
 * Runs the SDK against local config and events servers and checks how the test suite judges
 * networks. Setup points the SDK at both servers through system properties, starts it for the app
 * id and waits until it reports started. Teardown stops both servers and clears those properties
 * and the plugin version, so later tests do not inherit them.
 */
package ad.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fyber.fairbid.ads.FairBid;
import com.fyber.fairbid.internal.Framework;
import com.fyber.fairbid.internal.ServiceLocator;
import com.fyber.fairbid.mediation.MediationManager;
import com.fyber.fairbid.sdk.R;
import com.fyber.fairbid.sdk.testsuite.bus.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import fairbidexchange.ExchangeServer;
import fairbidserver.FairBidConfigServer;

@RunWith(RobolectricTestRunner.class)
public class TestSuiteStatusTest {

	// Unity Ads has its game id; Chartboost is named without its credentials.
	private static final String CONFIG = "{\"networks\":[{\"name\":\"UnityAds\",\"game_id\":\"g-1\"},{\"name\":\"Chartboost\"}],"
			+ "\"placements\":[{\"id\":1,\"name\":\"Inter\",\"ad_type\":\"interstitial\",\"ad_units\":[{\"id\":11,\"waterfall\":["
			+ "{\"network\":\"UnityAds\",\"instance_id\":\"video\"}]}]}]}";

	private FairBidConfigServer server;
	private ExchangeServer exchange;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		server = new FairBidConfigServer();
		// The config is stored under the same app id that start uses below; the SDK finds its
		// config only if the two match.
		server.putConfig("app-ts", CONFIG);
		System.setProperty(ServiceLocator.CONFIG_URL_PROPERTY, server.configUrl());
		exchange = new ExchangeServer();
		System.setProperty(ServiceLocator.EVENTS_URL_PROPERTY, exchange.eventsUrl());
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		FairBid.configureForAppId("app-ts").disableAutoRequesting().start(activity);
		await(FairBid::isStarted);
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty(ServiceLocator.CONFIG_URL_PROPERTY);
		exchange.stop();
		System.clearProperty(ServiceLocator.EVENTS_URL_PROPERTY);
		Framework.pluginVersion = null;
	}

	/**
	 * Polls up to 500 times. Each round advances the main looper 10 ms and also sleeps 10 ms of
	 * real time, so background threads get about five seconds. A final idle runs whatever the last
	 * round queued, and the assertion fails the test if the condition never held.
	 */
	private void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("waited in vain", condition.getAsBoolean());
	}

	@Test
	public void publishesTheStartedNetworksWithTheirState() throws Exception {
		MediationManager manager = ServiceLocator.INSTANCE.getMediationManager();
		MediationNetwork unity = manager.forName("Unity Ads");
		// The network starts asynchronously, so the test waits on its start future before
		// publishing.
		await(() -> unity.getStartFuture().isDone());
		List<MediationNetwork> published = new ArrayList<>();
		Handler.Callback receiver = message -> published.addAll((List<MediationNetwork>) message.obj);
		// The receiver is registered under key 1 and gathers the list of networks that each
		// published message carries.
		EventBus.registerReceiver(1, receiver);
		manager.publishCurrentState();
		// Delivery goes through the main looper. Idling it before unregistering is what lets the
		// receiver see the message.
		shadowOf(Looper.getMainLooper()).idle();
		EventBus.unregisterReceiver(1, receiver);

		assertTrue(published.stream().anyMatch(network -> network.getName().equals("Unity Ads")));
		assertTrue(unity.isValid());
		MediationNetwork chartboost = manager.forName("Chartboost");
		// A network that appears in the dashboard config but has no credentials counts as
		// configured yet invalid.
		assertTrue(chartboost.getHasDashboardConfig());
		assertFalse(chartboost.getHasCredentials());
		assertFalse(chartboost.isValid());
		// A network the config does not name is neither configured nor started, and it is invalid
		// as well.
		MediationNetwork appLovin = manager.forName("AppLovin");
		assertFalse(appLovin.getHasDashboardConfig());
		assertFalse(appLovin.getStartFuture().isDone());
		assertFalse(appLovin.isValid());
	}

	@Test
	public void statusPanelCountsTheNetworksWithIssues() {
		// Set for this test only; tearDown resets it to null.
		Framework.pluginVersion = "1.0";
		View view = LayoutInflater.from(activity).inflate(R.layout.fb_fragment_networks_list, null);
		// After prepare, the title and summary labels must match the texts built below from the
		// same analysis.
		ViewHelper.INSTANCE.prepare(view, false);

		RelevantNetworks analysis = ServiceLocator.INSTANCE.getMediationManager().getMediationAnalysis();
		assertNotNull(analysis);
		int issues = (int) analysis.getNetworks().stream().filter(network -> !network.isValid()).count();
		// The sad texts apply when some, but not all, networks have issues. Here one network is
		// valid and others are not, so the count lies strictly between zero and the total.
		assertTrue(issues > 0 && issues < analysis.getNetworks().size());
		assertEquals(activity.getString(R.string.fb_ts_mediation_status_sad),
				((TextView) view.findViewById(R.id.TestSuite_TitleLabel)).getText().toString());
		assertEquals(activity.getString(R.string.fb_ts_mediation_summary_sad, issues, analysis.getNetworks().size()),
				((TextView) view.findViewById(R.id.TestSuite_MediationSummaryLabel)).getText().toString());
	}
}
