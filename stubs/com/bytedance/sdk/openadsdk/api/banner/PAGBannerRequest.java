// Stand-in for the Pangle SDK's banner request: the banner's size.
package com.bytedance.sdk.openadsdk.api.banner;

public class PAGBannerRequest {
	private final PAGBannerSize size;

	public PAGBannerRequest(PAGBannerSize size) {
		this.size = size;
	}

	public PAGBannerSize getSize() {
		return size;
	}
}
