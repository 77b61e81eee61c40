// Stands in for the marketplace ad SDK: a banner's load callback.
package marketplace;

public interface BannerLoadCallback extends AdLoadListener {
}
