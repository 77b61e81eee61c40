/*
 * Load and fetch states, running from idle through success, failure, timeout and error outcomes.
 */
package com.fyber.offerwall;

public enum LoadState {
	IDLE,
	LOADING,
	LOAD_SUCCESS,
	LOAD_FAILURE,
	LOAD_TIMEOUT,
	NOT_REQUESTED,
	REQUESTING,
	FILL,
	NO_FILL,
	TIMEOUT,
	CAPPED,
	ADAPTER_ERROR,
	SKIPPED,
	UNKNOWN_ERROR,
	UNSUPPORTED_AD_TYPE
}
