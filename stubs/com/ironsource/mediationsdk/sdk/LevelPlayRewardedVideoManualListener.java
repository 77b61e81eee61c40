// Stand-in for the IronSource SDK's LevelPlay rewarded video listener (manual load).
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;

public interface LevelPlayRewardedVideoManualListener {
	void onAdReady(AdInfo info);

	void onAdLoadFailed(IronSourceError error);

	void onAdOpened(AdInfo info);

	void onAdShowFailed(IronSourceError error, AdInfo info);

	void onAdClicked(Placement placement, AdInfo info);

	void onAdRewarded(Placement placement, AdInfo info);

	void onAdClosed(AdInfo info);
}
