/*
 * Shows an account screen locked to portrait and kept awake, filling its text views from
 * AppConfig.getSettings() and sending button taps to other activities. The referral button and the
 * score panel run the same flow. When the stored referral user id is 0, FetchReferralTask fetches
 * the id and email, saves both in settings, and then opens ReferalActivity. Otherwise
 * ReferalActivity opens at once. The rlLoadingMain2 spinner is shown on each tap and hidden when
 * that flow ends. ventanaConexion and ventanaVPN are dialogs that cannot be cancelled, and their
 * retry buttons open each other depending on network state.
 */
package eldefen.cryptowin.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.network.ApiClient;

import eldefen.cryptowin.R;

import app.util.AppHelper;

import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;

import app.config.AppConfig;

import messages.DialogStrings;

import org.json.JSONObject;

public class Main2Activity extends AppCompatActivity{

    Activity activity;
    Context context;
    public RelativeLayout rlLoadingMain2,rlRateUs;
    Button bReferals,bRequestClaim,bPromotionalCode;
    ApiClient conexionBaseDeDatos = new ApiClient();
    /**
     * FetchReferralTask.onPreExecute replaces this client before every request, so each fetch
     * starts from a fresh ApiClient that carries only the user id.
     */
    ApiClient conexionBaseDeDatos1 = new ApiClient();
    ApiClient conexionBaseDeDatos2 = new ApiClient();
    ApiClient conexionBaseDeDatos3 = new ApiClient();
    ApiClient conexionBaseDeDatos4 = new ApiClient();
    TextView tvPolitica2,tvMyEmail,tvLvl,tvTotalScore,tvTotalScoreM3;
    RelativeLayout rlTotalScoreM3;
    RatingBar ratingBar;
    /**
     * Holds the last connection dialog so that ventanaConexion can cancel it before building a new
     * one, which keeps repeated retries from stacking dialogs.
     */
    AlertDialog alertaInternet;

    private static String usdtoBtcOnline = "";

    private final String APP_ID = AppConfig.adColonyAppId;
    private final String ZONE_ID = AppConfig.adColonyZoneId;
    private AdColonyInterstitial ad;
    private AdColonyInterstitialListener listener;
    private AdColonyAdOptions ad_options;
    public String TAG = "AdColonyTAG";
    private String rewardedPlacementId = "RewardedVideo2";

