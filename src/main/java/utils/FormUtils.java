package utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Calendar;
import java.util.Date;

/**
 * Form helpers of the survey profile.
 */
public class FormUtils {
    private static final int MIN_AGE = 18;

    public static float dpToPx(int dp, Context context) {
        // The result is dp times density: 16 dp at density 2.0 gives 32 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static boolean isValidEmail(String email) {
        return Utils.isValidEmail(email);
    }

    /**
     * A birth date is valid once picked and when it makes the user at least MIN_AGE years old.
     */
    public static boolean isValidBirthDate(Date birthDate) {
        if (birthDate == null) {
            return false;
        }
        // The latest allowed birth date is this moment MIN_AGE years ago. A date at or before it
        // passes, so a birthday falling exactly on that day counts as old enough.
        Calendar latest = Calendar.getInstance();
        latest.add(Calendar.YEAR, -MIN_AGE);
        return !birthDate.after(latest.getTime());
    }

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // If either the service or the view is null, nothing happens.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
