/*
 * Collects a claim for points that a click did not award, and sends it through IxtarelSdk.
 * onCreate reads the IxtarelClick extra, then binds the views and applies the SDK's colours. The
 * attach button picks an image, which comes back in onActivityResult as an encoded string. The
 * submit button runs validateForm and then submitClaim. The click and attachmentData are the state
 * these steps share. While a claim is being sent, a loading overlay covers the form, and a success
 * dialog closes the activity.
 */
package com.ixtarel.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.material.snackbar.Snackbar;
import com.ixtarel.sdk.entities.ClaimForm;
import com.ixtarel.sdk.entities.ClaimResponse;
import com.ixtarel.sdk.entities.IxtarelClick;
import com.ixtarel.ixtarel_app.R;

import callbacks.ResponseCallback;
import utils.Utils;

/**
 * Form for claiming points that a click did not award. It needs a IxtarelClick extra; without one
 * the activity closes at once.
 */
public class MissingPointsActivity extends Activity {

    /**
     * Extra key used by both start and onCreate; the click only arrives if both use the same key.
     */
    private static final String ARG_IXTAREL_CLICK = "ARG_IXTAREL_CLICK";

    private View loadingOverlay;
    private ProgressBar progressBar;

    private EditText nameInput, emailInput, descriptionInput;
    private View nameError, emailError, descriptionError, attachmentError;
    private View firstChoiceError, secondChoiceError, thirdChoiceError, fourthChoiceError, fifthChoiceError;
    private RadioGroup firstChoiceGroup, secondChoiceGroup, thirdChoiceGroup, fourthChoiceGroup, fifthChoiceGroup;
    private RadioGroup[] choiceGroups;
    private View[] choiceErrors;
    private TextView attachButton, submitButton;

