// Stand-in for the Pangle SDK's ad base type.
package com.bytedance.sdk.openadsdk.api;

public interface PangleAd {
}
