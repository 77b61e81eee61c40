/*
 * Shows one offer in a full-screen dialog and lets the user open it in an outside viewer. onCreate
 * runs setupViews, which inflates the layout, finds the views and wires the close and open
 * buttons. It then runs bindData, which fills those views from the offer and finally calls
 * applyStyle to size and tint two background views after layout. The open button appends
 * parameters to the offer URL, starts an ACTION_VIEW intent from the given activity and dismisses
 * the dialog.
 */
package com.ixtarel.sdk.features.offerWall;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.squareup.picasso.Picasso;
import com.ixtarel.sdk.IxtarelLog;
import com.ixtarel.sdk.IxtarelSdk;
import com.ixtarel.sdk.entities.IxtarelOffer;
import com.ixtarel.ixtarel_app.R;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class OfferDialog extends Dialog {

	private final IxtarelOffer offer;
	/**
	 * Used to start the viewer intent when the open button is pressed.
	 */
	private final Activity activity;
	private TextView rewardLabel;
	private View closeButton;
	private ImageView offerImage;
	private TextView titleText;
	private TextView conversionText;
	private TextView descriptionText;
	private TextView coinsText;
	private View openButton;
	private ImageView iconImage;

	public OfferDialog(IxtarelOffer offer, Activity activity) {
		super(activity);
		this.offer = offer;
		this.activity = activity;
	}

	/**
	 * The try only covers posting the runnable; the code in run executes later on the UI thread,
	 * outside this block.
	 */
	private void applyStyle() {
		try {
			// once laid out, the two background views take the height of the conversion text
			conversionText.post(new Runnable() {
				@Override
				public void run() {
					View headerView = findViewById(R.id.E);
					View footerView = findViewById(R.id.D);

					ViewGroup.LayoutParams hvp = headerView.getLayoutParams();
					ViewGroup.LayoutParams fvp = footerView.getLayoutParams();
					hvp.height = conversionText.getHeight();
					fvp.height = conversionText.getHeight();
					headerView.setLayoutParams(hvp);
					headerView.setBackgroundColor(IxtarelSdk.getInstance().getPrimaryColor());
					footerView.setLayoutParams(fvp);
					// Alpha 0.05 leaves the footer a faint shade of the primary color, while the
					// header shows that color at full strength.
					footerView.setAlpha(0.05f);
					footerView.setBackgroundColor(IxtarelSdk.getInstance().getPrimaryColor());
				}
			});
		} catch (Exception e) {
			IxtarelLog.logError("applyViewStyle error");
		}
	}

	private void setupViews() {
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.b);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// Back presses and outside touches do not close the dialog; only the close and open
		// buttons dismiss it.
		setCancelable(false);

		// bindData and applyStyle use these fields, so setupViews has to run before them.
		rewardLabel = findViewById(R.id.N);
		closeButton = findViewById(R.id.L);
		offerImage = findViewById(R.id.H);
		titleText = findViewById(R.id.J);
		conversionText = findViewById(R.id.C);
		descriptionText = findViewById(R.id.G);
		coinsText = findViewById(R.id.K);
		openButton = findViewById(R.id.I);
		iconImage = findViewById(R.id.M);

		rewardLabel.setTextColor(IxtarelSdk.getInstance().getPrimaryColor());
		DrawableCompat.setTint(iconImage.getDrawable(), IxtarelSdk.getInstance().getPrimaryColor());
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		openButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Parameters are joined with & only, so offer_url is expected to carry a query
				// already; for a URL U and custom param P the result is
				// U&subId2=P&og=sdk-offerwall, and with no custom param it is U&og=sdk-offerwall.
				String offerUrl = offer.getOffer_url();

				if (!TextUtils.isEmpty(IxtarelSdk.getInstance().getCustomParam())) {
					offerUrl = offerUrl.concat("&subId2=" + IxtarelSdk.getInstance().getCustomParam());
				}
				offerUrl = offerUrl.concat("&og=sdk-offerwall");
				intent.setData(Uri.parse(offerUrl));
				activity.startActivity(intent);
				dismiss();
			}
		});
	}

	private void bindData() {
		Picasso.get().load(offer.getImg_url())
				.transform(new RoundedCornersTransformation(4, 0))
				.resize(256, 256)
				.centerCrop()
				.into(offerImage);
		// %.0f rounds half up, so a value of 149.5 with currency coins reads "+ 150 coins" here
		// and "150 coins" on the next line.
		rewardLabel.setText(String.format("+ %.0f %s", offer.getVirtual_currency_value(), offer.getVirtual_currency()));
		coinsText.setText(String.format("%.0f %s", offer.getVirtual_currency_value(), offer.getVirtual_currency()));
		titleText.setText(offer.getTitle());
		conversionText.setText(offer.getConversion_point());
		descriptionText.setText(offer.getDescription());
		// Runs last because the runnable it posts reads the height of conversionText after its
		// text has been set.
		applyStyle();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupViews();
		bindData();
	}

}
