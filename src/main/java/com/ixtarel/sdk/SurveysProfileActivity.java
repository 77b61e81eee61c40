/*
 * Walks the user through a fixed sequence of eight profile questions, one screen at a time, and
 * submits the collected answers through IxtarelSdk. onCreate builds the choice lists and views,
 * then loadProfileQuestion shows the MAIL question. The Next button calls
 * isCurrentQuestionFormValid, which checks the input and stores it in mAnswers at the question's
 * ordinal before moving on; Back steps to the previous ordinal, or closes the screen from the
 * first question. Each step moves a progress marker with translateMarker. Next on MARITAL_STATUS
 * calls sendProfileAnswers, which finishes with RESULT_OK on an "OK" response.
 */
package com.ixtarel.sdk;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtarel.sdk.features.surveysOfferWall.SurveyAnswer;
import com.ixtarel.sdk.features.surveysOfferWall.SurveyQuestionSets;
import com.ixtarel.sdk.features.surveysOfferWall.SurveysQuestionAnswersAdapter;
import com.ixtarel.ixtarel_app.R;

import callbacks.ResponseCallback;
import utils.FormUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The current step is held only in currentQuestionType, and its answers only in mAnswers and
 * mBirthDate, so moving between steps never loses an answer already accepted.
 */
public class SurveysProfileActivity extends AppCompatActivity {

    private ImageView mProgressIndicatorIcon;
    private TextView mProgressIndicatorText;
    private View mProgressStepMarker;
    private ImageView mProgressFlag;
    private View mProgressLine;
    private View mProgressView;
    private ProgressBar mProgressBar;
    private ProgressDialog mProgressDialog;
    private TextView mProfileQuestionTitle;
    private EditText mProfileTextInput;
    private View mProfileAgeButton;
    private RecyclerView mProfileRecyclerView;
    private TextView mProfileTextInputError;
    private TextView mNextButton;
    private TextView mBackButton;

    /**
     * Set only by the date picker callback; stays null until a date is picked, and is both the
     * text shown on BIRTH_DATE and the value that is checked and sent.
     */
    private Date mBirthDate;
    /**
     * Indexed by ProfileField ordinal, one slot per question, and passed whole to
     * sendSurveyProfileAnswers; a slot stays null until its question passes validation, and an
     * ordinal of 8 or more would throw ArrayIndexOutOfBoundsException.
     */
    private String[] mAnswers = new String[8];

    /**
     * Null until the first loadProfileQuestion call; loadProfileQuestion relies on that null to
     * treat the first load as a forward move.
     */
    private SurveyQuestionSets.ProfileField currentQuestionType;

    /**
     * Replaced by showQuestionAnswers on every choice question, so getSelectedItem during
     * validation always reads the list of the question currently shown.
     */
    private SurveysQuestionAnswersAdapter questionAnswersAdapter;
    private SurveyAnswer[] sexAnswers;
    private SurveyAnswer[] educationAnswers;
    private SurveyAnswer[] occupationAnswers;
    private SurveyAnswer[] childrenAnswers;
    private SurveyAnswer[] maritalAnswers;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a Context that is not an Activity, such as an
     * application context.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, SurveysProfileActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Launches with request code 100; the caller gets RESULT_OK only after a successful submit,
     * since any other way out goes through finish without setResult.
     */
    public static void startActivityForResult(Activity activity) {
        Intent intent = new Intent(activity, SurveysProfileActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, 100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_surveys_profile);

        // getSupportActionBar returns null when the theme has no action bar, so the resulting
        // exception is caught and logged rather than stopping the screen.
        try {
            getSupportActionBar().hide();
        } catch (Exception e) {
            IxtarelLog.logError("getSupportActionBar().hide() - " + "ERROR");
        }

        // The order matters: the answer arrays must exist before a choice question is shown, and
        // the view fields must be found before colors are tinted or a question is loaded.
        assembleProfileAnswers();
        assembleUI();
        applyCustomizedColors();
        loadProfileQuestion(SurveyQuestionSets.ProfileField.MAIL);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IxtarelSdk.getInstance().trackScreenView(SurveysProfileActivity.class.getSimpleName());
    }

    // --------------------------------- UI Components ------------------------------- //

