// Stand-in for the Pangle SDK's ad base type.
package com.bytedance.sdk.openadsdk.api;

import java.util.Map;

public interface PangleAd {
	/** The ad's extra values (none in the stand-in). */
	default Map<String, Object> getMediaExtraInfo() {
		return null;
	}
}