    @Override
    public void onBackPressed(){
        AppHelper.showInterstitialAd(context, activity, false);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        context = this;
        activity = this;
        AppHelper.setStatusBarDefault(activity);
        AppHelper.showInterstitialAd(context, activity, false);
        setContentView(R.layout.activity_main2);
        rlLoadingMain2 = (RelativeLayout) findViewById(R.id.rlLoadingMain2);
        bReferals = (Button) findViewById(R.id.bReferals);
        bReferals.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                rlLoadingMain2.setVisibility(View.VISIBLE);
                // A referral id of 0 means none is stored yet. The task then fetches it, and its
                // onPostExecute opens the screen and hides the spinner. In the else branch the
                // spinner is hidden right after the activity starts.
                if(AppConfig.getSettings().getReferalUserId() == 0) {
                    new FetchReferralTask().execute();
                }else{
                    Intent intent = new Intent(Main2Activity.this, ReferalActivity.class);
                    Main2Activity.this.startActivity(intent);
                    rlLoadingMain2.setVisibility(View.GONE);
                }
            }
        });
        bPromotionalCode = (Button) findViewById(R.id.bPromotionalCode);
        bPromotionalCode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Main2Activity.this, PromotionalCodeActivity.class);
                Main2Activity.this.startActivity(intent);
            }
        });
        tvPolitica2 = (TextView) findViewById(R.id.tvPolitica2);
        tvPolitica2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(AppConfig.privacyPolicyUrl));
                Intent chooserIntent = Intent.createChooser(i, "Choose Your Browser");
                // The chooser is started only when some activity resolves the plain view intent.
                // Otherwise the plain intent is started directly.
                if (i.resolveActivity(getPackageManager()) != null) {
                    startActivity(chooserIntent);
                }
                else { Intent id = new Intent("android.intent.action.VIEW", Uri.parse(AppConfig.privacyPolicyUrl));
                    startActivity(id); }
            }
        });
        bRequestClaim = (Button) findViewById(R.id.bRequestClaim);
        bRequestClaim.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Main2Activity.this, ClaimMoneyActivity.class);
                Main2Activity.this.startActivity(intent);
            }
        });
        tvMyEmail = (TextView) findViewById(R.id.tvMyEmail);
        // The view shows the stored getToken value as it stands.
        tvMyEmail.setText(AppConfig.getSettings().getToken());
        tvLvl = (TextView) findViewById(R.id.tvLvl);
        try {
            // getPath is parsed as an int and split into hundreds and remainder. For example, 1234
            // gives _a = 12 and _click = 34, shown as "G: 12-34". A null or non-numeric value
            // throws, and the catch leaves the label blank.
            int _click = Integer.parseInt(AppConfig.getSettings().getPath());
            int _a = _click / 100;
            _click -= _a * 100;
            tvLvl.setText("G: " + _a + "-" + _click);
        }catch (Exception e){
            tvLvl.setText("");
        }
        tvTotalScore = (TextView) findViewById(R.id.tvTotalScore);
        tvTotalScore.setText(""+AppConfig.getSettings().getPort());
        tvTotalScoreM3 = (TextView) findViewById(R.id.tvTotalScoreM3);
        // Shows getCount minus the integer held in the value_u resource. For example, a count of
        // 150 and a resource value of 100 display "50". onResume recomputes the same expression.
        tvTotalScoreM3.setText(""+(AppConfig.getSettings().getCount()-Integer.parseInt(context.getString(R.string.value_u))));
        rlTotalScoreM3 = (RelativeLayout) findViewById(R.id.rlTotalScoreM3);
        // The score panel repeats the referral button's flow, including the spinner handling.
        rlTotalScoreM3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                rlLoadingMain2.setVisibility(View.VISIBLE);
                if(AppConfig.getSettings().getReferalUserId() == 0) {
                    new FetchReferralTask().execute();
                }else{
                    Intent intent = new Intent(Main2Activity.this, ReferalActivity.class);
                    Main2Activity.this.startActivity(intent);
                    rlLoadingMain2.setVisibility(View.GONE);
                }
            }
        });
    }

    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes both totals when the user returns from other screens, so changes they made
        // show up here. For example, PromotionalCodeActivity adds redeemed points to getPort. Any
        // exception is swallowed and the old text stays.
        try {
            tvTotalScore.setText(""+AppConfig.getSettings().getPort());
            tvTotalScoreM3.setText(""+(AppConfig.getSettings().getCount()-Integer.parseInt(context.getString(R.string.value_u))));
        }catch (Exception e){  }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public class FetchReferralTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            String result = "";
            try {
                JSONObject jsonObject = conexionBaseDeDatos1.requestJson(app.network.ApiEndpoints.getReferalUrl(), context);
                int referalUserId = Integer.parseInt(jsonObject.getString("referalUserId"));
                AppConfig.getSettings().setReferalUserId(referalUserId);
                String referalEmail = jsonObject.getString("referalEmail");
                AppConfig.getSettings().setReferalEmail((referalEmail));
                result = "OK";
            }
            catch (Exception e) {
                result = "ERR"+e;
            }
            return result;
        }
        @Override
        protected void onPostExecute(String result) {
            // Any result containing "ERR" shows error code 201, "OK" in any case or with
            // surrounding spaces opens ReferalActivity, and anything else shows 202. The spinner
            // is hidden after whichever branch runs.
            if (result.contains("ERR")) {
                AppHelper.showErrorCodeDialog(context, 201);
            } else if (result.trim().toUpperCase().equals("OK")) {
                Intent intent = new Intent(Main2Activity.this, ReferalActivity.class);
                Main2Activity.this.startActivity(intent);
            } else {
                AppHelper.showErrorCodeDialog(context, 202);
            }
            rlLoadingMain2.setVisibility(View.GONE);
        }
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the fresh client already holds the
            // user id, taken from getTimeout, when the request is made.
            conexionBaseDeDatos1 = new ApiClient();
            conexionBaseDeDatos1.setUserId("" + AppConfig.getSettings().getTimeout());
        }
    }

    public void ventanaConexion(int cod){
        // Hides the spinner first so the dialog is not drawn over a loading overlay.
        rlLoadingMain2.setVisibility(View.GONE);
        try {
            if(alertaInternet != null && alertaInternet.isShowing()) {
                alertaInternet.cancel();
            }
        }catch (Exception e){}
        // The code passed in is appended to the message, for example "(2)" after a failed retry
        // from this dialog. Because setCancelable(false) is set, the dialog can only be left
        // through its buttons. Retry closes it and then reopens ventanaConexion(2) when there is
        // no network, opens ventanaVPN when isNetworkConnecting reports true, and otherwise just
        // closes. Exit finishes the activity.
        alertaInternet = new AlertDialog.Builder(this)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(DialogStrings.noConnectionTitle)
            .setMessage(DialogStrings.noConnectionMessage + " (" + cod + ")")
            .setNegativeButton(DialogStrings.retryButton,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if(!AppHelper.isNetworkConnected(Main2Activity.this.context)) {
                        ventanaConexion(2);
                    }else {
                        if(AppHelper.isNetworkConnecting(Main2Activity.this.context))
                        { ventanaVPN(); }
                    }
                }
            })
            .setPositiveButton(DialogStrings.exitButton,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            })
            .setCancelable(false)
            .show();
    }

    public void ventanaVPN(){
        rlLoadingMain2.setVisibility(View.GONE);
        // This dialog is not kept in alertaInternet, so ventanaConexion does not cancel it. Its
        // retry mirrors the connection dialog but reports code 3 when there is no network.
        new AlertDialog.Builder(this)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle("VPN")
            .setMessage(DialogStrings.vpnMessage)
            .setNegativeButton(DialogStrings.retryButton,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if(!AppHelper.isNetworkConnected(Main2Activity.this.context)) {
                        ventanaConexion(3);
                    }else {
                        if(AppHelper.isNetworkConnecting(Main2Activity.this.context))
                        { ventanaVPN(); }
                    }
                }
            })
            .setPositiveButton(DialogStrings.exitButton,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            })
            .setCancelable(false)
            .show();
    }

}
