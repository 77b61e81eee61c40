/*
 * Runs a banner test for each network in the parameter table. `startAdapter` builds the adapter by
 * reflection, starts it with the row's settings map, and waits for its start future. The `fetch`
 * helper requests a banner for a given instance id. The show test checks that a banner view comes
 * back, puts it on screen, and waits for one click. The other test checks that an empty instance
 * id gives NO_FILL.
 */
package com.fyber.fairbid.sdk.mediation.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.common.lifecycle.FetchResult;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.internal.ActivityProvider;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.ServiceLocator;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.sdk.mediation.adapter.adcolony.AdColonyAdapter;
import com.fyber.fairbid.sdk.mediation.adapter.admob.AdMobAdapter;
import com.fyber.fairbid.sdk.mediation.adapter.amazon.AmazonAdapter;
import com.fyber.fairbid.sdk.mediation.adapter.gam.GAMAdapter;
import com.fyber.fairbid.sdk.mediation.adapter.applovin.AppLovinAdapter;
import com.fyber.fairbid.sdk.mediation.adapter.hyprmx.HyprMXAdapter;
import com.fyber.fairbid.sdk.mediation.adapter.ironsource.IronSourceAdapter;
import com.fyber.fairbid.sdk.mediation.adapter.meta.MetaAdapter;
import com.fyber.fairbid.sdk.mediation.adapter.mintegral.MintegralAdapter;
import com.fyber.fairbid.sdk.mediation.adapter.mytarget.MyTargetAdapter;
import com.fyber.fairbid.sdk.mediation.adapter.ogury.OguryAdapter;
import com.fyber.fairbid.sdk.mediation.adapter.pangle.PangleAdapter;
import com.fyber.fairbid.sdk.mediation.adapter.verve.VerveAdapter;
import com.fyber.fairbid.sdk.mediation.adapter.vungle.VungleAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * A network's banner: the adapter fetches it, its show hands the banner's view to the SDK, and the
 * view on screen reports its clicks.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class NetworkBannersTest {

	/**
	 * Each row holds the network name, adapter class, start settings and banner instance id. The
	 * settings are already a string map and go straight to `start`. Amazon's row prices "p3" at
	 * 0.8 in its `price_points` JSON and uses slot "banner-p3".
	 */
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static Collection<Object[]> networks() {
		return Arrays.asList(new Object[][]{
				{"IronSource", IronSourceAdapter.class, Map.of("app_key", "is-key"), "2"},
				{"AppLovin", AppLovinAdapter.class, Map.of("sdk_key", "al-key"), "banner-zone"},
				{"AdColony", AdColonyAdapter.class, Map.of("app_id", "app-ac"), "vz-banner"},
				{"Vungle", VungleAdapter.class, Map.of("app_id", "vungle-app"), "BANNER-1"},
				{"Pangle", PangleAdapter.class, Map.of("app_id", "pangle-app"), "980003"},
				{"Meta", MetaAdapter.class, Map.of(), "meta-banner"},
				{"myTarget", MyTargetAdapter.class, Map.of(), "1003"},
				{"Ogury", OguryAdapter.class, Map.of("asset_key", "OGY-1"), "ogury-banner"},
				{"Mintegral", MintegralAdapter.class, Map.of("app_id", "mb-app", "app_key", "mb-key"), "mb-banner"},
				{"Verve", VerveAdapter.class, Map.of("app_token", "verve-token"), "6"},
				{"HyprMX", HyprMXAdapter.class, Map.of("distributor_id", "hmx-1"), "hmx-banner"},
				{"AdMob", AdMobAdapter.class, Map.of(), "ca-app-pub-1/banner"},
				{"GAM", GAMAdapter.class, Map.of(), "/6499/gam-banner"},
				{"Amazon", AmazonAdapter.class, Map.of("app_key", "aps-key", "price_points", "{\"p3\":0.8}"), "banner-p3"},
		});
	}

	private final String network;
	private final Class<? extends NetworkAdapter> adapterClass;
	private final Map<String, String> settings;
	private final String bannerId;

	public NetworkBannersTest(String network, Class<? extends NetworkAdapter> adapterClass, Map<String, String> settings, String bannerId) {
		this.network = network;
		this.adapterClass = adapterClass;
		this.settings = settings;
		this.bannerId = bannerId;
	}

	/**
	 * Polls up to 300 rounds of 10 ms main-looper time and a 5 ms real sleep, then asserts the
	 * condition so a timeout fails the test.
	 */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(5);
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Set again for each run in `startAdapter`, so no adapter is carried from one network to the
	 * next.
	 */
	private Activity activity;
	private NetworkAdapter adapter;

	@Before
	public void startAdapter() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The activity is set on the shared context reference before the adapter is built with
		// that reference.
		ServiceLocator.INSTANCE.getContextReference().setActivity(activity);
		ActivityProvider activityProvider = ServiceLocator.INSTANCE.getContextReference();
		adapter = adapterClass.getConstructor(Context.class, ActivityProvider.class).newInstance(activity.getApplicationContext(), activityProvider);
		adapter.start(settings);
		await(() -> adapter.getAdapterStarted().isDone());
	}

	private FetchResult fetch(String instanceId) throws Exception {
		// Asks for the BANNER ad type, and the given instance id becomes the network instance id.
		FetchOptions options = FetchOptions.builder(network, Constants.AdType.BANNER, null).setNetworkInstanceId(instanceId).build();
		SettableFuture<FetchResult> fetched = adapter.fetch(options).getResultFuture();
		await(fetched::isDone);
		return fetched.get(0, TimeUnit.SECONDS);
	}

	@Test
	public void fetchesAndShowsItsBanner() throws Exception {
		FetchResult fetched = fetch(bannerId);
		assertTrue(fetched.toString(), fetched.isSuccess());

		// The show uses the same instance id as the fetch. The click listener is added before the
		// display is awaited, so no early click is lost.
		AdDisplay display = adapter.show(Constants.AdType.BANNER, bannerId, null);
		List<Boolean> clicks = new CopyOnWriteArrayList<>();
		display.getClickEventStream().addListener(clicks::add, Runnable::run);
		SettableFuture<DisplayResult> shown = display.getDisplayEventStream().getFirstEventFuture();
		await(shown::isDone);
		DisplayResult result = shown.get(0, TimeUnit.SECONDS);
		assertTrue(result.toString(), result.isSuccess());
		// A successful banner display has to carry a banner wrapper, because the next steps put
		// its view on screen.
		assertNotNull(result.getBannerWrapper());
		// The view goes into the activity first, and then the wrapper is told it is attached.
		// Clicks are expected only after both steps.
		activity.setContentView(result.getBannerWrapper().getRealBannerView());
		result.getBannerWrapper().onBannerAttachedToView();
		await(() -> !clicks.isEmpty());
		// Exactly one click, with the value true, must have reached the click stream.
		assertEquals(List.of(true), clicks);
	}

	@Test
	public void anUnfilledBannerGivesNoFill() throws Exception {
		// An empty instance id gives nothing to fill, so the banner fetch ends in NO_FILL.
		assertEquals(RequestFailure.NO_FILL, fetch("").getFetchFailure().getErrorType());
	}
}
