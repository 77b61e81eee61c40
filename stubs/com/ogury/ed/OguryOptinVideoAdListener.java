// Stands in for the Ogury SDK: an opt-in (rewarded) video's callbacks.
package com.ogury.ed;

public interface OguryOptinVideoAdListener extends OguryAdListener {
	void onAdRewarded(OguryReward reward);
}
