/*
 * Defines lifecycle events for ad placements, each carrying an ad type, a placement id and a
 * numeric kind from getEventType: 0 for a request, 1 for a show, 2 for an error and 3 for a
 * banner. An instance exposes one EventStream typed to these events.
 */
package com.fyber.offerwall;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.common.lifecycle.EventStream;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.mediation.request.MediationRequest;

import ad.mediation.ListenableFuture;

public final class AdLifecycleEvents {

	/**
	 * Each subclass returns its own fixed code, so consumers can branch on getEventType instead of
	 * checking the class.
	 */
	public abstract static class Event {

		public final Constants.AdType adType;

		public final int placementId;

		public Event(Constants.AdType adType, int placementId) {
			this.adType = adType;
			this.placementId = placementId;
		}

		public abstract int getEventType();

	}

	public static final class RequestEvent extends Event {

		public final ListenableFuture<AdRequestInfo> future;
		/**
		 * True only when the two-argument constructor was used, and then future is null, so check
		 * this before touching future.
		 */
		public final boolean noFuture;

		public RequestEvent(Constants.AdType adType, int placementId, SettableFuture<AdRequestInfo> future) {
			super(adType, placementId);
			this.future = future;
			noFuture = false;
		}

		public RequestEvent(Constants.AdType adType, int placementId) {
			super(adType, placementId);
			future = null;
			noFuture = true;
		}

		@Override
		public final int getEventType() {
			return 0;
		}

	}

	/**
	 * One stream per instance, accepting any Event subclass.
	 */
	public final EventStream<Event> events = EventStream.create();

	public static final class ErrorEvent extends Event {

		public ErrorEvent(Constants.AdType adType, int placementId) {
			super(adType, placementId);
		}

		@Override
		public final int getEventType() {
			return 2;
		}

	}

	public static final class AdShowLifecycleEvent extends Event {

		@Nullable
		public final AdDisplay adDisplay;

		public final MediationRequest mediationRequest;

		@Nullable
		public final PlacementShow displayedAd;

		@Nullable
		public final DisplayResult displayResult;

		/**
		 * Records which constructor ran, and so which nullable fields are set: true means only
		 * displayResult is set, false means adDisplay and displayedAd are set.
		 */
		public final boolean fromFill;

		/**
		 * Fill path: builds a fresh MediationRequest from the type and placement, and leaves the
		 * display fields null.
		 */
		public AdShowLifecycleEvent(int placementId, DisplayResult displayResult, Constants.AdType adType) {
			super(adType, placementId);
			this.displayResult = displayResult;
			adDisplay = null;
			displayedAd = null;
			mediationRequest = new MediationRequest(adType, placementId);
			fromFill = true;
		}

		/**
		 * Display path: type and placement index come from displayedAd, and the mediation request
		 * is reused from its placement request result.
		 */
		public AdShowLifecycleEvent(@NonNull final PlacementShow displayedAd, @NonNull final AdDisplay adDisplay) {
			super(displayedAd.getAdType(), displayedAd.getPlacementIndex());
			this.displayedAd = displayedAd;
			mediationRequest = displayedAd.getPlacementRequestResult().getMediationRequest();
			this.adDisplay = adDisplay;
			displayResult = null;
			fromFill = false;
		}

		@Override
		public final int getEventType() {
			return 1;
		}
	}

	public static final class BannerEvent extends Event {

		public final AdShowLifecycleEvent display;

		/**
		 * The type is always BANNER, and placementId is passed separately, so it need not match
		 * the wrapped display's placement.
		 */
		public BannerEvent(int placementId, AdShowLifecycleEvent display) {
			super(Constants.AdType.BANNER, placementId);
			this.display = display;
		}

		@Override
		public final int getEventType() {
			return 3;
		}

	}

}
