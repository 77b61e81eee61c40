// Stands in for the marketplace ad SDK: the load callback.
package marketplace;

public interface AdLoadListener {
	void onAdLoaded(AdEvent ad);

	void onAdLoadFailed(AdLoadError error);
}
