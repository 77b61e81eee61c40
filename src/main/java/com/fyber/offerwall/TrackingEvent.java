/*
 * Tracking event kinds, each paired with a lowercase string in value.
 */
package com.fyber.offerwall;

import androidx.annotation.NonNull;

/**
 * Tracking event types.
 */
public enum TrackingEvent {
	CLICK("click"),
	IMPRESSION("impression");

	@NonNull
	public final String value;

	TrackingEvent(@NonNull final String value) {
		this.value = value;
	}
}
