/*
 * Feeds a RecyclerView with survey rows. onCreateViewHolder inflates a row, and MyViewHolder
 * caches its views along with the star images the layout starts with. onBindViewHolder passes each
 * survey to bindModel, which fills the text, stars, tint and click handler. Every color comes from
 * the SDK's primary color at bind time, so a change to that color shows on rows bound afterwards.
 * The list is kept by reference, so the caller's changes appear once the adapter is notified.
 * setAnimation keeps its own counters in animatedItems and on_attach across calls.
 */
package com.ixtarel.sdk.features.surveysOfferWall;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtarel.sdk.IxtarelSdk;
import com.ixtarel.sdk.entities.IxtarelSurvey;
import com.ixtarel.ixtarel_app.R;

import java.util.ArrayList;

/**
 * Adapter for the survey offer wall list; each row shows one IxtarelSurvey and reports taps
 * through the OnItemClickListener given to the constructor.
 */
public class SurveysAdapter extends RecyclerView.Adapter<SurveysAdapter.MyViewHolder> {

    /**
     * The caller's list itself; getItemCount and onBindViewHolder read it directly.
     */
    private ArrayList<IxtarelSurvey> mDataset;
    /**
     * Receives the survey of whichever row is tapped, as set up in bindModel.
     */
    private SurveysAdapter.OnItemClickListener mOnItemClickListener;
    //Animation
    private int animatedItems = -1;
    /**
     * Base step in milliseconds for setAnimation's start delays.
     */
    long DURATION = 500;
    /**
     * When false, setAnimation treats every view as a later item and gives it a fixed delay.
     */
    private boolean on_attach = true;

