// Stands in for the marketplace ad SDK: a rewarded ad's show callbacks.
package marketplace;

public interface RewardedAdEventListener {
	void onImpression();

	void onClick();

	void onReward();

	void onClose();

	void onError(AdError adError);
}
