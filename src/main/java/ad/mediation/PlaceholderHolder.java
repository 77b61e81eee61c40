/*
 * Final class with no members, holding no state or behaviour.
 */
package ad.mediation;

public final class PlaceholderHolder {
}
