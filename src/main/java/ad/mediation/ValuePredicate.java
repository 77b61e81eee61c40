/*
 * Generic test that answers true or false for one value.
 */
package ad.mediation;

public interface ValuePredicate<V> {
    boolean test(V value);
}
