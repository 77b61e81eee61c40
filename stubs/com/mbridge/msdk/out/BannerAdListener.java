// Stands in for the Mintegral SDK: a banner's callbacks.
package com.mbridge.msdk.out;

public interface BannerAdListener {
	void onLoadFailed(String error);

	void onLoadSuccessed();

	void onLogImpression();

	void onClick();
}
