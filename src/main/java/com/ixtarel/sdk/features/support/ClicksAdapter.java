/*
 * Adapter that lists clicks on offers in a RecyclerView. Each row shows the first offer's title,
 * description and reward, and the click date in UTC. It then shows either a tinted missing-points
 * button, when the click is claimeable and its status is claim-not-available, or a status label
 * mapped from the status string. Pressing the button passes the click to OnClaimClickListener, and
 * the last row also shows the missing-points message.
 */
package com.ixtarel.sdk.features.support;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtarel.sdk.IxtarelLog;
import com.ixtarel.sdk.IxtarelSdk;
import com.ixtarel.sdk.entities.IxtarelClick;
import com.ixtarel.sdk.entities.IxtarelOffer;
import com.ixtarel.ixtarel_app.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ClicksAdapter extends RecyclerView.Adapter<ClicksAdapter.MyViewHolder> {
  private IxtarelClick[] items;
  private final Resources resources;
  /**
   * Gets onClaimClicked when a row's missing-points button is pressed; it is called without a null
   * check, so it must be set whenever that button can show.
   */
  private OnClaimClickListener mOnItemClickListener;


  /**
   * Provide a reference to the views for each data item
   * Complex data items may need more than one view per item, and
   * you provide access to all the views for a data item in a view holder
   */
  public static class MyViewHolder extends RecyclerView.ViewHolder {
    public View rootView;
    public TextView mClickDate;
    public TextView mTitle;
    public TextView mDescription;
    public TextView mReward;
    public TextView mMissingPotinsButton;
    public TextView mClaimStatus;
    public View mMissingPointsMessage;

    public MyViewHolder(View v) {
      super(v);
      rootView = v;
      mClickDate = v.findViewById(R.id.v);
      mTitle = v.findViewById(R.id.S);
      mDescription = v.findViewById(R.id.F);
      mReward = v.findViewById(R.id.Q);
      mMissingPotinsButton = v.findViewById(R.id.x);
      mClaimStatus = v.findViewById(R.id.p);
      mMissingPointsMessage = v.findViewById(R.id.y);
    }
  }
  /**
   * resources supplies the localized status labels chosen in onBindViewHolder.
   */
  public ClicksAdapter(IxtarelClick[] items, OnClaimClickListener clickListener, Resources resources) {
    this.items = items;
    this.resources = resources;
    mOnItemClickListener = clickListener;

  }

  // ---------------------------------------------------------------------------------------------
  // RecyclerView.Adapter Implementation
  // ---------------------------------------------------------------------------------------------

  @Override
  public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // create a new view
    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.h, parent, false);
    MyViewHolder vh = new MyViewHolder(v);
    return vh;
  }

  @Override
  public void onBindViewHolder(final MyViewHolder holder, final int position) {
    try {
      // Declared final so that the button's anonymous listener can capture this click.
      final IxtarelClick claim = items[position];
      final IxtarelOffer offer = claim.getOffer()[0];

      holder.mTitle.setText(offer.getTitle());
      holder.mDescription.setText(offer.getDescription());
      // The reward shows the value's plain string form, with no rounding format.
      holder.mReward.setText("+" + String.valueOf(offer.getVirtual_currency_value()));

      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
      sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
      // getDate is a string of epoch milliseconds. A null or non-numeric value throws
      // NumberFormatException, which skips the button, status and message updates and is logged
      // below.
      Date dt = new Date(Long.parseLong(claim.getDate()));
      holder.mClickDate.setText(sdf.format(dt));

      // The button appears only when the click is claimeable and its status is exactly
      // "claim-not-available". The status view is hidden on this branch.
      if (claim.isClaimeable() && TextUtils.equals(claim.getClaimStatus(), "claim-not-available")) {
        holder.mClaimStatus.setVisibility(View.GONE);
        // The button uses the secondary color, while the status label uses the primary color.
        DrawableCompat.setTint(holder.mMissingPotinsButton.getBackground(), IxtarelSdk.getInstance().getSecondaryColor());
        holder.mMissingPotinsButton.setVisibility(View.VISIBLE);
        holder.mMissingPotinsButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            mOnItemClickListener.onClaimClicked(claim);
          }
        });
      } else {
        holder.mMissingPotinsButton.setVisibility(View.GONE);
        // Dropping the listener releases the one bound for a click that this recycled row showed
        // before.
        holder.mMissingPotinsButton.setOnClickListener(null);

        // Stays empty for any status not listed below. A null status, or claim-not-available on a
        // click that is not claimeable, therefore shows a blank but visible label.
        String claimStatusText = "";

        // TextUtils.equals accepts null and compares exactly, so any difference in case or spacing
        // falls through to the blank label.
        if (TextUtils.equals("credited", claim.getClaimStatus()))
          claimStatusText = resources.getString(R.string.c);

        else if (TextUtils.equals("approved", claim.getClaimStatus()))
          claimStatusText = resources.getString(R.string.a);

        else if (TextUtils.equals("rejected_by_advertiser", claim.getClaimStatus()))
          claimStatusText = resources.getString(R.string.E);

        else if (TextUtils.equals("pending", claim.getClaimStatus()))
          claimStatusText = resources.getString(R.string.B);

        else if (TextUtils.equals("approved", claim.getClaimStatus()))
          claimStatusText = resources.getString(R.string.a);

        else if (TextUtils.equals("deny", claim.getClaimStatus()))
          claimStatusText = resources.getString(R.string.d);

        holder.mClaimStatus.setText(claimStatusText);
        holder.mClaimStatus.setTextColor(IxtarelSdk.getInstance().getPrimaryColor());
        holder.mClaimStatus.setVisibility(View.VISIBLE);

      }

      // The message is shown only on the last row. It is hidden for other positions, so a recycled
      // view does not keep it visible.
      if (position == items.length - 1)
        holder.mMissingPointsMessage.setVisibility(View.VISIBLE);
      else
        holder.mMissingPointsMessage.setVisibility(View.GONE);

    } catch (Exception e) {
      // Errors are only logged; the row keeps whatever its views held before.
      IxtarelLog.logError("onBindViewHolder");
    }
  }

  @Override
  public int getItemCount() {
    return items.length;
  }

  /**
   * ClicksAdapter.OnClaimClickListener is used to notify
   * the implementing object that an item was clicked/touched
   */
  public interface OnClaimClickListener {
    /**
     * Receives the same click object that was bound to the row whose button was pressed.
     */
    void onClaimClicked(IxtarelClick click);
  }
}
