/*
 * Lets the user enter a promotional code, tries to show a video ad, and then redeems the code in
 * two server calls that must run in order. ValidateCodeTask fetches the code's details into the
 * CodeId, Points and SpecificUserIds fields and checks any user restriction. It then starts
 * RedeemCodeTask, which sends those fields along with device data and an encrypted seed. On an
 * "OK" reply the points are added to the stored getPort total. An AdColony interstitial is cached
 * in ad by a listener and requested again whenever it expires or closes.
 */
package eldefen.cryptowin.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import app.network.ApiClient;

import eldefen.cryptowin.R;

import app.util.AppHelper;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;

import app.config.AppConfig;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class PromotionalCodeActivity extends AppCompatActivity{

    private Activity activity;
    private Context context;
    Button bPromotionalCodeSend;
    EditText etPromotionalCode;
    RelativeLayout rlLoadingCode;
    private String inputCode = "";
    /**
     * Each task's onPreExecute replaces this client. RedeemCodeTask's doInBackground then adds the
     * advertising id to the instance built in its own onPreExecute, so both steps must use the
     * same task run.
     */
    private ApiClient conexionBaseDeDatos = new ApiClient();
    /**
     * These fields are written by ValidateCodeTask.doInBackground and read by its onPostExecute
     * and by RedeemCodeTask, which links the two steps.
     */
    private String CodeId = "";
    private String Code = "";
    private String Points = "";
    private String SpecificUserIds = "";
    private String ExpirationDate = "";

    private final String APP_ID = AppConfig.adColonyAppId;
    private final String ZONE_ID = AppConfig.adColonyZoneId;
    private AdColonyInterstitial ad;
    private AdColonyInterstitialListener listener;
    private AdColonyAdOptions ad_options;
    public String TAG = "AdColonyTAG";
    private String rewardedPlacementId = "RewardedVideo2";

    /**
     * Requests an ad only when none is cached or the cached one has expired. The result arrives
     * asynchronously through listener.onRequestFilled, which stores it in ad.
     */
    private void LoadAllVideoAds(){
        if ( ad == null || ad.isExpired()) {
            // call request ad
            AdColony.requestInterstitial(ZONE_ID, listener, ad_options);
        }
    }

    /**
     * Returns true only for a cached ad that has not expired. Otherwise it starts a new request
     * and returns false, so a later call may succeed.
     */
    public boolean isVideoAdsLoaded(){
        if(ad != null && !ad.isExpired()) {
            return true;
        }
        LoadAllVideoAds();
        return false;
    }

    @Override
    public void onBackPressed(){
        AppHelper.showInterstitialAd(context, activity, false);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        AppHelper.setStatusBarDefault(this);
        context = this;
        activity = this;
        AppHelper.showInterstitialAd(context, activity, false);
        setContentView(R.layout.activity_promotional_code);
        // AdColony is configured only when the app id is not the literal text "false". The stored
        // token is passed as the user id.
        if(!AppConfig.adColonyAppId.equals("false")) {
            AdColony.configure(this, new AdColonyAppOptions().setUserID(AppConfig.getSettings().getToken()).setKeepScreenOn(true), APP_ID, ZONE_ID);
        }
        try {
            AdColony.requestInterstitial(ZONE_ID, listener, ad_options);
        }catch (Exception e){}
        // Turns off AdColony's confirmation and results dialogs so the ad plays without extra
        // prompts.
        ad_options = new AdColonyAdOptions().enableConfirmationDialog(false).enableResultsDialog(false);
        AdColony.setRewardListener(new AdColonyRewardListener() {
            @Override
            public void onReward(@NonNull AdColonyReward adColonyReward) {  }
        });
        listener = new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
                // Caches the filled ad so that showVideoAds and isVideoAdsLoaded can use it.
                PromotionalCodeActivity.this.ad = adColonyInterstitial;
                Log.d(TAG, "onRequestFilled");
            }
            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                Log.d(TAG, "onRequestNotFilled");
            }
            @Override
            public void onOpened(AdColonyInterstitial ad) {
            }
            @Override
            public void onExpiring(AdColonyInterstitial ad) {
                // Requests a replacement while the current ad is expiring, so an ad is likely
                // ready for the next tap.
                try {
                    AdColony.requestInterstitial(ZONE_ID, listener, ad_options);
                }catch (Exception e){
                }
            }
            @Override
            public void onClosed(AdColonyInterstitial ad) {
                // A shown ad cannot be shown again, so closing one requests the next.
                try {
                    AdColony.requestInterstitial(ZONE_ID, listener, ad_options);
                }catch (Exception e){
                }
            }
        };

        rlLoadingCode = (RelativeLayout) findViewById(R.id.rlLoadingCode);
        etPromotionalCode = (EditText) findViewById(R.id.etPromotionalCode);
        bPromotionalCodeSend = (Button) findViewById(R.id.bPromotionalCodeSend);
        bPromotionalCodeSend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The ad is attempted before validation, and its result does not gate the request.
                // The input is trimmed and upper-cased, so " abc1 " becomes "ABC1". If that leaves
                // an empty string, the spinner is hidden and nothing is sent.
                Toast.makeText(PromotionalCodeActivity.this.context, "Remember. You must watch the full video to get the reward", Toast.LENGTH_LONG).show();
                PromotionalCodeActivity.this.showVideoAds();
                rlLoadingCode.setVisibility(View.VISIBLE);
                inputCode = etPromotionalCode.getText().toString().trim().toUpperCase();
                if(!inputCode.equals("") && !inputCode.equals(" ")){
                    rlLoadingCode.setVisibility(View.VISIBLE);
                    new ValidateCodeTask().execute();
                }else {
                    rlLoadingCode.setVisibility(View.GONE);
                }
            }
        });
        // Runs after listener and ad_options are assigned, so this request's result can reach the
        // listener.
        isVideoAdsLoaded();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Tries each source in order and returns at the first one that shows. First is
     * VideoActivity.CASmanager's rewarded ad, when casAdModes contains "reward" and the ad is
     * ready. Exceptions there are ignored and the next source is tried. Next is the cached
     * AdColony ad, and last is AppHelper's interstitial. Returns false when none shows.
     */
    public boolean showVideoAds() {
        try {
            if (AppConfig.casAdModes.contains("reward")) {
                if(VideoActivity.CASmanager.isRewardedReady()) {
                    VideoActivity.CASmanager.showRewarded(activity, null);
                    return true;
                }
            }
        }catch (Exception e){ }
        if(ad != null && !ad.isExpired()){
            ad.show();
            return true;
        }
        if(AppHelper.showInterstitialAd(context, activity, true)) {
            return true;
        }
        return false;
    }

    public class ValidateCodeTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            String result = "";
            try {
                JSONObject jsonObject = conexionBaseDeDatos.requestJson(app.network.ApiEndpoints.getValidateCodeUrl(), context);
                if(jsonObject != null) {
                    String response = jsonObject.toString();
                    if (response.equals("")) {
                        result = "NOEXISTE";
                    } else {
                        CodeId = jsonObject.getString("codeId");
                        Code = jsonObject.getString("code");
                        Points = jsonObject.getString("points");
                        SpecificUserIds = jsonObject.getString("specificUserIds");
                        ExpirationDate = jsonObject.getString("expirationDate");
                        result = "OK";
                    }
                }else{
                    result = "NOEXISTE";
                }
            }
            catch (Exception e) {
                result = "ERR";
            }
            return result;
        }
        @Override
        protected void onPostExecute(String result) {
            if (result.equals("ERR")) {
                AppHelper.showErrorDialog(context);
                rlLoadingCode.setVisibility(View.GONE);
            } else if (result.trim().toUpperCase().equals("OK")) {
                // A value of "false" or "" means anyone may redeem the code. Otherwise the
                // comma-separated ids are compared exactly, with no trimming, to the getTimeout
                // value. For example, "12,345" matches 345, but "12, 345" does not, because of the
                // space.
                if(!SpecificUserIds.equals("false") && !SpecificUserIds.equals("")){
                    String[] params = SpecificUserIds.split(",");
                    Boolean flag = false;
                    for(int i=0;i<params.length;i++){
                        if(params[i].equals(""+AppConfig.getSettings().getTimeout())){
                            flag = true;
                            break;
                        }
                    }
                    if(flag) {
                        new RedeemCodeTask().execute();
                    }else {
                        AppHelper.showMessageDialog(context, "This code exists but you have not won it. It is for specific users who have won the code in a contest or raffle.");
                        rlLoadingCode.setVisibility(View.GONE);
                    }
                }else{
                    new RedeemCodeTask().execute();
                }
            } else if (result.equals("NOEXISTE")) {
                AppHelper.showMessageDialog(context, "The code entered does not exist");
                rlLoadingCode.setVisibility(View.GONE);
            } else {
                AppHelper.showErrorDialog(context);
                rlLoadingCode.setVisibility(View.GONE);
            }
        }
        @Override
        protected void onPreExecute() {
            // Clears Points so that a failed validation cannot leave the previous code's points
            // for a later redemption.
            Points = "";
            conexionBaseDeDatos = new ApiClient();
            conexionBaseDeDatos.setPromotionalCode(inputCode);
        }
    }

    public class RedeemCodeTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            String result = "";
            try {
                ApiClient apiClient = new ApiClient();
                // Builds the seed text from the token endpoint's reply plus "#0", then encrypts it
                // with the key and algorithm names held in resources. Any failure in this block is
                // swallowed, and the redemption request is still sent without an advertising id.
                String _requestTxt = apiClient.requestString(app.network.ApiEndpoints.tokenUrl(), context).trim() + "#" + 0;
                String _secretKey = context.getString(R.string.value_w), _cipherAlg = context.getString(R.string.value_x), _paddingAlg = context.getString(R.string.value_y);
                SecretKeySpec setKeySpec = new SecretKeySpec(_secretKey.getBytes(), _cipherAlg);
                Cipher _cipher = Cipher.getInstance(_paddingAlg);
                // The IV is as long as the cipher block and random on each call, so the same text
                // encrypts differently each time. The IV is sent as hex ahead of the hex
                // ciphertext so the receiver can split them.
                byte[] _iv = new byte[_cipher.getBlockSize()];
                new SecureRandom().nextBytes(_iv);
                IvParameterSpec _ivParameterSpec = new IvParameterSpec(_iv);
                _cipher.init(Cipher.ENCRYPT_MODE, setKeySpec, _ivParameterSpec);
                byte[] _encryptionBytes = _cipher.doFinal(AppHelper.padToBlock(_requestTxt).getBytes());
                String _encSeed = AppHelper.bytesToHex(_ivParameterSpec.getIV()) + AppHelper.bytesToHex(_encryptionBytes);
                conexionBaseDeDatos.setAdvertisingId(_encSeed);
            }catch (Exception e){ }
            try {
                String response = conexionBaseDeDatos.requestString(app.network.ApiEndpoints.getRedeemCodeUrl(), context);
                result = response;
            }
            catch (Exception e) {
                result = "ERR";
            }
            return result;
        }
        @Override
        protected void onPostExecute(String result) {
            // An "ERR" result is shown as that literal text, and any other non-OK reply is shown
            // as the server sent it. On "OK", Points is parsed and added, so a total of 500 with
            // Points "50" becomes 550. If parsing fails, the total stays the same but the success
            // message still shows.
            if (result.equals("ERR")) {
                AppHelper.showMessageDialog(context, result);
                rlLoadingCode.setVisibility(View.GONE);
            } else if (result.trim().toUpperCase().equals("OK")) {
                try {
                    AppConfig.getSettings().setPort(AppConfig.getSettings().getPort() + Integer.parseInt(Points));
                }catch (Exception e){ }
                AppHelper.showMessageDialog(context, "Congratulations. You have successfully redeemed " + Points + " Points. :D");
            } else {
                AppHelper.showMessageDialog(context, result);
                rlLoadingCode.setVisibility(View.GONE);
            }
            rlLoadingCode.setVisibility(View.GONE);
        }
        @Override
        protected void onPreExecute() {
            // The request carries the validated CodeId rather than the typed text, plus the user
            // id from getTimeout, the token as the email, and Points as the win value.
            conexionBaseDeDatos = new ApiClient();
            conexionBaseDeDatos.setPromotionalCode(CodeId);
            conexionBaseDeDatos.setUserId("" + AppConfig.getSettings().getTimeout());
            conexionBaseDeDatos.setEmail(AppConfig.getSettings().getToken());
            conexionBaseDeDatos.setWin(Points);
            try {
                WifiManager manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = manager.getConnectionInfo();
                String address = info.getMacAddress();
                // Android 6 and later return the fixed value 02:00:00:00:00:00 from getMacAddress,
                // so AppHelper.getMacAddress is used instead. A null address throws, and the catch
                // skips setMac.
                if(address.contains("02:00:00:00:00:00")){
                    address = AppHelper.getMacAddress();
                }
                conexionBaseDeDatos.setMac(address);
            }catch (Exception e){ }
        }
    }

}
