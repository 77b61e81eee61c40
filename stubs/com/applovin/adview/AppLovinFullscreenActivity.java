// Stand-in for the AppLovin SDK's full screen activity (named by the adapter only).
package com.applovin.adview;

import android.app.Activity;

public class AppLovinFullscreenActivity extends Activity {
}
