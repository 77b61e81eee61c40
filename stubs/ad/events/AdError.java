// Stands in for the marketplace ad SDK: an interstitial's show error.
package ad.events;

public class AdError {
}
