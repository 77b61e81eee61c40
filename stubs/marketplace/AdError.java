// Stands in for the marketplace ad SDK: a show error.
package marketplace;

public class AdError {
}