    public void bindModel(MyViewHolder holder, final IxtarelSurvey ixtarelSurvey) {
        //colors
        holder.mRewardIcon.setColorFilter(IxtarelSdk.getInstance().getPrimaryColor(), PorterDuff.Mode.SRC_ATOP);
        // Alpha 50 out of 255 gives a faint version of the primary color for the icon background
        // and the top panel, while the icon itself gets the full color through its color filter.
        DrawableCompat.setTint(
                holder.mRewardIcon.getBackground(),
                ColorUtils.setAlphaComponent(IxtarelSdk.getInstance().getPrimaryColor(), 50)
        );
        holder.mSurveyTopPanel.setBackgroundColor(ColorUtils.setAlphaComponent(IxtarelSdk.getInstance().getPrimaryColor(), 50));
        //value
        holder.mRewardValue.setText(String.format("%.2f" , ixtarelSurvey.getVirtual_currency_value()));
        //currency
        holder.mRewardCoin.setText(ixtarelSurvey.getVirtual_currency());
        //loi
        holder.mSurveyDuration.setText(ixtarelSurvey.getLoi()+" min");
        //(0)
        holder.mSurveyCompletedCount.setText(String.format("(%d)" , ixtarelSurvey.getCount()));
        //stars
        holder.mSurveyStar1.setImageDrawable(holder.mEmptyStars[0]);
        holder.mSurveyStar2.setImageDrawable(holder.mEmptyStars[1]);
        holder.mSurveyStar3.setImageDrawable(holder.mEmptyStars[2]);
        holder.mSurveyStar4.setImageDrawable(holder.mEmptyStars[3]);
        holder.mSurveyStar5.setImageDrawable(holder.mEmptyStars[4]);
        switch (ixtarelSurvey.getScore()){
            // The cases fall through on purpose: a score of 3 fills stars 3, 2 and 1. Scores
            // outside 1 to 5 fill none. Stars are first reset to the images the layout inflated
            // with, so a recycled holder keeps no filled stars from an earlier survey.
            case 5:
                holder.mSurveyStar5.setImageResource(R.drawable.p);
            case 4:
                holder.mSurveyStar4.setImageResource(R.drawable.p);
            case 3:
                holder.mSurveyStar3.setImageResource(R.drawable.p);
            case 2:
                holder.mSurveyStar2.setImageResource(R.drawable.p);
            case 1:
                holder.mSurveyStar1.setImageResource(R.drawable.p);
        }

        // Every star gets the primary color filter on each bind, whether it shows a layout image
        // or R.drawable.p.
        holder.mSurveyStar1.setColorFilter(IxtarelSdk.getInstance().getPrimaryColor(), PorterDuff.Mode.SRC_ATOP);
        holder.mSurveyStar2.setColorFilter(IxtarelSdk.getInstance().getPrimaryColor(), PorterDuff.Mode.SRC_ATOP);
        holder.mSurveyStar3.setColorFilter(IxtarelSdk.getInstance().getPrimaryColor(), PorterDuff.Mode.SRC_ATOP);
        holder.mSurveyStar4.setColorFilter(IxtarelSdk.getInstance().getPrimaryColor(), PorterDuff.Mode.SRC_ATOP);
        holder.mSurveyStar5.setColorFilter(IxtarelSdk.getInstance().getPrimaryColor(), PorterDuff.Mode.SRC_ATOP);

        //click
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is set anew on each bind and captures this survey, so a recycled
                // row reports the survey it shows now and not the one it was first bound to.
                mOnItemClickListener.onItemClick(ixtarelSurvey);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public SurveysAdapter(ArrayList<IxtarelSurvey> myDataset , SurveysAdapter.OnItemClickListener itemClickListener) {
        mDataset = myDataset;
        mOnItemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // position indexes mDataset directly, so it must be below getItemCount.
        bindModel(holder , mDataset.get(position));

    }

    // Create new views (invoked by the layout manager)
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent,
                                           int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.k, parent, false);
        // The row was inflated with attachToRoot false because the RecyclerView attaches rows
        // itself; the parent only supplies layout params.
        MyViewHolder vh = new MyViewHolder(v);
        return vh;
    }

    // interface to handle click
    public interface OnItemClickListener {
        void onItemClick(IxtarelSurvey ixtarelSurvey);
    }

    /**
     * Holds one row's views, found by id once at creation, so binding does no lookups.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        //root
        public View rootView;
        //top
        public View mSurveyTopPanel;
        public ImageView mRewardIcon;
        public TextView mRewardValue;
        public TextView mRewardCoin;
        public TextView mSurveyDuration;
        public ImageView mSurveyStar5;
        public ImageView mSurveyStar4;
        public ImageView mSurveyStar3;
        public ImageView mSurveyStar2;
        public ImageView mSurveyStar1;
        public TextView mSurveyCompletedCount;
        /**
         * The star images the row had straight after inflation; bindModel puts them back before
         * applying a score.
         */
        private final Drawable[] mEmptyStars;

        public MyViewHolder(View v) {
            super(v);
            rootView = v;
            //top
            mSurveyTopPanel = v.findViewById(R.id.I0);
            mRewardIcon = (ImageView) v.findViewById(R.id.B0);
            mRewardValue = (TextView) v.findViewById(R.id.C0);
            mRewardCoin = (TextView) v.findViewById(R.id.A0);
            mSurveyDuration = (TextView) v.findViewById(R.id.y0);
            mSurveyStar1 = (ImageView) v.findViewById(R.id.D0);
            mSurveyStar2 = (ImageView) v.findViewById(R.id.E0);
            mSurveyStar3 = (ImageView) v.findViewById(R.id.F0);
            mSurveyStar4 = (ImageView) v.findViewById(R.id.G0);
            mSurveyStar5 = (ImageView) v.findViewById(R.id.H0);
            // Read here, before bindModel ever runs, so these are the layout's own images and not
            // ones set for a score.
            mEmptyStars = new Drawable[]{mSurveyStar1.getDrawable(), mSurveyStar2.getDrawable(),
                    mSurveyStar3.getDrawable(), mSurveyStar4.getDrawable(), mSurveyStar5.getDrawable()};
            mSurveyCompletedCount = (TextView) v.findViewById(R.id.w0);
        }
    }


    /**
     * Fades a row in when its position is beyond the counter. With on_attach true, position 0
     * becomes 1, which beats animatedItems of -1, so it animates after 1*500/3 = 166 ms and the
     * counter rises to 0. Position 1 then becomes 2, beats 0 and waits 2*500/3 = 333 ms. The
     * counter rises by one per animation, and positions not above it are left untouched.
     */
    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if(!on_attach){
            // Forcing -1 makes position 0 after the increment, so this path animates only while
            // animatedItems is still -1, and then with a 250 ms delay.
            position = -1;
        }
        boolean isNotFirstItem = position == -1;
        position++;
        if (position > animatedItems) {
            animatedItems++;
            viewToAnimate.setAlpha(0.f);
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator animAlpha = ObjectAnimator.ofFloat(viewToAnimate, "alpha", 0.f, 0.5f, 1.0f);
            // animAlphaStart holds alpha at 0 at once, so the view stays hidden through the start
            // delay before animAlpha runs it through 0, 0.5 and 1 over 500 ms.
            ObjectAnimator animAlphaStart = ObjectAnimator.ofFloat(viewToAnimate, "alpha", 0.f);
            animAlphaStart.start();
            animAlpha.setStartDelay(isNotFirstItem ? DURATION / 2 : (position * DURATION / 3));
            animAlpha.setDuration(500);
            animatorSet.play(animAlpha);
            animAlpha.start();
        }
    }

}
