/*
 * Shows one survey's details in a full-screen dialog with a transparent window, and opens the
 * survey's offer link in another activity when its button is tapped. onCreate first runs
 * initViews, which sets up the window, looks up the views and wires both buttons. It then runs
 * bindSurvey, which fills those views from the survey and relies on the fields initViews has just
 * set. The survey and the host activity are fixed at construction, and that activity is the one
 * that starts the browser intent.
 */
package com.ixtarel.sdk.features.surveysOfferWall;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtarel.sdk.IxtarelSdk;
import com.ixtarel.sdk.entities.IxtarelSurvey;
import com.ixtarel.ixtarel_app.R;

public class SurveyDialog extends Dialog {
    private final IxtarelSurvey survey;
    private final Activity activity;
    //views
    private View topPanel;
    private TextView completedCount;
    private TextView rewardCoin;
    private TextView rewardValue;
    private TextView duration;
    private ImageView star1;
    private ImageView star2;
    private ImageView star3;
    private ImageView star4;
    private ImageView star5;
    private View offerButton;
    private View closeButton;

    public SurveyDialog(IxtarelSurvey survey , Activity activity) {
        super(activity);
        this.survey = survey;
        this.activity = activity;
    }

    /**
     * requestWindowFeature has to come before setContentView, since the platform rejects window
     * features once content is set. Setting the layout to MATCH_PARENT after the content is set
     * keeps the dialog from wrapping its content, and the transparent background lets the layout's
     * own shapes show. With setCancelable(false), touches outside the dialog and the default back
     * handling do not close it; only the close button and onBackPressed below do.
     */
    private void initViews(){
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.j);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);

        topPanel = (View)findViewById(R.id.t0);
        closeButton = (View)findViewById(R.id.z0);
        rewardValue = (TextView)findViewById(R.id.C0);
        rewardCoin = (TextView)findViewById(R.id.A0);
        completedCount = (TextView)findViewById(R.id.w0);
        duration = (TextView)findViewById(R.id.y0);
        offerButton = (View)findViewById(R.id.x0);
        star1 = (ImageView)findViewById(R.id.D0);
        star2 = (ImageView)findViewById(R.id.E0);
        star3 = (ImageView)findViewById(R.id.F0);
        star4 = (ImageView)findViewById(R.id.G0);
        star5 = (ImageView)findViewById(R.id.H0);

        topPanel.setBackgroundColor(IxtarelSdk.getInstance().getPrimaryColor());

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        offerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty or null offer URL makes the tap do nothing, and the tap never closes
                // the dialog. Parameters are appended with '&', so the URL is expected to carry a
                // query already: an offer URL U with custom param 7 becomes
                // U&subId2=7&og=sdk-surveywall, and without a custom param it becomes just
                // U&og=sdk-surveywall.
                if(!TextUtils.isEmpty(survey.getOffer_url())){
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    String linkWithParams = survey.getOffer_url();
                    if (!TextUtils.isEmpty(IxtarelSdk.getInstance().getCustomParam())) {
                        linkWithParams += "&subId2=" + IxtarelSdk.getInstance().getCustomParam();
                    }
                    linkWithParams += "&og=sdk-surveywall";
                    browserIntent.setData(Uri.parse(linkWithParams));
                    activity.startActivity(browserIntent);
                }

            }
        });

    }

    private void bindSurvey(){
        // %.2f uses the default locale, so a value of 1.5 shows as 1.50, or as 1,50 in some
        // locales.
        rewardValue.setText(String.format("%.2f", survey.getVirtual_currency_value()));
        completedCount.setText(String.format("(%d)", survey.getCount()));
        rewardCoin.setText(survey.getVirtual_currency());
        duration.setText(survey.getLoi()+" min");

        // The cases fall through: a score of 3 sets stars 3, 2 and 1 to R.drawable.p and leaves 4
        // and 5 as the layout inflated them. Scores outside 1 to 5 change no star, and no reset is
        // needed because each dialog inflates a fresh layout.
        switch (survey.getScore()){
            case 5:
                star5.setImageResource(R.drawable.p);
            case 4:
                star4.setImageResource(R.drawable.p);
            case 3:
                star3.setImageResource(R.drawable.p);
            case 2:
                star2.setImageResource(R.drawable.p);
            case 1:
                star1.setImageResource(R.drawable.p);
        }
    }


    /**
     * Because the dialog is not cancelable, the base Dialog handling does not cancel it, so the
     * explicit dismiss is what lets the back key close it.
     */
    @Override
    public void onBackPressed() {
        // handle back button press here
        super.onBackPressed();

        // now call dismiss method
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //init views
        initViews();
        bindSurvey();
    }
}
