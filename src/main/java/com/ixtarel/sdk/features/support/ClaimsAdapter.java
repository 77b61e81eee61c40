/*
 * Adapter that lists claims in a RecyclerView, one row per array element. Each row shows the
 * title, description and reward of the claim's first offer, and the sent date formatted in UTC.
 * Any exception during binding is logged, and the row's views keep their previous values.
 */
package com.ixtarel.sdk.features.support;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtarel.sdk.IxtarelLog;
import com.ixtarel.sdk.entities.IxtarelClaim;
import com.ixtarel.sdk.entities.IxtarelOffer;
import com.ixtarel.ixtarel_app.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ClaimsAdapter extends RecyclerView.Adapter<ClaimsAdapter.MyViewHolder> {
  /**
   * Held by reference and must not be null, since getItemCount reads its length without a check.
   */
  private IxtarelClaim[] items;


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
    public View bottomPanel;

    public MyViewHolder(View v) {
      super(v);
      rootView = v;
      mClickDate = v.findViewById(R.id.v);
      mTitle = v.findViewById(R.id.S);
      mDescription = v.findViewById(R.id.F);
      mReward = v.findViewById(R.id.Q);
      bottomPanel = v.findViewById(R.id.o);
    }
  }
  public ClaimsAdapter(IxtarelClaim[] items) {
    this.items = items;
  }

  // ---------------------------------------------------------------------------------------------
  // RecyclerView.Adapter Implementation
  // ---------------------------------------------------------------------------------------------

  @Override
  public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // create a new view
    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.g, parent, false);
    MyViewHolder vh = new MyViewHolder(v);
    return vh;
  }

  @Override
  public void onBindViewHolder(final MyViewHolder holder, final int position) {
    try {
      IxtarelClaim c = items[position];
      // Only the first offer is shown; an empty or null offer array throws, and the catch below
      // handles it.
      IxtarelOffer offer = items[position].getOffer()[0];

      holder.mTitle.setText(offer.getTitle());
      holder.mDescription.setText(offer.getDescription());
      // No rounding format is used here, so the reward appears in the value's own string form
      // after the plus sign.
      holder.mReward.setText("+" + String.valueOf(offer.getVirtual_currency_value()));

      // A new formatter is built on every bind. Fixing it to UTC gives the same text on every
      // device, so a sent_date of 0 shows as 1970-01-01 00:00.
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
      sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
      // sent_date is read as milliseconds since the epoch.
      Date dt = new Date(c.getSent_date());
      holder.mClickDate.setText(sdf.format(dt));
    } catch (Exception e) {
      IxtarelLog.logError("onBindViewHolder");
    }
  }

  @Override
  public int getItemCount() {
    return items.length;
  }
}
