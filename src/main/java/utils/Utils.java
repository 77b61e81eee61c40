package utils;

import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Patterns;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;

/**
 * Form helpers of the missing-points claim.
 */
public class Utils {
    public static boolean isValidEmail(String email) {
        // Null or empty input fails before the pattern is even run.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The picture as base64 JPEG, the form the claim's attachments are sent in.
     */
    public static String encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 80 out of 100. NO_WRAP keeps the base64 on a single line with no line
        // breaks.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
