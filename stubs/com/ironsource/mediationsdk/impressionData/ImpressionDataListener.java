// Stand-in for the IronSource SDK's impression data listener.
package com.ironsource.mediationsdk.impressionData;

public interface ImpressionDataListener {
	void onImpressionSuccess(ImpressionData data);
}
