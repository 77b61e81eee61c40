// Stands in for the marketplace ad SDK: an interstitial's show callbacks.
package ad.events;

public interface AdEventListener {
	void onImpression();

	void onClick();

	void onClose();

	void onAdError(AdError adError);
}
