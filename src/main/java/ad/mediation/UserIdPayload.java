/*
 * Builds a JSON object holding the current user id, writing an explicit JSON null when no id is
 * set.
 */
package ad.mediation;

import com.fyber.fairbid.user.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserIdPayload {
    public static final SimpleDateFormat DATE_FORMAT;

    static {
        // Shared formatter fixed to UTC and US locale; SimpleDateFormat is not thread-safe, so
        // concurrent use needs outside synchronization.
        DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public final JSONObject json = new JSONObject();

    public UserIdPayload() {
        try {
            String userId = UserInfo.getUserId();
            if (userId != null) {
                json.put("user_id", userId);
            } else {
                // JSONObject.NULL keeps the key present, whereas putting a Java null would remove
                // it.
                json.put("user_id", JSONObject.NULL);
            }
        } catch (JSONException ignored) {
        }
    }
}
