// Stands in for the myTarget SDK: a rewarded slot.
package com.my.target.ads;

import android.content.Context;

public class RewardedAd extends FullScreenSlot {
	private RewardedAdListener listener;

	public RewardedAd(int slotId, Context context) {
		super(slotId);
	}

	public void setListener(RewardedAdListener listener) {
		this.listener = listener;
	}

	public void load() {
		load(() -> listener.onLoad(this), () -> listener.onNoAd("No ad for slot " + slotId, this));
	}

	/**
	 * Every show grants the reward; the real SDK grants it only when earned.
	 */
	public void show() {
		play(() -> listener.onDisplay(this), () -> listener.onClick(this), () -> {
			listener.onReward(this);
			listener.onDismiss(this);
		});
	}

	public interface RewardedAdListener {
		void onLoad(RewardedAd ad);

		void onNoAd(String reason, RewardedAd ad);

		void onClick(RewardedAd ad);

		void onDisplay(RewardedAd ad);

		void onDismiss(RewardedAd ad);

		void onReward(RewardedAd ad);
	}
}