    /**
     * Encoded image from onActivityResult. It stays null until a picture is decoded, and
     * TextUtils.isEmpty treats null as empty, so validation marks the attachment until then.
     */
    private String attachmentData;
    /**
     * The click this claim is about; its uuid and sub_id go into the submitted ClaimForm.
     */
    private IxtarelClick ixtarelClick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a);

        // Views are bound only when the click is present. Otherwise finish() closes the activity
        // and no listeners are ever set.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getSerializable(ARG_IXTAREL_CLICK) != null) {
            ixtarelClick = (IxtarelClick) getIntent().getExtras().getSerializable(ARG_IXTAREL_CLICK);
            bindViews();
            applyThemeTints();
        } else {
            finish();
        }
    }

    public static void start(IxtarelClick ixtarelClick, Context context) {
        Intent starter = new Intent(context, MissingPointsActivity.class);
        starter.putExtra(ARG_IXTAREL_CLICK, ixtarelClick);
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity, such as the application
        // context, start this screen.
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    private void bindViews() {
        loadingOverlay = findViewById(R.id.h0);
        progressBar = findViewById(R.id.c0);

        nameInput = findViewById(R.id.t);
        emailInput = findViewById(R.id.s);
        descriptionInput = findViewById(R.id.q);

        firstChoiceGroup = findViewById(R.id.j0);
        secondChoiceGroup = findViewById(R.id.l0);
        thirdChoiceGroup = findViewById(R.id.n0);
        fourthChoiceGroup = findViewById(R.id.p0);
        fifthChoiceGroup = findViewById(R.id.r0);
        // choiceGroups and choiceErrors are parallel arrays in the same order. validateForm pairs
        // them by index, so both must keep their five entries in matching order.
        choiceGroups = new RadioGroup[]{firstChoiceGroup, secondChoiceGroup, thirdChoiceGroup, fourthChoiceGroup, fifthChoiceGroup};

        firstChoiceError = findViewById(R.id.k0);
        secondChoiceError = findViewById(R.id.m0);
        thirdChoiceError = findViewById(R.id.o0);
        fourthChoiceError = findViewById(R.id.q0);
        fifthChoiceError = findViewById(R.id.s0);
        choiceErrors = new View[]{firstChoiceError, secondChoiceError, thirdChoiceError, fourthChoiceError, fifthChoiceError};

        nameError = findViewById(R.id.u);
        emailError = findViewById(R.id.w);
        descriptionError = findViewById(R.id.r);
        attachmentError = findViewById(R.id.l);

        attachButton = findViewById(R.id.j);
        submitButton = findViewById(R.id.u0);

        findViewById(R.id.j).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //let the user pick an image
                Intent captureIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                captureIntent.setType("image/*");
                captureIntent.putExtra("return-data", true);
                // Request code 100 is the value onActivityResult checks before reading the picked
                // image.
                startActivityForResult(Intent.createChooser(captureIntent, "Select Picture"), 100);
            }
        });

        findViewById(R.id.u0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validateForm marks every failing field before it returns, so the snackbar
                // appears alongside all the error markers at once.
                if (validateForm()) {
                    submitClaim();
                } else {
                    //show validation errors
                    Snackbar.make(firstChoiceGroup, R.string.b,
                            Snackbar.LENGTH_SHORT).show();
                }
            }
        });
    }

    private boolean validateForm() {
        // Markers are hidden first, so only the failures found in this pass stay visible; each
        // check below is independent of the others.
        nameError.setVisibility(View.INVISIBLE);
        emailError.setVisibility(View.INVISIBLE);
        descriptionError.setVisibility(View.INVISIBLE);
        attachmentError.setVisibility(View.INVISIBLE);

        boolean isValid = true;
        boolean isTutorialSelected = true;

        //name
        if (TextUtils.isEmpty(nameInput.getText().toString())) {
            isValid = false;
            nameError.setVisibility(View.VISIBLE);
        }

        //email
        if (!Utils.isValidEmail(emailInput.getText().toString())) {
            isValid = false;
            emailError.setVisibility(View.VISIBLE);
        }

        //description
        if (TextUtils.isEmpty(descriptionInput.getText().toString())) {
            isValid = false;
            descriptionError.setVisibility(View.VISIBLE);
        }

        // attachment
        if (TextUtils.isEmpty(attachmentData)) {
            isValid = false;
            attachmentError.setVisibility(View.VISIBLE);
        }

        // questions 1 to 5
        for (int i = 0; i < choiceGroups.length; i++) {
            choiceErrors[i].setVisibility(View.INVISIBLE);
            if (!isChoiceSelected(i)) {
                choiceErrors[i].setVisibility(View.VISIBLE);
            }

            //a "No" answer blocks the claim
            if (((RadioButton) choiceGroups[i].getChildAt(1)).isChecked()) {
                isValid = false;
                isTutorialSelected = false;
            }
        }

        // dialog if any question was answered "No"
        if (!isTutorialSelected) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.q)
                    .setPositiveButton(R.string.x, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).create().show();
        }

        return isValid;
    }

    /**
     * Precondition: index is below choiceGroups.length, and each group's first two children are
     * RadioButtons; a cast fails otherwise.
     */
    private boolean isChoiceSelected(int index) {
        //Yes || No
        return ((RadioButton) choiceGroups[index].getChildAt(0)).isChecked() || ((RadioButton) choiceGroups[index].getChildAt(1)).isChecked();
    }

    private void applyThemeTints() {
        tintChoiceGroup(firstChoiceGroup);
        tintChoiceGroup(secondChoiceGroup);
        tintChoiceGroup(thirdChoiceGroup);
        tintChoiceGroup(fourthChoiceGroup);
        tintChoiceGroup(fifthChoiceGroup);

        // Both buttons take the SDK's secondary colour as background, and the spinner below takes
        // its primary colour.
        attachButton.setBackgroundColor(IxtarelSdk.getInstance().getSecondaryColor());
        submitButton.setBackgroundColor(IxtarelSdk.getInstance().getSecondaryColor());

        DrawableCompat.setTint(progressBar.getIndeterminateDrawable(), IxtarelSdk.getInstance().getPrimaryColor());
    }

    private void tintChoiceGroup(RadioGroup choiceGroup) {
        // setButtonTintList exists only from API 21, so older devices get just the highlight
        // colours set below.
        if (Build.VERSION.SDK_INT >= 21) {
            ((RadioButton) choiceGroup.getChildAt(0)).setButtonTintList(ColorStateList.valueOf(IxtarelSdk.getInstance().getPrimaryColor()));
            ((RadioButton) choiceGroup.getChildAt(1)).setButtonTintList(ColorStateList.valueOf(IxtarelSdk.getInstance().getPrimaryColor()));
        }

        ((RadioButton) choiceGroup.getChildAt(0)).setHighlightColor(IxtarelSdk.getInstance().getPrimaryColor());
        ((RadioButton) choiceGroup.getChildAt(1)).setHighlightColor(IxtarelSdk.getInstance().getPrimaryColor());
    }

    private void submitClaim() {
        // build the claim and submit it
        ClaimForm claim = new ClaimForm();
        claim.setName(nameInput.getText().toString());
        // The subject is the same fixed string for every claim sent from this screen.
        claim.setSubject("no-obtuve-puntos");
        claim.setClick_uuid(ixtarelClick.getUuid());
        claim.setSub_id(ixtarelClick.getSub_id());
        claim.setEmail(emailInput.getText().toString());
        claim.setDescription(descriptionInput.getText().toString());
        // Exactly one attachment is sent: the single encoded image held in attachmentData.
        claim.setAttachments(new String[]{attachmentData});

        // The overlay goes up before the asynchronous send and comes down first in the callback,
        // whatever the result.
        showLoading();
        IxtarelSdk.getInstance().sendClaim(claim, new ResponseCallback<ClaimResponse>() {
            @Override
            public void onResponse(ClaimResponse response) {
                hideLoading();

                // A non-null response with an id above zero counts as success; an id of 0, a
                // negative id or a null response takes the error branch.
                if (response != null && response.getId() > 0) {
                    // The dialog is not cancelable, so the only way out is its button, which
                    // finishes the activity.
                    new AlertDialog.Builder(MissingPointsActivity.this)
                            .setMessage(R.string.s)
                            .setCancelable(false)
                            .setPositiveButton(R.string.x, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    finish();
                                }
                            }).create().show();
                } else {
                    // The error dialog only dismisses itself, leaving the form filled so the user
                    // can submit again.
                    new AlertDialog.Builder(MissingPointsActivity.this)
                            .setMessage(R.string.r)
                            .setPositiveButton(R.string.x, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                }
            }
        });
    }

    private void showLoading() {
        loadingOverlay.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        // GONE rather than INVISIBLE also removes the overlay from layout.
        loadingOverlay.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pick for request code 100 is handled; a cancelled pick leaves
        // attachmentData as it was.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            try {
                Uri uri = data.getData();
                // The picked URI's stream is decoded into a Bitmap, which is shown as a preview
                // and then encoded as text for the claim.
                Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
                ((ImageView) findViewById(R.id.k)).setImageBitmap(bitmap);

                // convert to string to send
                attachmentData = Utils.encodeBitmap(bitmap);
                IxtarelLog.logDebug(attachmentData);
                // Clears the attachment marker that an earlier failed validation may have shown.
                attachmentError.setVisibility(View.INVISIBLE);

            } catch (Exception e) {
                // A failure while decoding or encoding is logged and leaves attachmentData
                // unchanged, so after a first failed pick, validation still marks the attachment.
                e.printStackTrace();
                IxtarelLog.logError("onActivityResult");
            }
        }
    }
}
