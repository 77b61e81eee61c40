/*
 * Supplies a single name string through getName.
 */
package ad.mediation;

public interface StringSupplier {
    String getName();
}