    private void assembleProfileAnswers() {
        // Each field takes the array returned by the SurveyQuestionSets call on its line;
        // loadProfileQuestion later chooses which field each question shows.
        sexAnswers = SurveyQuestionSets.getContactQuestions(this.getResources());
        educationAnswers = SurveyQuestionSets.getFinancialQuestions(this.getResources());
        occupationAnswers = SurveyQuestionSets.getLifestyleQuestions(this.getResources());
        childrenAnswers = SurveyQuestionSets.getDemographicQuestions(this.getResources());
        maritalAnswers = SurveyQuestionSets.getOccupationQuestions(this.getResources());
    }

    private void assembleUI() {
        // Find views //
        mProfileQuestionTitle = findViewById(R.id.profile_questions_title);
        mProfileTextInput = findViewById(R.id.profile_questions_text_input);
        mProfileAgeButton = findViewById(R.id.profile_questions_age_button);
        mProfileRecyclerView = findViewById(R.id.profile_questions_answers_layout);
        mProfileTextInputError = findViewById(R.id.profile_questions_text_input_error);
        mNextButton = findViewById(R.id.profile_questions_next_button);
        mBackButton = findViewById(R.id.profile_questions_back_button);
        mProgressStepMarker = findViewById(R.id.progress_step_marker);
        mProgressIndicatorIcon = findViewById(R.id.profile_questions_progress_indicator_icon);
        mProgressIndicatorText = findViewById(R.id.profile_questions_progress_indicator_text);
        mProgressFlag = findViewById(R.id.progress_status_flag);
        mProgressLine = findViewById(R.id.progress_line);
        mProgressView = findViewById(R.id.progress_view);
        mProgressBar = findViewById(R.id.progress_bar);

        // Assign onClick events //
        mProgressLine.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_scale_marker));
        this.mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves forward only when validation passes; on failure the error text set by
                // validation stays visible and the step does not change.
                if (isCurrentQuestionFormValid()) {
                    showNextProfileQuestion();
                }
            }
        });

        this.mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPreviousProfileQuestion();
            }
        });

        this.mProfileAgeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBirthDatePicker();
            }
        });

    }

    /**
     * Every tint uses the SDK primary color. The steps share one try block, so a failure such as
     * the text input background not being a GradientDrawable skips every later tint and is only
     * logged.
     */
    private void applyCustomizedColors() {
        try {
            Drawable bgDrawable = findViewById(R.id.profile_questions_parent).getBackground();
            DrawableCompat.setTint(bgDrawable, IxtarelSdk.getInstance().getPrimaryColor());
            Drawable indicatorIconDrawable = mProgressIndicatorIcon.getDrawable();
            DrawableCompat.setTint(indicatorIconDrawable, IxtarelSdk.getInstance().getPrimaryColor());
            ((GradientDrawable) mProfileTextInput.getBackground()).setStroke(1, IxtarelSdk.getInstance().getPrimaryColor());
            DrawableCompat.setTint(mProgressLine.getBackground(), IxtarelSdk.getInstance().getPrimaryColor());
            DrawableCompat.setTint(mProgressBar.getIndeterminateDrawable(), IxtarelSdk.getInstance().getPrimaryColor());
        } catch (Exception e) {
            IxtarelLog.logError("applyCustomizedColors");
        }
    }

    /**
     * Both arguments are fractions of the screen width, in the range 0 to 1. They set the marker's
     * pixel offset and also the progress line's horizontal scale, so the line's end and the marker
     * move together.
     */
    private void translateMarker(float fromXDelta, float toXDelta) {

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);


        float startDiameterScale = fromXDelta;
        float endDiameterScale = toXDelta;

        // Example: for a 1080 px wide screen and a fraction of 0.3, the offset is 324 px minus the
        // pixel value of 50dp.
        fromXDelta = (float) displaymetrics.widthPixels * fromXDelta - FormUtils.dpToPx(50, this);
        toXDelta = (float) displaymetrics.widthPixels * toXDelta - FormUtils.dpToPx(50, this);
        // A fraction of 0 is pinned to an offset of 0 rather than the negative 50dp value, so the
        // marker rests at the left edge on the first step.
        fromXDelta = (startDiameterScale == 0.0f) ? 0.0f : fromXDelta;
        toXDelta = (endDiameterScale == 0.0f) ? 0.0f : toXDelta;

        // Only the X offset changes; both Y arguments are 1 pixel. setFillAfter keeps the marker
        // at its end position once the one-second animation is over.
        Animation translateAnimation = new TranslateAnimation(fromXDelta, toXDelta, 1.0f, 1.0f);
        translateAnimation.setDuration(1000);
        translateAnimation.setFillAfter(true);
        mProgressStepMarker.startAnimation(translateAnimation);

        // Scales only along X, from the start to the end fraction, with Y held at 1, matching the
        // marker translation above in both timing and fill.
        Animation scaleAnimation = new ScaleAnimation(startDiameterScale, endDiameterScale, 1.0f, 1.0f);
        scaleAnimation.setDuration(1000);
        scaleAnimation.setFillAfter(true);
        mProgressLine.startAnimation(scaleAnimation);
    }

    /**
     * Returns whether the current question may be left, and stores the answer in mAnswers as a
     * side effect when it can be. The error label is hidden first so an earlier failure does not
     * stay on screen after a valid retry.
     */
    private boolean isCurrentQuestionFormValid() {
        boolean valid;
        mProfileTextInputError.setVisibility(View.INVISIBLE);

        switch (currentQuestionType) {
            case MAIL:
                if (TextUtils.isEmpty(mProfileTextInput.getText().toString())) {
                    // The empty-input message is taken from a string array indexed by ordinal, so
                    // that array needs an entry for each question.
                    mProfileTextInputError.setText(getResources().getStringArray(R.array.profile_text_inputs_error_labels)[currentQuestionType.ordinal()]);
                    mProfileTextInputError.setVisibility(View.VISIBLE);
                    valid = false;
                } else if (!FormUtils.isValidEmail(mProfileTextInput.getText().toString())) {
                    mProfileTextInputError.setText(R.string.profile_questions_validation_invalid_email);
                    mProfileTextInputError.setVisibility(View.VISIBLE);
                    valid = false;
                } else {
                    valid = true;
                    mAnswers[currentQuestionType.ordinal()] = mProfileTextInput.getText().toString();
                }
                break;
            case SEX:
                SurveyAnswer sex = questionAnswersAdapter.getSelectedItem();
                if (sex == null) {
                    mProfileTextInputError.setText(getResources().getStringArray(R.array.profile_text_inputs_error_labels)[currentQuestionType.ordinal()]);
                    mProfileTextInputError.setVisibility(View.VISIBLE);
                    valid = false;
                } else {
                    valid = true;
                    // Choice questions store the selected SurveyAnswer's value rather than its
                    // position, and a missing selection (null) fails with the question's
                    // empty-input message.
                    mAnswers[currentQuestionType.ordinal()] = sex.getValue();
                }
                break;
            case POSTAL_CODE:
                if (TextUtils.isEmpty(mProfileTextInput.getText().toString())) {
                    mProfileTextInputError.setText(getResources().getStringArray(R.array.profile_text_inputs_error_labels)[currentQuestionType.ordinal()]);
                    mProfileTextInputError.setVisibility(View.VISIBLE);
                    valid = false;
                } else if (!(mProfileTextInput.getText().toString().length() >= 3 && mProfileTextInput.getText().toString().length() <= 12)) {
                    mProfileTextInputError.setText(R.string.profile_questions_validation_invalid_postal_code_length);
                    mProfileTextInputError.setVisibility(View.VISIBLE);
                    valid = false;
                } else if (!TextUtils.isEmpty(IxtarelSdk.getInstance().getPostalCodeRegex())) {
                    if (mProfileTextInput.getText().toString().matches(IxtarelSdk.getInstance().getPostalCodeRegex())) {
                        valid = true;
                        mAnswers[currentQuestionType.ordinal()] = mProfileTextInput.getText().toString();
                    } else {
                        mProfileTextInputError.setText(R.string.profile_questions_validation_invalid_postal_code);
                        mProfileTextInputError.setVisibility(View.VISIBLE);
                        valid = false;
                    }
                } else {

                    valid = true;
                    mAnswers[currentQuestionType.ordinal()] = mProfileTextInput.getText().toString();
                }
                break;
            case BIRTH_DATE:
                if (TextUtils.isEmpty(mProfileTextInput.getText().toString())) {
                    mProfileTextInputError.setText(getResources().getStringArray(R.array.profile_text_inputs_error_labels)[currentQuestionType.ordinal()]);
                    mProfileTextInputError.setVisibility(View.VISIBLE);
                    valid = false;
                } else if (!FormUtils.isValidBirthDate(mBirthDate)) {
                    mProfileTextInputError.setText(R.string.profile_questions_validation_invalid_birthdate);
                    mProfileTextInputError.setVisibility(View.VISIBLE);
                    valid = false;
                } else {
                    valid = true;
                    // Uses the default locale and time zone, then adds the fixed time suffix as
                    // text; for example 5 March 1990 is stored as 1990-03-05T23:00:00.000Z.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    mAnswers[currentQuestionType.ordinal()] = sdf.format(mBirthDate) + "T23:00:00.000Z";
                }
                break;
            case EDUCATION:
                SurveyAnswer education = questionAnswersAdapter.getSelectedItem();
                if (education == null) {
                    mProfileTextInputError.setText(getResources().getStringArray(R.array.profile_text_inputs_error_labels)[currentQuestionType.ordinal()]);
                    mProfileTextInputError.setVisibility(View.VISIBLE);
                    valid = false;
                } else {
                    valid = true;
                    mAnswers[currentQuestionType.ordinal()] = education.getValue();
                }
                break;
            case OCCUPATION:
                SurveyAnswer occupation = questionAnswersAdapter.getSelectedItem();
                if (occupation == null) {
                    mProfileTextInputError.setText(getResources().getStringArray(R.array.profile_text_inputs_error_labels)[currentQuestionType.ordinal()]);
                    mProfileTextInputError.setVisibility(View.VISIBLE);
                    valid = false;
                } else {
                    valid = true;
                    mAnswers[currentQuestionType.ordinal()] = occupation.getValue();
                }
                break;
            case CHILDREN:
                SurveyAnswer children = questionAnswersAdapter.getSelectedItem();
                if (children == null) {
                    mProfileTextInputError.setText(getResources().getStringArray(R.array.profile_text_inputs_error_labels)[currentQuestionType.ordinal()]);
                    mProfileTextInputError.setVisibility(View.VISIBLE);
                    valid = false;
                } else {
                    valid = true;
                    mAnswers[currentQuestionType.ordinal()] = children.getValue();
                }
                break;
            case MARITAL_STATUS:
                SurveyAnswer marital = questionAnswersAdapter.getSelectedItem();
                if (marital == null) {
                    mProfileTextInputError.setText(getResources().getStringArray(R.array.profile_text_inputs_error_labels)[currentQuestionType.ordinal()]);
                    mProfileTextInputError.setVisibility(View.VISIBLE);
                    valid = false;
                } else {
                    valid = true;
                    mAnswers[currentQuestionType.ordinal()] = marital.getValue();
                }
                break;
            // A question without its own case always passes and stores nothing.
            default:
                valid = true;
                break;
        }

        return valid;
    }

    /**
     * Resets every input widget to hidden and empty, then shows only what the new question needs
     * and moves the progress marker by the direction of travel.
     */
    private void loadProfileQuestion(SurveyQuestionSets.ProfileField questionType) {
        // Closes the soft keyboard left open by a text question before the next one is shown.
        FormUtils.hideKeyboard(this, mProfileTextInput);

        boolean backScroll;

        // Update scroll direction for animation //
        if (currentQuestionType != null && questionType.ordinal() < currentQuestionType.ordinal()) {
            backScroll = true;
        } else {
            backScroll = false;
        }

        currentQuestionType = questionType;

        mProfileQuestionTitle.setText(getResources().getStringArray(R.array.profile_questions_labels)[questionType.ordinal()]);
        // The field is cleared for every question, so text questions must restore their own stored
        // answer below or it would show blank after a step back.
        mProfileTextInput.setText("");
        mProfileTextInput.setInputType(InputType.TYPE_CLASS_TEXT);
        mProfileTextInput.setVisibility(View.GONE);
        mProfileTextInputError.setVisibility(View.INVISIBLE);
        mProfileAgeButton.setVisibility(View.GONE);
        mProfileRecyclerView.setVisibility(View.GONE);
        mNextButton.setText(R.string.profile_questions_next_button);

        // MARITAL_STATUS and any question after it get no progress title; for that step the
        // indicator is hidden below instead.
        if (questionType.ordinal() < SurveyQuestionSets.ProfileField.MARITAL_STATUS.ordinal()) {
            mProgressIndicatorText.setText(getResources().getStringArray(R.array.profile_progress_titles_labels)[questionType.ordinal()]);
        }
        mProgressIndicatorIcon.setVisibility(View.VISIBLE);
        mProgressIndicatorText.setVisibility(View.VISIBLE);
        // The finish flag is reset to the background color on every step and given the primary
        // color only on MARITAL_STATUS.
        DrawableCompat.setTint(mProgressFlag.getDrawable(), getResources().getColor(R.color.mp_background));
        switch (questionType) {
            case MAIL:
                // Restores the accepted email when returning to this step; the input type is then
                // switched to the email keyboard.
                if (!TextUtils.isEmpty(mAnswers[currentQuestionType.ordinal()])) {
                    mProfileTextInput.setText(mAnswers[currentQuestionType.ordinal()]);
                }
                mProfileTextInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                mProfileTextInput.setVisibility(View.VISIBLE);
                // Going forward to MAIL happens only on the first load, when the marker already
                // rests at 0, so only the backward case animates.
                if (backScroll) {
                    translateMarker(0.2f, 0);
                }
                break;
            case SEX:
                // Marker fractions: going forward starts from the previous step's end, going back
                // starts from the next step's end, for example 0.3 to 0.2 when returning from
                // POSTAL_CODE.
                showQuestionAnswers(sexAnswers);
                if (backScroll) {
                    translateMarker(0.3f, 0.2f);
                } else {
                    translateMarker(0, 0.2f);
                }
                break;
            case POSTAL_CODE:
                if (!TextUtils.isEmpty(mAnswers[currentQuestionType.ordinal()])) {
                    mProfileTextInput.setText(mAnswers[currentQuestionType.ordinal()]);
                }
                mProfileTextInput.setVisibility(View.VISIBLE);
                if (backScroll) {
                    translateMarker(0.45f, 0.3f);
                } else {
                    translateMarker(0.2f, 0.3f);
                }
                break;
            case BIRTH_DATE:
                // Shows the stored date in the locale's default date format; the age button opens
                // the picker that sets it.
                if (mBirthDate != null) {
                    DateFormat dateFormat = DateFormat.getDateInstance();
                    mProfileTextInput.setText(dateFormat.format(mBirthDate));
                }
                mProfileTextInput.setVisibility(View.VISIBLE);
                mProfileAgeButton.setVisibility(View.VISIBLE);
                if (backScroll) {
                    translateMarker(0.6f, 0.4f);
                } else {
                    translateMarker(0.3f, 0.4f);
                }
                break;
            case EDUCATION:
                showQuestionAnswers(educationAnswers);
                if (backScroll) {
                    translateMarker(0.7f, 0.6f);
                } else {
                    translateMarker(0.4f, 0.6f);
                }
                break;
            case OCCUPATION:
                showQuestionAnswers(occupationAnswers);
                if (backScroll) {
                    translateMarker(0.8f, 0.7f);
                } else {
                    translateMarker(0.6f, 0.7f);
                }
                break;
            case CHILDREN:
                showQuestionAnswers(childrenAnswers);
                if (backScroll) {
                    translateMarker(1f, 0.8f);
                } else {
                    translateMarker(0.7f, 0.8f);
                }
                break;
            // The last step hides the progress indicator, colors the flag and relabels Next as the
            // register button, whose press then submits via showNextProfileQuestion.
            case MARITAL_STATUS:
                mProgressIndicatorIcon.setVisibility(View.GONE);
                mProgressIndicatorText.setVisibility(View.GONE);
                DrawableCompat.setTint(mProgressFlag.getDrawable(), IxtarelSdk.getInstance().getPrimaryColor());
                mNextButton.setText(R.string.profile_questions_register_button);
                showQuestionAnswers(maritalAnswers);
                // Always animates from 0.8, because no question after this one can be stepped back
                // from.
                translateMarker(0.8f, 1f);
                break;
            default:
                break;

        }
    }

    /**
     * Back from MAIL closes the screen without a result; any other step loads the one with the
     * ordinal one lower.
     */
    private void showPreviousProfileQuestion() {
        if (currentQuestionType != SurveyQuestionSets.ProfileField.MAIL) {
            loadProfileQuestion(SurveyQuestionSets.ProfileField.values()[currentQuestionType.ordinal() - 1]);
        } else {
            finish();
        }
    }

    /**
     * Relies on the enum ordinals following the question order, since the next step is looked up
     * as the current ordinal plus one.
     */
    private void showNextProfileQuestion() {
        if (currentQuestionType != SurveyQuestionSets.ProfileField.MARITAL_STATUS) {
            loadProfileQuestion(SurveyQuestionSets.ProfileField.values()[currentQuestionType.ordinal() + 1]);
        } else {
            sendProfileAnswers();
        }
    }

    /**
     * A new adapter is built every time, so the choice list opens without a selection even when
     * the question was answered before. The grid has two columns.
     */
    private void showQuestionAnswers(SurveyAnswer[] answers) {
        questionAnswersAdapter = new SurveysQuestionAnswersAdapter(this, answers);
        mProfileRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        mProfileRecyclerView.setAdapter(questionAnswersAdapter);
        mProfileRecyclerView.setVisibility(View.VISIBLE);
        runLayoutAnimation(mProfileRecyclerView);
    }

    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_slide_from_right);
        recyclerView.setLayoutAnimation(controller);
        // The data is refreshed before scheduling so the slide-in animation plays on the re-layout
        // that follows, including when the same list is shown again.
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    private void showBirthDatePicker() {
        // The picker opens on the stored date, or on today if none has been picked.
        Calendar currentCalendar = Calendar.getInstance();
        if (mBirthDate != null) {
            currentCalendar.setTimeInMillis(mBirthDate.getTime());
        }
        DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                // The calendar starts at the current moment and only year, month and day are
                // replaced, so the stored Date keeps the current time of day. The month from the
                // picker is zero-based, as Calendar.MONTH expects.
                Calendar tempCalendar = Calendar.getInstance();
                tempCalendar.set(Calendar.YEAR, selectedYear);
                tempCalendar.set(Calendar.MONTH, selectedMonth);
                tempCalendar.set(Calendar.DAY_OF_MONTH, selectedDay);
                mBirthDate = tempCalendar.getTime();

                DateFormat dateFormat = DateFormat.getDateInstance();
                mProfileTextInput.setText(dateFormat.format(mBirthDate));
            }
        };
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, datePickerListener, currentCalendar.get(Calendar.YEAR), currentCalendar.get(Calendar.MONTH), currentCalendar.get(Calendar.DAY_OF_MONTH));
        // The maximum is set to now so no future date can be picked.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.show();
    }

    /**
     * Shows the in-layout progress view; the mProgressDialog field is not used for this.
     */
    private void showProgressDialog() {
        mProgressView.setVisibility(View.VISIBLE);
    }

    private void hideProgressDialog() {
        mProgressView.setVisibility(View.GONE);
    }

    // --------------------------------- Network ------------------------------- //

    private void sendProfileAnswers() {
        // The progress view covers the screen until the callback runs; it is hidden on both
        // success and failure.
        showProgressDialog();

        // All eight slots of mAnswers are sent as they stand, in ordinal order.
        IxtarelSdk.getInstance().sendSurveyProfileAnswers(mAnswers, new ResponseCallback<String>() {
            @Override
            public void onResponse(String response) {
                hideProgressDialog();
                // Success needs the exact string "OK"; any other response, null included, shows
                // the error dialog and keeps the user on the last question, so Register can be
                // pressed again.
                if (TextUtils.equals("OK", response)) {
                    // The result is set and the user marked registered before finish, so the
                    // caller's onActivityResult sees RESULT_OK.
                    setResult(Activity.RESULT_OK, new Intent());
                    IxtarelSdk.getInstance().markUserRegistered();
                    finish();
                } else {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(SurveysProfileActivity.this);
                    dialog.setMessage(R.string.profile_network_submit_error);
                    dialog.create().show();
                }
            }
        });
    }

}
