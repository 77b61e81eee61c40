/*
 * Shows a screen where the user taps a button to watch a rewarded or interstitial video from one
 * of several ad sources and, once an ad reports completion or unlocked rewards, claims points from
 * a server. onCreate wires the CAS manager callbacks, an InMobi interstitial, a Pollfish survey,
 * an offer wall and five image banners; the continue button shows the first ready ad through
 * showVideoAds and arms the one-shot RewardOneTime flag. Ad callbacks funnel into ModifyUserIfWIn,
 * which runs PointsSyncTask; its result starts DataSyncTask to send the collected
 * MaxRouteVideoRewarded trail, then either opens MainActivity or schedules an alarm for the
 * server's wait time. ISPAUSE and REDIRECT hold that redirect until onResume when the claim
 * finishes while the screen is paused.
 */
package eldefen.cryptowin.Activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.network.ApiClient;
import app.network.ApiEndpoints;
import app.util.AppHelper;
import app.config.AesCipher;
import app.config.AppConfig;
import messages.DialogStrings;

import eldefen.cryptowin.Alarms.OnAlarmReceive;
import eldefen.cryptowin.R;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.messaging.FirebaseMessaging;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.sdk.InMobiSdk;
import com.inmobi.sdk.SdkInitializationListener;
import com.pollfish.Pollfish;

import java.io.InputStream;
import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

import ads.core.AdEvents;
import ads.core.AdInfo2;
import ads.core.AdManager;
import ads.core.AdManagerListener;
import ads.core.AdSize2;
import ads.core.AdType;

import mediation.AdManagerBuilder;
import mediation.BannerAd;

public class VideoActivity extends AppCompatActivity {
    /**
     * Both are set to this at the start of onCreate and used by the inner tasks, listeners and
     * dialogs that need a Context or an Activity.
     */
    Context context;
    Activity activity;

    AlarmManager alarmManager;
    /**
     * Set true in onPause and false in onResume; PointsSyncTask reads it to choose between
     * starting MainActivity at once and leaving REDIRECT set for onResume.
     */
    private boolean ISPAUSE = false;
    private boolean REDIRECT = false;
    /**
     * Set by whichever ad callback reported completion, from a per-source string resource, sent
     * with the claim, and cleared only when the claim result is handled with a zero wait.
     */
    private String advertiser = "";
    private FirebaseAuth mAuth;
    ApiClient conexionBaseDeDatos4;
    /**
     * Regenerated each time the continue button shows an ad, then sent as custom data by
     * PointsSyncTask, DataSyncTask and AdEventReportTask, so every request tied to one viewing
     * carries the same id.
     */
    private String LastGenerateIdCallBack = "";

    ImageView ivAds1,ivAds2,ivAds3,ivAds4,ivAds5;

    /**
     * Picks each of 10 characters uniformly from the 62 letters and digits with SecureRandom,
     * stores the result in the field and returns it; the continue button ignores the return value
     * and relies on the stored field.
     */
    private String GenerateLastGenerateIdCallBack() {
        String abc = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder builder = new StringBuilder();
        Random rnd = new SecureRandom();
        for (int i = 0; i < 10; i++) {
            builder.append(abc.charAt(rnd.nextInt(abc.length())));
        }
        LastGenerateIdCallBack = builder.toString();
        return LastGenerateIdCallBack;
    }

    /**
     * Only InMobi is reloaded here, and only when an account is configured, no loaded ad is
     * already flagged by mCanShowAd, and the interstitial exists but is not ready; any exception
     * is swallowed so onResume and the button are not interrupted.
     */
    private void LoadAllVideoAds() {
        try {
            if (!AppConfig.inMobiAccountId.equals("false") && !mCanShowAd) { if (InMobiinterstitialAd != null && !InMobiinterstitialAd.isReady()) { InMobiinterstitialAd.load(); } }
        } catch (Exception ex) { }
    }

    /**
     * Schedules a broadcast to OnAlarmReceive secondsIntoFuture seconds from now; for a 5-minute
     * wait PointsSyncTask passes 300, giving now plus 300000 ms. Request code 0 with the same
     * intent means a later call reuses the same PendingIntent, and AlarmManager replaces an alarm
     * already set for it.
     */
    private void setupAlarm(int secondsIntoFuture) {
        Intent alarmIntent = new Intent(context, OnAlarmReceive.class);
        long temp = System.currentTimeMillis();
        // The multiplication happens in int before widening to long, so the result is exact only
        // while secondsIntoFuture stays below 2147483.
        long temp2 = secondsIntoFuture * 1000;

        try {
            long triggerTime = temp + temp2;

            PendingIntent pendingIntent;

            // From API 31 the platform requires an explicit mutability flag on a PendingIntent, so
            // FLAG_IMMUTABLE is added there and left out on older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) pendingIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);  else  pendingIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // From API 23 the exact alarm may fire while the device is idle; below that setExact
            // is tried first and, if it throws, the inexact set is used instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent); } else { try { alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent); } catch (Exception ex2) { alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent); Log.e("AppTrace", "Erro Noti 2: " + ex2); } }

        } catch (Exception ex) { Log.e("AppTrace", "Erro Noti: " + ex); }
    }

