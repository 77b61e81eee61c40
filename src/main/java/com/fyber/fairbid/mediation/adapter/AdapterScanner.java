/*
 * Turns a fixed list of adapter class names into the classes the app's class path actually holds,
 * keeping list order. AdapterPool.createAdapters loops over the result to build one adapter per
 * class, so a name missing from the build is skipped without an error.
 */
package com.fyber.fairbid.mediation.adapter;

import com.fyber.fairbid.mediation.abstr.NetworkAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the network adapter classes the app holds.
 */
public final class AdapterScanner {

	/**
	 * Each entry is a fully qualified name passed to Class.forName. Adding a network means adding
	 * its name here, and the position here is its position in the scan result.
	 */
	private static final String[] ADAPTER_CLASSES = {
			"com.fyber.fairbid.sdk.mediation.adapter.unityads.UnityAdsAdapter",
			"com.fyber.fairbid.sdk.mediation.adapter.chartboost.ChartboostAdapter",
			"com.fyber.fairbid.sdk.mediation.adapter.ironsource.IronSourceAdapter",
			"com.fyber.fairbid.sdk.mediation.adapter.applovin.AppLovinAdapter",
			"com.fyber.fairbid.sdk.mediation.adapter.vungle.VungleAdapter",
			"com.fyber.fairbid.sdk.mediation.adapter.pangle.PangleAdapter",
			"com.fyber.fairbid.sdk.mediation.adapter.adcolony.AdColonyAdapter",
			"com.fyber.fairbid.sdk.mediation.adapter.inmobi.InMobiAdapter",
			"com.fyber.fairbid.sdk.mediation.adapter.marketplace.MarketplaceAdapter",
			"com.fyber.fairbid.sdk.mediation.adapter.amazon.AmazonAdapter",
			"com.fyber.fairbid.sdk.mediation.adapter.meta.MetaAdapter",
			"com.fyber.fairbid.sdk.mediation.adapter.mytarget.MyTargetAdapter",
			"com.fyber.fairbid.sdk.mediation.adapter.ogury.OguryAdapter",
			"com.fyber.fairbid.sdk.mediation.adapter.mintegral.MintegralAdapter",
			"com.fyber.fairbid.sdk.mediation.adapter.verve.VerveAdapter",
			"com.fyber.fairbid.sdk.mediation.adapter.hyprmx.HyprMXAdapter",
			"com.fyber.fairbid.sdk.mediation.adapter.admob.AdMobAdapter",
			"com.fyber.fairbid.sdk.mediation.adapter.gam.GAMAdapter",
	};

	/**
	 * Only the static scan is used, so no instance is made.
	 */
	private AdapterScanner() {
	}

	/**
	 * The cast is unchecked because Class.forName yields Class<?>, and every name listed is taken
	 * to be a NetworkAdapter subclass.
	 */
	@SuppressWarnings("unchecked")
	public static List<Class<? extends NetworkAdapter>> scan() {
		List<Class<? extends NetworkAdapter>> classes = new ArrayList<>();
		for (String name : ADAPTER_CLASSES) {
			try {
				// The one-argument Class.forName also initializes the class it finds.
				classes.add((Class<? extends NetworkAdapter>) Class.forName(name));
			} catch (ClassNotFoundException ignored) {
				// the app does not hold this network
			}
		}
		// A new list on each call; it is empty when no listed class is present.
		return classes;
	}
}
