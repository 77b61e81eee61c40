// Stands in for the marketplace ad SDK: a loaded ad.
package marketplace;

public class AdEvent {
}
