/*
 * Lists the answers of one profile question, where a tap makes the tapped answer the only selected
 * one. A tap clears every answer's selected flag, sets it on the tapped answer, rebinds all rows
 * so only that row shows the selected colors, and then tells the listener. Selection lives in the
 * SurveyAnswer objects of the caller's array, so getSelectedItem and anything else holding that
 * array see the same state.
 */
package com.ixtarel.sdk.features.surveysOfferWall;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtarel.sdk.IxtarelSdk;
import com.ixtarel.ixtarel_app.R;

import logging.ErrorLogger;

public class SurveysQuestionAnswersAdapter extends RecyclerView.Adapter<SurveysQuestionAnswersAdapter.ViewHolder> {

    public interface OnAnswerClickListener {
        void onAnswerClick(View view, int position);
    }
    /**
     * The caller's array itself; its items carry the selection state.
     */
    private SurveyAnswer [] mData;
    private LayoutInflater mInflater;
    /**
     * Optional; onClick skips the callback while it is null.
     */
    private OnAnswerClickListener mClickListener;
    private final Context mContext;

    // data is passed into the constructor
    public SurveysQuestionAnswersAdapter(Context context, SurveyAnswer [] data) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
    }

    @Override
    @NonNull
    public SurveysQuestionAnswersAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.e, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Runs before each new selection, so the previous choice never stays selected alongside it.
     */
    private void unselectAllItems() {
        for (SurveyAnswer item : mData) {
            item.setSelected(false);
        }
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(@NonNull SurveysQuestionAnswersAdapter.ViewHolder holder, int position) {
        try {
            SurveyAnswer answer = mData[position];
            holder.mAnswerText.setText(answer.getText());
            holder.mAnswerIcon.setImageDrawable(ContextCompat.getDrawable(mContext, answer.getIconRes()));

            // Both branches set the background and the icon tint, since a recycled row may arrive
            // showing the other state. Any exception while binding is printed, and the row is left
            // as far as binding got.
            if(answer.isSelected()){
                holder.mAnswerRootView.setBackgroundColor(Color.WHITE);
                holder.mAnswerIcon.getDrawable().setColorFilter(IxtarelSdk.getInstance().getPrimaryColor() , PorterDuff.Mode.SRC_ATOP);
            }
            else {
                holder.mAnswerRootView.setBackgroundColor(ContextCompat.getColor(mContext , R.color.a));
                holder.mAnswerIcon.getDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.b), PorterDuff.Mode.SRC_ATOP);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.length;
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View mAnswerRootView;
        ImageView mAnswerIcon;
        TextView mAnswerText;

        ViewHolder(View itemView) {
            super(itemView);
            mAnswerRootView = itemView.findViewById(R.id.h);
            mAnswerIcon = (ImageView) itemView.findViewById(R.id.g);
            mAnswerText = (TextView) itemView.findViewById(R.id.i);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            try {
                unselectAllItems();
                // getAdapterPosition can return NO_POSITION (-1) while a layout is pending.
                // getItem then throws, and the catch below logs it after all answers have already
                // been cleared.
                int position = getAdapterPosition();
                SurveyAnswer surveyAnswer = getItem(position);
                if (surveyAnswer != null) {
                    surveyAnswer.setSelected(true);
                }
                // A full rebind is needed because the previously selected row, wherever it sits,
                // must also redraw as unselected.
                notifyDataSetChanged();
                if (mClickListener != null) {
                    // The position read before the rebind is passed on, the same one used above.
                    mClickListener.onAnswerClick(view, position);
                }
            } catch (Exception e){
                ErrorLogger.log("SurveysQuestionAnswersAdapter" , "onClick" , e);
            }
        }

    }


    // convenience method for getting data at click position
    SurveyAnswer getItem(int id) {
        // No bounds check: an id outside 0 to length-1 throws ArrayIndexOutOfBoundsException.
        return mData[id];
    }

    // allows clicks events to be caught
    void setClickListener(OnAnswerClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    /**
     * Returns the first selected answer in array order, or null when none is selected, for example
     * before any tap.
     */
    public SurveyAnswer getSelectedItem(){
        for (SurveyAnswer surveyAnswer : mData){
            if(surveyAnswer.isSelected())
                return surveyAnswer;
        }
        return null;
    }


}
