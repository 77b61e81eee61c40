package com.ixtarel.sdk.features.offerWall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.ixtarel.sdk.IxtarelLog;
import com.ixtarel.sdk.IxtarelSdk;
import com.ixtarel.sdk.entities.IxtarelOffer;
import com.ixtarel.ixtarel_app.R;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

/**
 * internal class used to display a list of Offers
 */
public class OffersAdapter extends RecyclerView.Adapter<OffersAdapter.MyViewHolder> {
	/**
	 * Array reference kept as passed; getItemCount reads its length, so a null array throws there.
	 */
	private IxtarelOffer[] mDataset;
	private OnOfferClickListener mOnItemClickListener;
	private final Context mContext;


	/**
	 * Provide a reference to the views for each data item
	 * Complex data items may need more than one view per item, and
	 * you provide access to all the views for a data item in a view holder
	 */
	public static class MyViewHolder extends RecyclerView.ViewHolder {
		public View rootView;
		public ImageView image;
		public TextView title;
		public TextView description;
		public TextView koins;
		public View rewardButton;
		public View mOffersSupportButton;

		public MyViewHolder(View v) {
			super(v);
			rootView = v;

			// These ids must exist in the inflated item layout; a missing id gives null and the
			// bind step catches the failure.
			image = v.findViewById(R.id.O);
			title = v.findViewById(R.id.S);
			description = v.findViewById(R.id.F);
			koins = v.findViewById(R.id.P);
			rewardButton = v.findViewById(R.id.R);
			mOffersSupportButton = v.findViewById(R.id.V);
		}
	}

	public OffersAdapter(IxtarelOffer[] myDataset, OnOfferClickListener clickListener, Context context) {
		mDataset = myDataset;
		mOnItemClickListener = clickListener;
		mContext = context;
	}

	// ---------------------------------------------------------------------------------------------
	// RecyclerView.Adapter Implementation
	// ---------------------------------------------------------------------------------------------

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// create a new view
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.d, parent, false);
		MyViewHolder vh = new MyViewHolder(v);
		return vh;
	}

	@Override
	public void onBindViewHolder(final MyViewHolder holder, final int position) {
		try {
			// Only the first row gets extra padding, and nothing resets it. A recycled view bound
			// later at another position keeps that padding.
			if (position == 0) {
				int padding = (int) mContext.getResources().getDimension(R.dimen.a);
				holder.rootView.setPadding(padding, padding, padding, padding);
			}

			// Resize to 100x100 and center-crop so images of any shape fill the same square.
			Picasso.get().load(mDataset[position].getImg_url())
					.transform(new RoundedCornersTransformation(4, 0))
					.resize(100, 100)
					.centerCrop()
					.into(holder.image);

			holder.title.setText(mDataset[position].getTitle());
			holder.description.setText(mDataset[position].getDescription());
			// "%.0f" rounds the value to a whole number, so 12.5 shows as "12 Coins" or "13 Coins"
			// according to half-even rounding.
			holder.koins.setText(String.format("%.0f %s",
					mDataset[position].getVirtual_currency_value(),
					mDataset[position].getVirtual_currency()));

			// The listener captures the position at bind time, so it stays tied to that index
			// until the row is bound again.
			holder.rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mOnItemClickListener.onOfferClicked(mDataset[position]);
				}
			});
			DrawableCompat.setTint(holder.rewardButton.getBackground(), IxtarelSdk.getInstance().getPrimaryColor());

			// The support button is shown only on the last row. It is hidden for other positions,
			// so a recycled view does not keep it visible.
			if (position == mDataset.length - 1) {
				holder.mOffersSupportButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mOnItemClickListener.onSupportClicked();
					}
				});
				holder.mOffersSupportButton.setVisibility(View.VISIBLE);
			} else {
				holder.mOffersSupportButton.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			IxtarelLog.logError("onBindViewHolder error");
		}
	}

	@Override
	public int getItemCount() {
		return mDataset.length;
	}

	/**
	 * OfferAdapter.OnOfferClickListener is used to notify
	 * the implementing object that an offer or the support button was clicked/touched
	 */
	public interface OnOfferClickListener {
		void onOfferClicked(IxtarelOffer offer);

		void onSupportClicked();
	}
}
