// Stand-in for the Pangle SDK's client bidding results (the stand-in has no server to tell them to).
package com.bytedance.sdk.openadsdk.api;

public interface PAGClientBidding {
	default void win(String auctionId) {
	}

	default void loss(String auctionId, String code, String winner) {
	}
}
