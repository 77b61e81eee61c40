// Stand-in for the Pangle SDK's ad base type.
package com.bytedance.sdk.openadsdk.api;

import java.util.Map;

public interface PangleAd extends PAGClientBidding {
	/** The ad's extra values: its slot's bid price where one is set (see PAGSlots), else none. */
	default Map<String, Object> getMediaExtraInfo() {
		return PAGSlots.extraInfo(this);
	}
}
