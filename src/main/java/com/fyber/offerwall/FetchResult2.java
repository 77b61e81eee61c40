/*
 * Four fetch outcomes: fill, no fill, error or timeout.
 */
package com.fyber.offerwall;

public enum FetchResult2 {
	FILL,
	NO_FILL,
	ERROR,
	TIMEOUT;

	FetchResult2() { }
}
