/*
 * Generic callback that takes one value and returns nothing.
 */
package ad.mediation;

public interface ValueConsumer<T> {
    void accept(T value);
}
