/*
 * Declares two ways to capture an activity's screen as a bitmap.
 */
package ad.mediation;

import android.app.Activity;
import android.graphics.Bitmap;

public interface ActivityBitmapSource {
    Bitmap captureScreen(Activity activity);

    Bitmap captureFullScreen(Activity activity);
}