    /**
     * Each of the five config strings has the form imageUrl##clickUrl: the part before ## is
     * downloaded into the matching ImageView and the part after is opened with ACTION_VIEW on a
     * tap, so "a##b" loads a and opens b. An empty string leaves that slot untouched, and each
     * slot has its own try so one malformed entry does not stop the others.
     */
    public void LoadAllAdsImages(){
        try{if(!AppConfig.adImage1.equals("")){
            new ImageLoadTask(AppConfig.adImage1.split("##")[0],ivAds1).execute();
            ivAds1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The config value is split again at tap time, so the link opened is whatever
                    // the value holds when the user taps, not when the listener was set.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.adImage1.split("##")[1])));
                }
            });
        }}catch(Exception e){Log.e("AppTrace","E"+e.getMessage());}

        try{if(!AppConfig.adImage2.equals("")){
            new ImageLoadTask(AppConfig.adImage2.split("##")[0],ivAds2).execute();
            ivAds2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.adImage2.split("##")[1])));
                }
            });
        }}catch(Exception e){Log.e("AppTrace","E"+e.getMessage());}

        try{if(!AppConfig.adImage3.equals("")){
            new ImageLoadTask(AppConfig.adImage3.split("##")[0],ivAds3).execute();
            ivAds3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.adImage3.split("##")[1])));
                }
            });
        }}catch(Exception e){Log.e("AppTrace","E"+e.getMessage());}

        try{if(!AppConfig.adImage4.equals("")){
            new ImageLoadTask(AppConfig.adImage4.split("##")[0],ivAds4).execute();
            ivAds4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.adImage4.split("##")[1])));
                }
            });
        }}catch(Exception e){Log.e("AppTrace","E"+e.getMessage());}

        try{if(!AppConfig.adImage5.equals("")){
            new ImageLoadTask(AppConfig.adImage5.split("##")[0],ivAds5).execute();
            ivAds5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.adImage5.split("##")[1])));
                }
            });
        }}catch(Exception e){Log.e("AppTrace","E"+e.getMessage());}
    }

    /**
     * RewardOneTime is armed only by the continue button after an ad starts, and cleared here
     * before the claim, so a second completion callback for the same viewing, or a callback with
     * no button press, sends no extra claim.
     */
    public void ModifyUserIfWIn() {
        if (RewardOneTime) {
            RewardOneTime = false;
            rlLoadingVideo.setVisibility(View.VISIBLE);
            new PointsSyncTask().execute();
        }
    }

    /**
     * Built once at the end of onCreate and reused by every Pollfish.initWith call in the
     * listeners, the survey tile and onResume.
     */
    public com.pollfish.builder.Params paramsBuilderV;
    /**
     * Becomes true when the InMobi interstitial finishes loading and false when it is shown or its
     * reward is unlocked; it gates both showVideoAds and LoadAllVideoAds.
     */
    boolean mCanShowAd = false;
    /*---------------------ViewS------------------------*/
    RelativeLayout rlLoadingVideo,rlSurvey,rlWanna,rlTotalScore;
    AlertDialog alertaInternet;
    Button bVideoContinue;
    TextView yvNextlvlVideo, tvLvl, tvTotalScore;
    /*--------------------DATABASE-------------------------*/
    ApiClient conexionBaseDeDatos1 = new ApiClient();
    /**
     * Holds the Wi-Fi MAC sent with the claim; when the platform returns its fixed placeholder
     * 02:00:00:00:00:00, the value from AppHelper.getMacAddress is used instead.
     */
    String address = "";
    /*-----------------VIDEOREWARDS----------------*/
    private String MaxRouteVideoRewarded = "";
    private boolean RewardOneTime = false;
    private String rewardedPlacementId = "Android_Rewarded";
    private String rewardedPlacementId2 = "Android_Rewarded2";

    public class PointsSyncTask extends AsyncTask<Void, Void, String> {
        /**
         * Runs on the UI thread and fills the claim request: user id from the settings timeout
         * value, the current viewing id, the signed-in email, win and third id from integer
         * resources with win negated, an encrypted "0" token, ad counters, advertiser and MAC. The
         * per-source completion flags set to 1 by the callbacks are reset to 0 here. With no email
         * the activity finishes and LogoActivity is started with a cleared task.
         */
        @Override protected void onPreExecute() { conexionBaseDeDatos1 = new ApiClient(); conexionBaseDeDatos1.setUserId(AppConfig.getSettings().getTimeout() + ""); conexionBaseDeDatos1.setCustomData(LastGenerateIdCallBack); FirebaseUser firebaseUser = mAuth.getCurrentUser(); String email = ""; if (firebaseUser != null) { try { if (firebaseUser.getEmail() != null) email = firebaseUser.getEmail(); } catch (Exception ex) { email = ""; } } if (email.equals("")) { Intent intent = new Intent(VideoActivity.this, LogoActivity.class); intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK); VideoActivity.this.finish(); startActivity(intent); } conexionBaseDeDatos1.setEmail(email); conexionBaseDeDatos1.setWin((0 - Integer.parseInt(getString(R.string.horizontal_cubes))) + ""); conexionBaseDeDatos1.setSecondaryId("0"); conexionBaseDeDatos1.setThirdId((0 + Integer.parseInt(getString(R.string.vertical_cubes))) + ""); try { conexionBaseDeDatos1.setS6Token(AesCipher.encrypt(VideoActivity.this, "0", R.string.rk)); } catch (Exception ex) {   } conexionBaseDeDatos1.setAds(AppConfig.getSettings().getAds() + ""); conexionBaseDeDatos1.setVideoAds(AppConfig.getSettings().getVideoAds() + ""); conexionBaseDeDatos1.setAdvertiser(advertiser); AppConfig.getSettings().setCasCompleted(0); AppConfig.getSettings().setInMobiCompleted(0); try { WifiManager m_wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE); WifiInfo info_wm = m_wm.getConnectionInfo(); address = info_wm.getMacAddress(); if (address.contains("02:00:00:00:00:00")) address = AppHelper.getMacAddress(); conexionBaseDeDatos1.setMac(address); } catch (Exception ex) {  }  }
        /**
         * DataSyncTask starts first, so the trail is sent whatever the claim result. A zero stored
         * wait shows MSJ, ERR or unknown results as a dialog, and on OK opens MainActivity now or,
         * if paused, through REDIRECT in onResume. A nonzero wait (the minutes doInBackground
         * stored in flags) shows the wait message and sets an alarm for minutes times 60, so 5
         * gives 300 seconds. The loading overlay is hidden in every case.
         */
        @Override protected void onPostExecute(String result) {  new DataSyncTask().execute();  if (AppConfig.getSettings().getFlags() == 0) { if (result.contains("MSJ:")) { AppHelper.showMessageDialog(context, result); } else if (result.contains("ERR:")) { AppHelper.showMessageDialog(context, result); } else if (result.trim().toUpperCase().equals("OK")) { Log.e("AppTrace", "OK REDIRECT IF NO PAUSE"); if (!ISPAUSE) { Intent intent = new Intent(VideoActivity.this, MainActivity.class); startActivity(intent); FirstTime = true; } else REDIRECT = true; } else { AppHelper.showMessageDialog(context, result); } advertiser = ""; } else { AppHelper.showMessageDialog(context, AppConfig.waitMessage + AppConfig.getSettings().getFlags() + " Minutes"); setupAlarm(AppConfig.getSettings().getFlags() * 60); }  rlLoadingVideo.setVisibility(View.GONE); }
        /**
         * Fetches a token, appends "#28", pads it to the block size and encrypts it with the key,
         * algorithm and transformation named in string resources and a fresh random IV; mode 1 is
         * ENCRYPT_MODE. The IV hex followed by the ciphertext hex becomes the advertising id; if
         * any step throws the claim goes without it. In the reply an Err key yields "MSJ: " plus
         * its text; otherwise reading it throws and the catch stores allPoints (when nonzero) and
         * wait, then returns OK. A request or parse failure returns "ERR: " plus the exception.
         */
        @Override protected String doInBackground(Void... params) { try {  String dataToSend = new ApiClient().requestString(ApiEndpoints.tokenUrl(),context);dataToSend=dataToSend.trim()+"#"+"28"; String cad = AppHelper.padToBlock(dataToSend); String cont = VideoActivity.this.getString(R.string.aes_key); String AESPass = VideoActivity.this.getString(R.string.aes_key_ids);  String instance = VideoActivity.this.getString(R.string.aes_key_ingania); SecretKeySpec skeySpec = new SecretKeySpec(cont.getBytes(), AESPass); Cipher cipher = Cipher.getInstance(instance); byte[] iv = new byte[cipher.getBlockSize()]; SecureRandom random = new SecureRandom(); random.nextBytes(iv); IvParameterSpec IV = new IvParameterSpec(iv); cipher.init(1, skeySpec, IV); byte[] encFile = cipher.doFinal(cad.getBytes());  String hexEnc = AppHelper.bytesToHex(IV.getIV()) + AppHelper.bytesToHex(encFile);  conexionBaseDeDatos1.setAdvertisingId(hexEnc); } catch (Exception ex) {  } try { JSONObject jObject = conexionBaseDeDatos1.requestJson(ApiEndpoints.rewardClaimUrl(),context); try { String err = jObject.getString("Err"); return "MSJ: " + err; } catch (Exception ex) { int rPoints = Integer.parseInt(jObject.getString("allPoints")); if (rPoints != 0) AppConfig.getSettings().setPort(rPoints); int minutos = Integer.parseInt(jObject.getString("wait")); AppConfig.getSettings().setFlags(minutos); return "OK"; } } catch (Exception ex) { return "ERR: " + ex; } }

    }
    /**
     * Downloads one image on a background thread through ApiClient and decodes it; a failed
     * download or decode returns null and leaves the ImageView as it was.
     */
    public class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
        private String url = "";private ImageView imageView;
        public ImageLoadTask(String url, ImageView imageView) { this.url = url; this.imageView = imageView; }
        @Override protected void onPreExecute() {  super.onPreExecute(); }
        @Override protected Bitmap doInBackground(String... params) { try { InputStream in = new ApiClient().requestStream(url,context); return BitmapFactory.decodeStream(in); } catch (Exception ex) { } return null; }
        @Override protected void onPostExecute(Bitmap bitmap) { super.onPostExecute(bitmap);if(bitmap!=null){ try{imageView.setImageBitmap(bitmap);}catch(Exception e){Log.e("AppTrace","E"+e.getMessage());}} }

    }
    /**
     * Sends the user id, the current viewing id and the ad trail to the video route endpoint;
     * onPostExecute ignores the result and clears the trail on success and failure alike.
     */
    public class DataSyncTask extends AsyncTask<Void, Void, String> {
        @Override protected void onPreExecute() { conexionBaseDeDatos4 = new ApiClient(); conexionBaseDeDatos4.setUserId(AppConfig.getSettings().getTimeout() + "");conexionBaseDeDatos4.setCustomData(LastGenerateIdCallBack);conexionBaseDeDatos4.setMrRewardData(MaxRouteVideoRewarded); }
        @Override protected void onPostExecute(String result) { MaxRouteVideoRewarded = ""; }
        @Override protected String doInBackground(Void... params) { try { conexionBaseDeDatos4.requestString(ApiEndpoints.videoRouteUrl(),context); return "OK"; } catch (Exception ex) { return "ERR: " + ex; } }

    }

    /**
     * Callbacks for CAS interstitial and rewarded shows; each is created only when its mode is in
     * casAdModes, and showVideoAds uses each only under that same check.
     */
    AdEvents CAScallback;
    AdEvents CAScallbackRewarded;

    private int retryAttempt;

    /**
     * Static, so it is shared by every instance of this screen; it is created in onCreate only
     * when a CAS mode is configured, and the showVideoAds calls on it sit inside try blocks.
     */
    public static AdManager CASmanager;
    BannerAd CASbannerView;

    /**
     * Builds a CAS manager for banner, interstitial and rewarded ads, runs the consent and
     * targeting configurators, and keeps demo mode off.
     */
    public AdManager getAdManager() { return AdManagerBuilder.newBuilder().withCasId("YOUR_CAS_MANAGER_ID").withConfigurator(configurator -> {  configurator.configureConsent(); configurator.configureTargeting(); }).withAdTypes(AdType.Banner, AdType.Interstitial, AdType.Rewarded).withDemoMode(false).create(this); }

    /**
     * Does not call super, so Back never leaves this screen; it only hides the loading overlay.
     */
    @Override public void onBackPressed() { rlLoadingVideo.setVisibility(View.GONE); }
    /**
     * Orientation, keep-screen-on and the context and activity fields are set before anything
     * below uses them, and the analytics instance is taken before the impression callbacks that
     * log to it are created.
     */
    @Override protected void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); AppHelper.setStatusBarDefault(this); this.context = this; this.activity = this; try { FirebaseMessaging.getInstance().subscribeToTopic("all"); } catch (Exception ex) { } firebaseAnalytics = FirebaseAnalytics.getInstance(context);

        // The whole CAS setup, including the delayed banner, runs only when casAdModes contains
        // "reward" or "inter" as a substring.
        if (AppConfig.casAdModes.contains("reward")||AppConfig.casAdModes.contains("inter")) {

            // After the manager exists, two fixed test device ids are registered with the builder
            // settings.
            CASmanager = getAdManager();  Set<String> retrofitTestDevices = new HashSet<String>(); retrofitTestDevices.add("ECCB21BE3B7053CA1252E2163756676F");retrofitTestDevices.add("51FC50ECF24B16B6C5DD21398AC3DC19"); AdManagerBuilder.settings.setTestDeviceIds(retrofitTestDevices);

            if(AppConfig.casAdModes.contains("inter")){

                CASmanager.resetInterstitial();  CASmanager.getListeners().add(new AdManagerListener() { @Override public void onFailed(@NonNull AdType adType, @Nullable String error) { AdType expectedType = AdType.Interstitial; } @Override public void onLoaded(@NonNull AdType adType) { AdType expectedType = AdType.Interstitial; } });

                // Interstitial callbacks append CASI tags to the trail; onComplete sets advertiser
                // from the interstitial resource, marks CAS completed and calls ModifyUserIfWIn,
                // which claims only when the button armed RewardOneTime.
                CAScallback = new AdEvents() { @Override public void onShown() { } @Override public void onAdShown(AdInfo2 adInfo2) { } @Override public void onClosed() { }  @Override public void onComplete() { MaxRouteVideoRewarded = MaxRouteVideoRewarded + "CASI {3} -> "; advertiser = getString(R.string.app_lowercase_i_name); AppConfig.getSettings().setCasCompleted(1); ModifyUserIfWIn();   } @Override public void onClicked() { MaxRouteVideoRewarded = MaxRouteVideoRewarded + "CASI {8} -> "; }  @Override public void onShown(AdInfo2 adInfo2) { MaxRouteVideoRewarded = MaxRouteVideoRewarded + "CASI {6} -> "; }  @Override public void onImpression(AdInfo2 adInfo2) {

                        int depth;
                        Double lifetime;
                        try {
                            // Accuracy 2 skips the revenue path and falls through to the
                            // zero-value report below; any other value is treated as priced.
                            int priceAccuracy = adInfo2.getPriceAccuracy();
                            depth = 0;
                            if (priceAccuracy != 2) {
                                // CPM is the price per thousand impressions, so dividing by 1000
                                // gives this impression's value; a CPM of 2.5 gives 0.0025 USD.
                                Double ad_value = adInfo2.getCpm() / 1000.0;
                                Bundle bundle = new Bundle();
                                bundle.putString("ad_platform", "CAS");
                                bundle.putString("ad_source", adInfo2.getNetwork());
                                bundle.putString("ad_format", adInfo2.getAdType().name());
                                bundle.putString("ad_unit_name", adInfo2.getIdentifier());
                                bundle.putDouble("value", ad_value);
                                bundle.putString("currency", "USD");
                                firebaseAnalytics.logEvent("ad_impression", bundle);
                                Double lifetimeValue = 0.0;
                                // Depth stays 0 and lifetime value 0.0 when either getter throws.
                                try { depth = adInfo2.getImpressionDepth(); lifetimeValue = adInfo2.getLifetimeRevenue(); } catch (Exception e) { }
                                // Each report gets its own single-thread executor; the Future is
                                // discarded, so a failure inside the task is not seen here.
                                Executors.newSingleThreadExecutor().submit(new AdEventReportTask(adInfo2.getNetwork(),adInfo2.getAdType().name(),adInfo2.getIdentifier(),String.valueOf(ad_value),String.valueOf(depth),String.valueOf(lifetimeValue)));
                                return;
                            }
                            // Giving lifetime a value here lets the fall-through path use it; an
                            // exception earlier in this try returns without any report.
                            lifetime = 0.0;
                        } catch (Exception ex) { return; }
                        // zero-priced impressions are still reported, without the analytics event
                        try { depth = adInfo2.getImpressionDepth(); lifetime = adInfo2.getLifetimeRevenue(); } catch (Exception e) { }
                        // The value is sent as "0" for this path, with the depth and lifetime read
                        // just above.
                        try { Executors.newSingleThreadExecutor().submit(new AdEventReportTask(adInfo2.getNetwork(),adInfo2.getAdType().name(),adInfo2.getIdentifier(),"0",String.valueOf(depth),String.valueOf(lifetime))); } catch (Exception e) { }
                    }  @Override public void onError(String s) { } };

            }

            if(AppConfig.casAdModes.contains("reward")){

                CASmanager.resetRewarded();  CASmanager.getListeners().add(new AdManagerListener() { @Override public void onFailed(@NonNull AdType adType, @Nullable String error) { AdType expectedType = AdType.Rewarded; } @Override public void onLoaded(@NonNull AdType adType) { AdType expectedType = AdType.Rewarded; } });
                // Same flow as the interstitial callbacks, but the tags read CAS and advertiser
                // comes from the rewarded resource.
                CAScallbackRewarded = new AdEvents() { @Override public void onShown() { } @Override public void onAdShown(AdInfo2 adInfo2) { } @Override public void onClosed() { }  @Override public void onComplete() { MaxRouteVideoRewarded = MaxRouteVideoRewarded + "CAS {3} -> "; advertiser = getString(R.string.app_lowercase_r_name); AppConfig.getSettings().setCasCompleted(1); ModifyUserIfWIn();   } @Override public void onClicked() { MaxRouteVideoRewarded = MaxRouteVideoRewarded + "CAS {8} -> "; }  @Override public void onShown(AdInfo2 adInfo2) { MaxRouteVideoRewarded = MaxRouteVideoRewarded + "CAS {6} -> "; }  @Override public void onImpression(AdInfo2 adInfo2) {

                        int depth;
                        Double lifetime;
                        try {
                            int priceAccuracy = adInfo2.getPriceAccuracy();
                            depth = 0;
                            // Accuracy 2 falls through to the zero-value report; other values log
                            // ad_impression with CPM divided by 1000, as for interstitials.
                            if (priceAccuracy != 2) {
                                Double ad_value = adInfo2.getCpm() / 1000.0;
                                Bundle bundle = new Bundle();
                                bundle.putString("ad_platform", "CAS");
                                bundle.putString("ad_source", adInfo2.getNetwork());
                                bundle.putString("ad_format", adInfo2.getAdType().name());
                                bundle.putString("ad_unit_name", adInfo2.getIdentifier());
                                bundle.putDouble("value", ad_value);
                                bundle.putString("currency", "USD");
                                firebaseAnalytics.logEvent("ad_impression", bundle);
                                Double lifetimeValue = 0.0;
                                try { depth = adInfo2.getImpressionDepth(); lifetimeValue = adInfo2.getLifetimeRevenue(); } catch (Exception e) { }
                                // Reported on a new single-thread executor whose Future is
                                // discarded.
                                Executors.newSingleThreadExecutor().submit(new AdEventReportTask(adInfo2.getNetwork(),adInfo2.getAdType().name(),adInfo2.getIdentifier(),String.valueOf(ad_value),String.valueOf(depth),String.valueOf(lifetimeValue)));
                                return;
                            }
                            // Set before the fall-through so that path has a lifetime value; an
                            // earlier exception returns without a report.
                            lifetime = 0.0;
                        } catch (Exception ex) { return; }
                        // zero-priced impressions are still reported, without the analytics event
                        try { depth = adInfo2.getImpressionDepth(); lifetime = adInfo2.getLifetimeRevenue(); } catch (Exception e) { }
                        // Reports this impression with a value of "0", using any depth and
                        // lifetime read above.
                        try { Executors.newSingleThreadExecutor().submit(new AdEventReportTask(adInfo2.getNetwork(),adInfo2.getAdType().name(),adInfo2.getIdentifier(),"0",String.valueOf(depth),String.valueOf(lifetime))); } catch (Exception e) { }
                    }  @Override public void onError(String s) { } };


            }

            // The banner is built one second later, after setContentView has run, and added with
            // addContentView at bottom centre over the layout; it autoloads with a 30-second
            // refresh and an adaptive size, and any failure just leaves no banner.
            new Handler().postDelayed(new Runnable() { @Override public void run() { try { CASbannerView = new BannerAd(context,CASmanager); CASbannerView.setAutoloadEnabled(true); CASbannerView.setRefreshInterval(30);  AdSize2 adSize = AdSize2.getAdaptiveBanner(context); CASbannerView.setSize(adSize); FrameLayout.LayoutParams frameSizeParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT); frameSizeParam.gravity=Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM; CASbannerView.setLayoutParams(frameSizeParam); addContentView(CASbannerView,frameSizeParam); } catch (Exception ex) {  } } }, 1000);
        }





        // setupAlarm and PointsSyncTask need these; both are reached only after onCreate, so the
        // fields are set by then.
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE); mAuth = FirebaseAuth.getInstance();

        // A region setting that decrypts to "1" skips this interstitial; any other value, or a
        // decryption failure, shows it.
        try { String sRoot = AesCipher.decrypt(context,AppConfig.getSettings().getRegion(),R.string.rk);  if(sRoot.equals("1"))  { } else { AppHelper.showInterstitialAd(context,this.activity,true); } } catch (Exception ex) { try { AppHelper.showInterstitialAd(context,this.activity,true); } catch (Exception ex2) {  } }


        // Must come before the findViewById calls below; the delayed banner also expects the
        // content view to exist.
        setContentView(R.layout.activity_video);

        ivAds1=(ImageView) this.findViewById(R.id.ivAds1);
        ivAds2=(ImageView) this.findViewById(R.id.ivAds2);
        ivAds3=(ImageView) this.findViewById(R.id.ivAds3);
        ivAds4=(ImageView) this.findViewById(R.id.ivAds4);
        ivAds5=(ImageView) this.findViewById(R.id.ivAds5);
        // Needs the five ImageViews found just above, since the listeners are attached to them.
        LoadAllAdsImages();

        boolean GoToReferal = false;

        // Notices are separated by "#" and each non-empty part becomes its own dialog, so "A#B"
        // shows two dialogs and empty parts from doubled or edge separators are skipped.
        try {
            String notices = AppConfig.notices;
            String[] arrayOfString = notices.split("#");
            if (arrayOfString != null && arrayOfString.length > 0) {
                for (int i = 0; i < arrayOfString.length; i++) {
                    try {
                        if(arrayOfString[i]!=null && !arrayOfString[i].equals("")){
                            AppHelper.showMessageDialog(context,arrayOfString[i]);
                        }
                    } catch (Exception exr) {  }
                }
            }
        } catch(Exception ex) {}

        // Each "#"-separated part is split on "-" into link, message and description; a part with
        // fewer than three pieces throws and is skipped by the inner catch, and pieces after the
        // third are ignored.
        try {
            String notices = AppConfig.linkNotices;
            String[] arrayOfString = notices.split("#");
            if (arrayOfString != null && arrayOfString.length > 0) {
                for (int i = 0; i < arrayOfString.length; i++) {
                    try {
                        if(arrayOfString[i]!=null && !arrayOfString[i].equals("")){
                            String link = arrayOfString[i].split("-")[0];
                            String message = arrayOfString[i].split("-")[1];
                            String description = arrayOfString[i].split("-")[2];
                            AppHelper.showLinkDialog(this,context,link,message,description);
                        }
                    } catch (Exception exr) {  }
                }
            }
        } catch(Exception ex) {}

        // The button shows the overlay, opens the connection dialog (code 1) when offline or the
        // VPN dialog when isNetworkConnecting, and otherwise tries showVideoAds; on success it
        // makes a new viewing id and arms RewardOneTime, else reloads InMobi and shows the
        // no-energy message. The level comes from the stored path as world = score / 100 and level
        // = remainder, so 1204 shows "1-4"; a non-numeric path blanks both labels.
        rlLoadingVideo = (RelativeLayout) findViewById(R.id.rlLoadingVideo); bVideoContinue = (Button) findViewById(R.id.b_video_continue); bVideoContinue.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { { rlLoadingVideo.setVisibility(View.VISIBLE); if (!AppHelper.isNetworkConnected(context)) { ventanaConexion(1); rlLoadingVideo.setVisibility(View.GONE); } else { if(AppHelper.isNetworkConnecting(context)) { ventanaVPN(); rlLoadingVideo.setVisibility(View.GONE); } else { if (showVideoAds()) { GenerateLastGenerateIdCallBack(); RewardOneTime = true; } else { LoadAllVideoAds(); AppHelper.showMessageDialog(context, "At this moment you do not have energy, pls try in a moment"); rlLoadingVideo.setVisibility(View.GONE); } } } } } }); yvNextlvlVideo = (TextView) findViewById(R.id.yvNextlvl_video); tvLvl = (TextView) findViewById(R.id.tv_lvl);  try { int score = Integer.parseInt(AppConfig.getSettings().getPath()); int mundo = score / 100; int nivel = score - (mundo * 100); yvNextlvlVideo.setText("Next Level " + mundo + "-" + nivel); tvLvl.setText("Lvl " + mundo + "-" + nivel); } catch(Exception ex) { yvNextlvlVideo.setText(""); tvLvl.setText(""); }  tvTotalScore = (TextView) findViewById(R.id.tv_total_score); tvTotalScore.setText(AppConfig.getSettings().getPort() + "");

        // Tapping the total score opens Main2Activity.
        rlTotalScore =(RelativeLayout) findViewById(R.id.rlTotalScore); rlTotalScore.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { Intent nextScreen = new Intent(VideoActivity.this, Main2Activity.class); startActivity(nextScreen); } });

        // The survey tile starts hidden until Pollfish reports a survey; the offer-wall tile is
        // hidden unless ixtarelEnabled is "true", in which case that SDK is initialised with the
        // user id as its custom parameter.
        rlSurvey =(RelativeLayout) findViewById(R.id.rlSurvey);
        /**************************WANNAS SURVEY*****************************/
        rlWanna =(RelativeLayout) findViewById(R.id.rlWanna); rlSurvey.setVisibility(View.GONE); if (AppConfig.ixtarelEnabled.equals("true")) { com.ixtarel.sdk.IxtarelSdk.getInstance().init(getApplicationContext(),context.getString(R.string.wanna_one),context.getString(R.string.wanna_two),AppConfig.getSettings().getTimeout() + "");com.ixtarel.sdk.IxtarelSdk.getInstance().setCustomParam(AppConfig.getSettings().getTimeout() + ""); } else rlWanna.setVisibility(View.GONE);
        // Opens the offer wall and then the survey wall; exceptions are ignored, including when
        // the SDK was never initialised.
        rlWanna.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { try{ com.ixtarel.sdk.IxtarelSdk.getInstance().openOfferWall();com.ixtarel.sdk.IxtarelSdk.getInstance().openSurveyWall(); }catch(Exception ignored){} } });
        // Hides the tile; with a survey present it shows the reward as the cached label minus 30,
        // so a label of 80 reads "WIN 50 Points", then shows Pollfish, otherwise it initialises
        // Pollfish again.
        rlSurvey.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { rlSurvey.setVisibility(View.GONE); if(Pollfish.isPollfishPresent()){ AppHelper.showMessageDialog(context, "WIN "+(Integer.parseInt(AppConfig.getCachedLabel())-30)+" Points. You must complete the survey to the end to earn the reward"); Pollfish.show(activity); } else { Pollfish.initWith(activity, paramsBuilderV); } } });
        // Pollfish runs in reward and release mode with the user id as request UUID. A received
        // survey shows the tile; completion and closing reinitialise when no survey is present and
        // show the tile again only when label minus 30 is above 0. Pollfish is initialised and
        // then hidden at once, so surveys appear only through the tile.
        paramsBuilderV = new com.pollfish.builder.Params.Builder(context.getString(R.string.pollfish_api_key)).pollfishSurveyCompletedListener(info -> {  AppHelper.showMessageDialog(context, "Thank you for completing the survey. If you did everything right and completed the survey satisfactorily in the next 5 minutes you will see your points reflected :D"); if(!Pollfish.isPollfishPresent())Pollfish.initWith(activity, paramsBuilderV);if(Pollfish.isPollfishPresent())  if(rlSurvey.getVisibility()==View.GONE){ if((Integer.parseInt(AppConfig.getCachedLabel())-30)>0) rlSurvey.setVisibility(View.VISIBLE); } }).pollfishSurveyReceivedListener(info -> { rlSurvey.setVisibility(View.VISIBLE); }).pollfishClosedListener(() -> { AppHelper.showMessageDialog(context, "Remember that you must complete the survey to earn the points."); if(!Pollfish.isPollfishPresent())Pollfish.initWith(activity, paramsBuilderV);if(Pollfish.isPollfishPresent())  if(rlSurvey.getVisibility()==View.GONE){ if((Integer.parseInt(AppConfig.getCachedLabel())-30)>0) rlSurvey.setVisibility(View.VISIBLE); } }).pollfishUserNotEligibleListener(() -> { AppHelper.showMessageDialog(context, "You are not eligible to answer this survey or you have not answered sincerely."); }).rewardMode(true).requestUUID(AppConfig.getSettings().getTimeout() + "").releaseMode(true).build(); Pollfish.initWith(activity, paramsBuilderV); Pollfish.hide();

        // InMobi is set up only when the account id is not the literal "false"; a placement id
        // that does not parse as a long throws into the catch, and the interstitial then stays
        // null.
        if(!AppConfig.inMobiAccountId.equals("false")){
            try{
                long place = Long.parseLong(AppConfig.inMobiPlacementId);

                JSONObject consentObject = new JSONObject();
                // The consent object marks consent as available with gdpr set to "0".
                try {  consentObject.put("gdpr_consent_available", true); consentObject.put("gdpr", "0"); } catch (JSONException e) { e.printStackTrace(); }

                InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG); InMobiSdk.init(this, AppConfig.inMobiAccountId, consentObject, new SdkInitializationListener() { @Override public void onInitializationComplete(@Nullable Error error) { if (null != error) { Log.e("InmobiTag", "InMobi Init failed -" + error.getMessage()); } else { Log.d("InmobiTag", "InMobi Init Successful"); } } });

                // A successful load sets mCanShowAd; unlocked rewards clear it, mark InMobi
                // completed, set advertiser from the InMobi resource and call ModifyUserIfWIn.
                InterstitialAdEventListener mInterstitialAdEventListener = new InterstitialAdEventListener() { @Override public void onAdLoadSucceeded(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo) { super.onAdLoadSucceeded(inMobiInterstitial, adMetaInfo); Log.d("InMobi", "InMobi mInterstitialAdEventListener"); mCanShowAd = true; } @Override public void onRewardsUnlocked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) { super.onRewardsUnlocked(inMobiInterstitial, map); mCanShowAd=false; AppConfig.getSettings().setInMobiCompleted(1); advertiser = context.getString(R.string.app_lowercase_im_name); ModifyUserIfWIn(); Log.d("InMobi", "InMobi onRewardsUnlocked"); } };

                // Loading starts right after creation, so onCreate's later LoadAllVideoAds call
                // loads again only if this load has neither succeeded nor left the ad ready.
                InMobiinterstitialAd = new InMobiInterstitial(VideoActivity.this, place, mInterstitialAdEventListener); InMobiinterstitialAd.load();
            }catch(Exception e){};
        }

        LoadAllVideoAds();

        // A missing extra leaves GoToReferal false.
        try { Bundle bundle = getIntent().getExtras(); if (bundle != null) { GoToReferal = bundle.getBoolean("GoToReferal"); } } catch (Exception ex) { }
        // GoToReferal opens MainActivity with SHOWHOWTOPLAY; otherwise a region that decrypts to
        // "1" opens MainActivity and sets FirstTime, so the next onResume shows an interstitial
        // and reinitialises Pollfish.
        try { if (GoToReferal) { Intent intent = new Intent(this, MainActivity.class); intent.putExtra("SHOWHOWTOPLAY", true); startActivity(intent); } else { String sRoot = AesCipher.decrypt(context, AppConfig.getSettings().getRegion(), R.string.rk);  if(sRoot.equals("1"))  { Intent nextScreen = new Intent(this, MainActivity.class); startActivity(nextScreen); FirstTime=true; } } } catch (Exception ex) { }

    }

    /**
     * Cancels a connection dialog that is still showing so they do not pile up; v in the message
     * tells which path opened it: 1 from the button, 2 from this dialog's retry, 3 from the VPN
     * dialog's retry. Exit finishes the activity, and a retry that finds a working network without
     * VPN just dismisses.
     */
    public void ventanaConexion(int v) {
        try { if (alertaInternet != null && alertaInternet.isShowing()) alertaInternet.cancel(); } catch (Exception ex) {}
        alertaInternet = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(DialogStrings.noConnectionTitle).setMessage(DialogStrings.noConnectionMessage+" ("+v+")").setNegativeButton(DialogStrings.retryButton, new DialogInterface.OnClickListener() { public void onClick(DialogInterface arg0, int arg1) {
            if (!AppHelper.isNetworkConnected(context)) { ventanaConexion(2); } else { if(AppHelper.isNetworkConnecting(context)) { ventanaVPN(); } }
        } }).setPositiveButton(DialogStrings.exitButton, new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) { finish(); } }).setCancelable(false).show();
    }
    /**
     * This dialog is not kept in a field, so ventanaConexion does not cancel it; it cannot be
     * dismissed except through its two buttons.
     */
    public void ventanaVPN() {
        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("VPN").setMessage(DialogStrings.vpnMessage).setNegativeButton(DialogStrings.retryButton, new DialogInterface.OnClickListener() { public void onClick(DialogInterface arg0, int arg1) {
            if (!AppHelper.isNetworkConnected(context)) { ventanaConexion(3); } else { if(AppHelper.isNetworkConnecting(context)) { ventanaVPN(); } }
        } }).setPositiveButton(DialogStrings.exitButton, new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) { finish(); } }).setCancelable(false).show();
    }

    /**
     * Marks the screen as paused so a finished claim waits for onResume to redirect.
     */
    @Override protected void onPause() { super.onPause(); ISPAUSE = true; }

    FirebaseAnalytics firebaseAnalytics;

    /**
     * The banner is destroyed only under the same mode check that created it, and only if the
     * one-second delay has already built it.
     */
    @Override public void onDestroy() {
        super.onDestroy();
        try { if (AppConfig.casAdModes.contains("reward")||AppConfig.casAdModes.contains("inter")) { if(CASbannerView!=null)CASbannerView.destroy(); }
        } catch (Exception e) {   }
    }

    /**
     * Set whenever this screen starts MainActivity and consumed by the next onResume, which then
     * shows an interstitial and resets the survey tile.
     */
    boolean FirstTime = false;

    @Override public void onResume() { super.onResume(); ISPAUSE = false;

        // Reloads InMobi and refreshes score and level with the same world/level split used in
        // onCreate; a parse failure leaves the labels as they were.
        LoadAllVideoAds(); try { tvTotalScore.setText(AppConfig.getSettings().getPort() + "");int score = Integer.parseInt(AppConfig.getSettings().getPath());int mundo = score / 100;int nivel = score - (mundo * 100);tvLvl.setText("Lvl " + mundo + "-" + nivel);yvNextlvlVideo.setText("Next Level " + mundo + "-" + nivel); } catch(Exception ex) {} try {
            // Runs once after returning from MainActivity: shows an interstitial, hides the survey
            // tile, reinitialises Pollfish and clears FirstTime.
            if(FirstTime){AppHelper.showInterstitialAd(context,this.activity,true);rlSurvey.setVisibility(View.GONE); Pollfish.initWith(activity, paramsBuilderV);FirstTime=false;}
            if(!Pollfish.isPollfishPresent())Pollfish.initWith(activity, paramsBuilderV);if(Pollfish.isPollfishPresent())  if(rlSurvey.getVisibility()==View.GONE){ if((Integer.parseInt(AppConfig.getCachedLabel())-30)>0) rlSurvey.setVisibility(View.VISIBLE); }
        } catch(Exception ex) {} if (REDIRECT) { REDIRECT = false; Intent intent = new Intent(VideoActivity.this, MainActivity.class); startActivity(intent); FirstTime=true; }


        // Sends the user back to LogoActivity with a cleared task when settings are missing, the
        // timeout id is 0, the token is empty, or the stored token differs from AppConfig's tag.
        try { if (AppConfig.getSettings() == null || AppConfig.getSettings().getTimeout() == 0 || AppConfig.getSettings().getToken().equals("") || !AppConfig.getTag().equals(AppConfig.getSettings().getToken())) { Intent intent = new Intent(VideoActivity.this, LogoActivity.class); intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK); finish(); startActivity(intent); } } catch (Exception ex) { }

    }

    @Override public void onStart() { super.onStart(); }

    @Override public void onStop() { super.onStop(); }


    InMobiInterstitial InMobiinterstitialAd;

    /**
     * Tries CAS rewarded, then CAS interstitial, then InMobi, showing the first ready one and
     * returning true; false means no source was ready. The InMobi branch is outside a try, and
     * mCanShowAd is set only by that ad's load listener, so it is true only after the interstitial
     * exists.
     */
    public boolean showVideoAds() {

        /*----------CAS REWARDED */
        try {  if (AppConfig.casAdModes.contains("reward") && CASmanager.isRewardedReady()) { CASmanager.showRewarded(activity, CAScallbackRewarded); return true; } } catch (Exception ex) {  }

        /*----------CAS INTER */
        try {  if (AppConfig.casAdModes.contains("inter") && CASmanager.isInterstitialReady()) { CASmanager.showInterstitial(activity, CAScallback); return true; } } catch (Exception ex) {  }

        /*--------IN MOBI INTERSTITIAL */
        if(!AppConfig.inMobiAccountId.equals("false")&&mCanShowAd&&InMobiinterstitialAd.isReady()) { Log.e("AppTrace","InMobiinterstitialAd.show();"); mCanShowAd=false;InMobiinterstitialAd.show(); return true; }

        return false;
    }

    /**
     * Holds the six impression values passed in by the CAS impression callbacks and runs on the
     * executor they submit to.
     */
    public class AdEventReportTask implements Callable<String> {
        private String network,adType,identifier,cpm,impressionDepth,lifetimeRevenue;
        public AdEventReportTask(String networks,String ad_type,String identifiers,String cpms,String impressionDepths,String lifetimeRevenues){this.network=networks;this.adType=ad_type;this.identifier=identifiers;this.cpm=cpms;this.impressionDepth=impressionDepths;this.lifetimeRevenue=lifetimeRevenues;}
        /**
         * Builds a fresh ApiClient with the user id and the current viewing id and requests the
         * impression endpoint; an exception here ends up in the discarded Future.
         */
        @Override public String call() throws Exception { ApiClient conexionBaseDeDatos5 = new ApiClient(); conexionBaseDeDatos5.setUserId(AppConfig.getSettings().getTimeout() + ""); conexionBaseDeDatos5.setCustomData(LastGenerateIdCallBack); conexionBaseDeDatos5.requestString(ApiEndpoints.adImpressionUrl(),context);return "OK"; }
    }

}
