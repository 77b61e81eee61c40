// Stand-in for the Pangle SDK's native ad request.
package com.bytedance.sdk.openadsdk.api.nativeAd;

public class PAGNativeRequest {
}
