// Stand-in for the IronSource SDK's banner layout (named by the adapter's shared banner reference).
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;

public class IronSourceBannerLayout extends FrameLayout {
	public IronSourceBannerLayout(Activity activity) {
		super(activity);
	}
}
