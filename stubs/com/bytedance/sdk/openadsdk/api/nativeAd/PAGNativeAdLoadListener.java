// Stand-in for the Pangle SDK's native ad load listener.
package com.bytedance.sdk.openadsdk.api.nativeAd;

import com.bytedance.sdk.openadsdk.api.PAGLoadListener;

public interface PAGNativeAdLoadListener extends PAGLoadListener<PAGNativeAd> {
}
