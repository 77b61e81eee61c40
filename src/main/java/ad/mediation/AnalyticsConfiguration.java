/*
 * Final, empty subclass that adds nothing to the inherited value store.
 */
package ad.mediation;

public final class AnalyticsConfiguration extends com.fyber.offerwall.ValueStore {}
