/*
 * Shows the welcome screen that unregistered users see before the survey wall. In onCreate it sets
 * the layout, hides the action bar, wires the start and terms buttons, tints views with the SDK's
 * colours and starts an entry animation. The start button goes straight to the survey list for
 * registered users, and otherwise launches the profile activity for a result. A RESULT_OK from
 * that activity closes this screen and opens the survey list.
 */
package com.ixtarel.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.DrawableCompat;

import com.ixtarel.sdk.utils.vectordrawables.VectorDrawableTinter;
import com.ixtarel.ixtarel_app.R;

public class SurveysWelcomeActivity extends AppCompatActivity {

    private TextView mStartButton;
    private TextView mTermsButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before assembleUI and the later steps look up views by id.
        setContentView(R.layout.n);

        try {
            // getSupportActionBar returns null when the theme has no action bar; the resulting
            // exception is caught and only logged.
            getSupportActionBar().hide();
        } catch (Exception e) {
            IxtarelLog.logError("getSupportActionBar().hide() - ERROR");
        }

        // assembleUI runs first because it binds the buttons. Colouring and animation only touch
        // views by id afterwards.
        assembleUI();
        applyCustomizedColors();
        playUIAnimations();
    }

    /**
     * NEW_TASK lets this start from a non-Activity context, such as the application context stored
     * by IxtarelSdk.init.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, SurveysWelcomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so returning to this screen is tracked again, not only its first
        // creation.
        IxtarelSdk.getInstance().trackScreenView(SurveysWelcomeActivity.class.getSimpleName());
    }

    private void playUIAnimations() {
        // One Animation instance drives all three views, so they share its timing and start
        // together.
        Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.a);
        findViewById(R.id.P0).startAnimation(myAnim);
        findViewById(R.id.R0).startAnimation(myAnim);
        findViewById(R.id.T0).startAnimation(myAnim);
    }

    private void applyCustomizedColors() {
        try {
            // Both colours are -1 until init resolves them; -1 as an ARGB int is 0xFFFFFFFF,
            // opaque white.
            final int secondaryColor = IxtarelSdk.getInstance().getSecondaryColor();
            final int primaryColor = IxtarelSdk.getInstance().getPrimaryColor();

            // The start button's background gets the secondary colour, and the three record views
            // below get the primary colour.
            Drawable startButtonDrawable = (findViewById(R.id.v0).getBackground());
            DrawableCompat.setTint(startButtonDrawable, secondaryColor);

            Drawable record1Drawable = (findViewById(R.id.Q0).getBackground());
            DrawableCompat.setTint(record1Drawable, primaryColor);

            Drawable record2Drawable = (findViewById(R.id.S0).getBackground());
            DrawableCompat.setTint(record2Drawable, primaryColor);

            Drawable record3Drawable = (findViewById(R.id.U0).getBackground());
            DrawableCompat.setTint(record3Drawable, primaryColor);

            ImageView imageView = findViewById(R.id.O0);
            // Any exception in this block, including from a view missing from the layout, is
            // caught and logged, so the screen still opens with its default colours.
            VectorDrawableTinter illustrationDrawable = new VectorDrawableTinter(this, R.drawable.e, imageView);
            illustrationDrawable.forTarget("background").setTint(primaryColor);
            illustrationDrawable.forTarget("background").setAlpha(0.05f);

            illustrationDrawable.forTarget("clouds").setTint(primaryColor);
            illustrationDrawable.forTarget("clouds").setAlpha(0.3f);

            illustrationDrawable.forTarget("card").setTint(primaryColor);
            illustrationDrawable.forTarget("card").setAlpha(0.5f);

            illustrationDrawable.forTarget("text_1").setTextTint(primaryColor);
            illustrationDrawable.forTarget("text_2").setTextTint(primaryColor);
            illustrationDrawable.forTarget("text_3").setTextTint(primaryColor);
            illustrationDrawable.forTarget("text_4").setTextTint(primaryColor);

            illustrationDrawable.forTarget("primary_30_1").setTint(primaryColor);
            illustrationDrawable.forTarget("primary_30_1").setAlpha(0.4f);

            illustrationDrawable.forTarget("primary_30_2").setTint(primaryColor);
            illustrationDrawable.forTarget("primary_30_2").setAlpha(0.4f);

            illustrationDrawable.forTarget("primary_100_1").setTint(primaryColor);
            illustrationDrawable.forTarget("primary_100_2").setTint(primaryColor);
            illustrationDrawable.forTarget("primary_100_3").setTint(primaryColor);
            illustrationDrawable.forTarget("primary_100_4").setTint(primaryColor);
            illustrationDrawable.forTarget("primary_100_5").setTint(primaryColor);
            illustrationDrawable.forTarget("primary_100_6").setTint(primaryColor);
            illustrationDrawable.forTarget("primary_100_7").setTint(primaryColor);
            illustrationDrawable.forTarget("primary_100_8").setTint(primaryColor);
            illustrationDrawable.forTarget("primary_100_9").setTint(primaryColor);

            illustrationDrawable.forTarget("primary_80_1").setTint(primaryColor);
            illustrationDrawable.forTarget("primary_80_2").setTint(primaryColor);
            illustrationDrawable.forTarget("primary_80_3").setTint(primaryColor);
            illustrationDrawable.forTarget("primary_80_3").setTint(primaryColor);

            illustrationDrawable.forTarget("primary_80_1").setAlpha(0.8f);
            illustrationDrawable.forTarget("primary_80_2").setAlpha(0.8f);
            illustrationDrawable.forTarget("primary_80_3").setAlpha(0.8f);
            illustrationDrawable.forTarget("primary_80_3").setAlpha(0.8f);

            illustrationDrawable.forTarget("primary_70_1").setTint(primaryColor);
            illustrationDrawable.forTarget("primary_70_1").setAlpha(0.7f);

            // Makes the ImageView redraw with the drawable whose parts were just changed.
            imageView.invalidate();

        } catch (Exception e) {
            IxtarelLog.logError("applyCustomizedColors");
        }
    }

    private void assembleUI() {
        mStartButton = findViewById(R.id.v0);
        mTermsButton = findViewById(R.id.N0);

        mStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToProfileSurvey();
            }
        });
        mTermsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToTermsAndConditions();
            }
        });
    }

    private void navigateToProfileSurvey() {
        if (IxtarelSdk.getInstance().isUserRegistered()) {
            // Finishing first keeps the welcome screen off the back stack, so pressing back from
            // the survey list does not return here.
            finish();
            SurveysOfferWallActivity.start2(this);
        } else {
            // The profile screen's result arrives in onActivityResult below.
            SurveysProfileActivity.startActivityForResult(this);
        }
    }

    private void navigateToTermsAndConditions() {
        // The address comes from serverUrl, so the ixtarel.server property redirects this privacy
        // link too.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(IxtarelSdk.serverUrl("wall", "privacy"))));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any request code is accepted. A result other than RESULT_OK, such as a cancel, leaves
        // this welcome screen showing.
        if (resultCode == RESULT_OK) {
            finish();
            SurveysOfferWallActivity.start2(this);
        }
    }
}
