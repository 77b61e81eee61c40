/*
 * Each call builds a new MBRewardVideoHandler from the instance's application context and unit id,
 * with its mute setting applied.
 */
package com.fyber.offerwall

import com.mbridge.msdk.out.MBRewardVideoHandler

class RewardVideoHandlerProvider(val config: RewardedAdInstance) : () -> MBRewardVideoHandler {
	override fun invoke(): MBRewardVideoHandler {
		return MBRewardVideoHandler(
			config.context.applicationContext, null,
			config.unitId
		).apply {
			playVideoMute(config.muteSetting)
		}
	}

}
