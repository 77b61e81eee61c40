/*
 * Walks the survey wall from the welcome screen through every profile question to the wall itself.
 * The `profile` field holds the question activity, which the `next`, `pick` and `birthDate`
 * helpers drive in turn. Each step checks which validation error, if any, is shown. Once all steps
 * pass, the server holds the answers in step order. The welcome screen then receives RESULT_OK,
 * finishes, and starts the wall, which should fill three rows.
 */
package com.ixtarel.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtarel.ixtarel_app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SurveyWallTest extends IxtarelTestBase {
    /**
     * It is set when the profile activity is built, and each helper below uses it, so they can
     * only run after that.
     */
    private SurveysProfileActivity profile;

    @Test
    public void welcomeThenTheValidatedProfileRegistersTheUserAndTheWallListsTheSdkProvidersSurveys() {
        init("42");
        IxtarelSdk.getInstance().openSurveyWall();
        SurveysWelcomeActivity welcome = Robolectric.buildActivity(SurveysWelcomeActivity.class, nextStarted()).setup().get();
        welcome.findViewById(R.id.N0).performClick();
        assertEquals(server.url() + "privacy", shadowOf(welcome).getNextStartedActivity().getDataString());
        welcome.findViewById(R.id.v0).performClick();
        ShadowActivity.IntentForResult start = shadowOf(welcome).getNextStartedActivityForResult();
        // The welcome screen must start the profile screen with request code 100.
        assertEquals(100, start.requestCode);
        profile = Robolectric.buildActivity(SurveysProfileActivity.class, start.intent).setup().get();

        next("", "Enter your email");
        next("ann@", "Enter a valid email");
        next("ann@example.com", null);
        // With no text, Next checks the choice question: it fails until pick(1) selects an answer.
        next(null, "Choose your gender");
        pick(1);
        next(null, null);
        next("12", "A postal code has 3 to 12 characters");
        next("ABCDE", "This postal code is not valid in your country");
        next("28001", null);
        birthDate(2015);
        // A 2015 birth date is rejected as under 18; 1990 then passes.
        next(null, "You must be at least 18 years old");
        birthDate(1990);
        next(null, null);
        for (int step = 0; step < 4; step++) {
            pick(0);
            next(null, null);
        }
        await(profile::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        // Expected order: email, the gender pick, postal code, birth date, then one value for each
        // of the four later picks.
        assertArrayEquals(new String[]{"ann@example.com", "f", "28001", "1990-05-14T23:00:00.000Z", "0", "1", "0", "1"},
                server.profileOf("42"));
        assertTrue(IxtarelSdk.getInstance().isUserRegistered());

        // Handing RESULT_OK back to welcome makes it finish and start the wall activity read just
        // below.
        shadowOf(welcome).receiveResult(start.intent, Activity.RESULT_OK, new Intent());
        assertTrue(welcome.isFinishing());
        SurveysOfferWallActivity wall = Robolectric.buildActivity(SurveysOfferWallActivity.class,
                shadowOf(welcome).getNextStartedActivity()).setup().get();
        LinearLayout rows = wall.findViewById(R.id.J0);
        await(() -> {
            // Each poll advances the main looper's clock by 400 ms, so work posted with a delay
            // also runs before the row count is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            return rows.getChildCount() == 3;
        });
        assertEquals(View.GONE, wall.findViewById(R.id.K0).getVisibility());
    }

    /** Types the text (if any), taps Next and checks the error shown (none: the step passed). */
    private void next(String text, String error) {
        if (text != null) {
            ((EditText) profile.findViewById(R.id.profile_questions_text_input)).setText(text);
        }
        profile.findViewById(R.id.profile_questions_next_button).performClick();
        // Runs the work that the click posted, so the error view reflects this step's validation.
        shadowOf(Looper.getMainLooper()).idle();
        TextView shown = profile.findViewById(R.id.profile_questions_text_input_error);
        // When no error is expected, this asserts the error view is not visible.
        assertEquals(error != null, shown.getVisibility() == View.VISIBLE);
        if (error != null) {
            assertEquals(error, shown.getText().toString());
        }
    }

    private void pick(int answer) {
        RecyclerView answers = profile.findViewById(R.id.profile_questions_answers_layout);
        // Idling first lets the answers list lay out its rows for the current question; otherwise
        // getChildAt can return null.
        shadowOf(Looper.getMainLooper()).idle();
        answers.getChildAt(answer).performClick();
    }

    private void birthDate(int year) {
        profile.findViewById(R.id.profile_questions_age_button).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 4 with day 14 selects 14 May.
        picker.updateDate(year, 4, 14);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
