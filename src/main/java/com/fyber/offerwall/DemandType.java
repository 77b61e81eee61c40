package com.fyber.offerwall;

/**
 * Type of a demand source.
 */
public enum DemandType {
	/**
	 * Plain constants with no fields; name() is their only string form.
	 */
	TRADITIONAL,

	MARKETPLACE,

	PROGRAMMATIC,

	NON_TRADITIONAL
}
