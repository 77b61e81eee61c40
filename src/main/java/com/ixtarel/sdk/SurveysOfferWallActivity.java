/*
 * Lists surveys gathered from several providers through IxtarelSdk. loadProviders fetches the
 * provider list. handleProviders then asks for surveys from each provider whose type is "sdk" or
 * "both". showSurveys appends each result's rows to a LinearLayout one at a time on a timer.
 * totalProviders and completedProviders count finished providers, so the spinner hides only after
 * the last one is done. onItemClick opens SurveyDialog, and the support button opens
 * SupportActivity.
 */
package com.ixtarel.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtarel.sdk.entities.IxtarelSurvey;
import com.ixtarel.sdk.entities.IxtarelSurveysProvider;
import com.ixtarel.sdk.features.surveysOfferWall.SurveyDialog;
import com.ixtarel.sdk.features.surveysOfferWall.SurveysAdapter;
import com.ixtarel.ixtarel_app.R;

import java.util.ArrayList;

import callbacks.ResponseCallback;

public class SurveysOfferWallActivity extends Activity implements SurveysAdapter.OnItemClickListener {

    private LinearLayoutManager layoutManager;
    private RecyclerView surveysRecycler;

    private LinearLayout surveysContainer;
    private ProgressBar progressBar;
    private View emptyView, supportButton;
    /**
     * Number of providers in the current list, and how many of them are done, skipped ones
     * included; handleProviders resets both.
     */
    private int totalProviders, completedProviders;
    /**
     * Passed to each per-row SurveysAdapter; the rows themselves come from showSurveys' argument.
     */
    private ArrayList<IxtarelSurvey> surveys = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l);

        bindViews();
        loadProviders();
    }

    private void bindViews() {
        progressBar = findViewById(R.id.K0);
        surveysContainer = findViewById(R.id.J0);
        supportButton = findViewById(R.id.M0);
        emptyView = findViewById(R.id.B);
        layoutManager = new LinearLayoutManager(this);
        surveysRecycler = findViewById(R.id.L0);
        surveysRecycler.setHasFixedSize(true);
        surveysRecycler.setLayoutManager(layoutManager);
        supportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SupportActivity.start(SurveysOfferWallActivity.this);
            }
        });
    }

    private void loadProviders() {
        showLoading();
        IxtarelSdk.getInstance().fetchSurveysProviders(new ResponseCallback<IxtarelSurveysProvider[]>() {
            @Override
            public void onResponse(IxtarelSurveysProvider[] providers) {
                // The spinner is hidden here and shown again by handleProviders when there are
                // providers to query.
                hideLoading();
                handleProviders(providers);
            }
        });
    }

    private void handleProviders(IxtarelSurveysProvider[] providers) {
        // A null or empty provider list ends loading with the empty view, and no surveys are
        // fetched.
        if (providers == null || providers.length <= 0) {
            hideLoading();
            //show empty view
            emptyView.setVisibility(View.VISIBLE);
            return;
        }

        totalProviders = providers.length;
        completedProviders = 0;
        showLoading();

        // Example: for three providers typed "sdk", "web" and "both", "web" is counted at once (1
        // of 3), and the other two are counted as their responses arrive; the spinner hides at 3.
        for (final IxtarelSurveysProvider provider : providers) {

            // skip providers whose type is neither "sdk" nor "both"
            if (!TextUtils.equals(provider.getType(), "sdk") && !TextUtils.equals(provider.getType(), "both")) {
                // Skipped providers still count as completed; otherwise the count would never
                // reach totalProviders and the spinner would stay up.
                completedProviders++;
                if (completedProviders >= totalProviders) {
                    hideLoading();
                }
                continue;
            }

            IxtarelSdk.getInstance().fetchSurveys(provider.getKey(), new ResponseCallback<IxtarelSurvey[]>() {
                @Override
                public void onResponse(IxtarelSurvey[] surveys) {
                    // Responses may arrive in any order; the counter, not the order, decides when
                    // loading ends.
                    completedProviders++;
                    if (completedProviders >= totalProviders) {
                        hideLoading();
                    }
                    Log.d("SDK", "getSurveysByProvider " + provider.getKey() + ". count = " + surveys.length);
                    showSurveys(surveys);
                }
            });
        }

    }

    private void showLoading() {
        int primaryColor = IxtarelSdk.getInstance().getPrimaryColor();
        progressBar.getIndeterminateDrawable().setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        progressBar.getProgressDrawable().setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        progressBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    private void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * synchronized locks on the activity, so two provider responses cannot run this setup at the
     * same time.
     */
    private synchronized void showSurveys(final IxtarelSurvey[] surveys) {

        try {
            if (surveys == null || surveys.length <= 0) {
                // An empty result shows the empty view only when no earlier provider has added
                // rows.
                if (surveysContainer.getChildCount() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                }
                return;
            }

            // Example: 5 surveys add rows at 0, 400, 800, 1200 and 1600 ms, and reposting stops
            // once index reaches 5.
            final int maxIndex = surveys.length;
            // new Handler() binds to the looper of the calling thread, so the rows are added on
            // that thread.
            final Handler handler = new Handler();
            // add one survey row every 400 ms
            handler.postDelayed(new Runnable() {
                // Position of the next survey to add; it lives in the Runnable, so each repost
                // continues where the last one stopped.
                int index = 0;

                @Override
                public void run() {
                    try {
                        emptyView.setVisibility(View.GONE);
                        View view = getLayoutInflater().inflate(R.layout.k, null);
                        SurveysAdapter.MyViewHolder holder = new SurveysAdapter.MyViewHolder(view);
                        // A new SurveysAdapter binds only this row, with the activity as its
                        // listener.
                        new SurveysAdapter(SurveysOfferWallActivity.this.surveys, SurveysOfferWallActivity.this)
                                .bindModel(holder, surveys[index]);

                        int animId = android.R.anim.slide_in_left;
                        Animation animation = AnimationUtils.loadAnimation(SurveysOfferWallActivity.this, animId);
                        surveysContainer.addView(view);
                        // The count is taken after addView, so only the first six rows in the
                        // container slide in, across all providers; later rows appear without
                        // animation.
                        if (surveysContainer.getChildCount() < 7) { //max first visible
                            view.startAnimation(animation);
                        }
                        index++;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    if (index < maxIndex) {
                        handler.postDelayed(this, 400);
                    }
                }
            }, 0);

        } catch (Exception e) {
            IxtarelLog.logError("showSurveys");
        }
    }

    /**
     * Starts with FLAG_ACTIVITY_NEW_TASK, so any Context can call it.
     */
    public static void start2(Context context) {
        Intent starter = new Intent(context, SurveysOfferWallActivity.class);
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    @Override
    public void onItemClick(IxtarelSurvey survey) {
        new SurveyDialog(survey, this).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reported on every resume, under the simple class name.
        IxtarelSdk.getInstance().trackScreenView(SurveysOfferWallActivity.class.getSimpleName());
    }
}
