/*
 * Runs the withdrawal screen: the user picks one of five coins, sees a points-to-coin estimate,
 * confirms, and a chain of background tasks sends the claim. The chain is Continue, then
 * LastClaimCheckTask, then UserDataLoadTask, then ClaimRequestTask, then ContinueFinishClaim. Each
 * task starts the next only from its onPostExecute on success. The steps share the static loading
 * overlay rlLoadingMain2, the selectedCoin field and the account held by AppConfig.getSettings().
 * A video interstitial is kept loaded in the field ad and shown around the claim, and a rating
 * panel can follow a successful claim.
 */
package eldefen.cryptowin.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import eldefen.cryptowin.R;

import app.network.ApiClient;
import app.network.ApiEndpoints;

import app.util.AppHelper;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import app.config.AesCipher;
import app.config.AppConfig;
import app.config.SettingsState;

import messages.DialogStrings;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class ClaimActivity extends AppCompatActivity {
	ApiClient conexionBaseDeDatos = new ApiClient();
	ApiClient conexionBaseDeDatos1 = new ApiClient();
	ApiClient conexionBaseDeDatos2 = new ApiClient();

	AlertDialog alertaInternet;
	Context context;
	Activity activity;

	TextView tvMyEmail;
	TextView tvConversion,tvConversion2;
	TextView tvPolitica2;

	ImageView ivUSDC,ivBTC,ivETH,ivLTC,ivXRP;
	Button bRequestClaim;

	/**
	 * Static, so that the task classes and dialogs all toggle the same views. Both are assigned in
	 * onCreate, which must run before any task or dialog touches them.
	 */
	public static RelativeLayout rlLoadingMain2,rlRateUs;
	RatingBar ratingBar;

	ApiClient conexionBaseDeDatos3 = new ApiClient();
	ApiClient conexionBaseDeDatos4 = new ApiClient();
	ApiClient conexionBaseDeDatos5 = new ApiClient();
	/**
	 * Raw price text, written by CoinPriceTask on the background thread and read back in its
	 * onPostExecute.
	 */
	private String CoinPrice = "";
	private static String usdtoBtcOnline = "";

	// ADCOLONY
	private final String APP_ID = AppConfig.adColonyAppId;
	private final String ZONE_ID = AppConfig.adColonyZoneId;
	/**
	 * The interstitial that is currently loaded, set by the listener's onRequestFilled. A null or
	 * expired value means a new request is needed.
	 */
	private AdColonyInterstitial ad;
	private AdColonyAdOptions ad_options;
	public String TAG = "AdColonyTAG";
	private AdColonyInterstitialListener listener;
	private String rewardedPlacementId = "RewardedVideo2";
	/**
	 * Coin code set by the icon taps. An empty value means no coin is chosen, which blocks the
	 * claim button; it is reset after a claim is sent.
	 */
	private String selectedCoin="";

	/**
	 * Requests a new interstitial only when none is held or the held one has expired, so repeated
	 * calls do not pile up requests. Errors from the SDK are swallowed.
	 */
	private void LoadAllVideoAds() {
		try {
			if(ad == null || ad.isExpired()) {
				AdColony.requestInterstitial(ZONE_ID, listener, ad_options);
			}
		} catch (Exception e) {}
	}

	/**
	 * Gate run after the user confirms a claim. The cached origin flag must be the text true and
	 * the account level must be 1. The spendable points must be positive and at least the minimum
	 * from getCachedPath. Then the network must be up with no VPN before the claim-time check
	 * starts.
	 */
	public void Continue() {
		if(AppConfig.getCachedOrigin().equals("true")){
			if (AppConfig.getSettings().getLevel() == 1) {
				// VALID ACCOUNT

				if(AppConfig.getSettings().getPort() + (AppConfig.getSettings().getDelay()-55) > 0) {
					int metaA = 0;
					try {
						// Minimum points for a claim. If the cached text is not a number the
						// minimum stays 0, so any positive balance passes.
						metaA = Integer.parseInt(AppConfig.getCachedPath());
					} catch (Exception e) {
					}

					// With a minimum of 150, the balance of 205 above passes, while a balance of
					// 120 shows the message naming 150.
					if (AppConfig.getSettings().getPort() + (AppConfig.getSettings().getDelay()-55) >= metaA) {
						// CAN CLAIM

							// Verify Connection
							if (!AppHelper.isNetworkConnected(context)) {
								// ERROR SIN CONEXION
								ventanaConexion(1);
							} else {
								if (AppHelper.isNetworkConnecting(context)) {
									//ERROR VPN
									ventanaVPN();
								} else {
									// The overlay stays visible until one of the chained tasks
									// hides it in a failure branch or in the final branch.
									rlLoadingMain2.setVisibility(View.VISIBLE);

									// CHECK CLAIM TIME
									new LastClaimCheckTask().execute();
								}
							}
					} else {
						AppHelper.showMessageDialog(context, "You must have at least " + metaA + " Points");
					}

				} else {
					AppHelper.showMessageDialog(context, "You Have 0 Points");
				}
			} else {
				AppHelper.showMessageDialog(context, "Your account has been disabled. Please contact us: support@mail.example");
			}
		}else{
			AppHelper.showMessageDialog(context, DialogStrings.unavailableMessage);
		}
	}


	/**
	 * Asks the server when this account last claimed, then turns the reply into either a wait
	 * message or the next step of the chain.
	 */
	public class LastClaimCheckTask extends AsyncTask<Void,Void,String> {
		@Override
		protected void onPreExecute() {
			// A fresh client on each run, so the token, MAC and key fields are set only for this
			// request.
			conexionBaseDeDatos4 = new ApiClient();
			conexionBaseDeDatos4.setEmail(AppConfig.getSettings().getToken());
			try{
				WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				String macAddress = wifiInfo.getMacAddress();
				// When the Wi-Fi manager reports an address containing this fixed value, the
				// address is read through AppHelper instead. Any failure leaves the MAC unset, and
				// the request is still sent.
				if(macAddress.contains("02:00:00:00:00:00")){
					macAddress = AppHelper.getMacAddress();
				}
				conexionBaseDeDatos4.setMac(macAddress);
			}catch(Exception ignored){
			}
		}

		@Override
		protected String doInBackground(Void... voids) {
			try{
				ApiClient conexionLlaveP = new ApiClient();
				// Fetches a string from the token endpoint and encrypts it with a key, algorithm
				// and cipher named by string resources, using a fresh random IV. The result, hex
				// IV followed by hex ciphertext, is sent as the advertising id.
				String llavePublica = conexionLlaveP.requestString(ApiEndpoints.tokenUrl(), context);
				String padding = context.getString(R.string.str340);
				String algoritmo = context.getString(R.string.str341);
				String instanciaCifrado = context.getString(R.string.str342);
				SecretKeySpec llave = new SecretKeySpec(padding.getBytes(), algoritmo);
				Cipher cifrado = Cipher.getInstance(instanciaCifrado);
				// The IV length follows the cipher's block size. A 16-byte block gives 16 random
				// bytes, which become the first 32 hex characters of keyC.
				byte[] iv = new byte[cifrado.getBlockSize()];
				SecureRandom random = new SecureRandom();
				random.nextBytes(iv);
				IvParameterSpec ivspec = new IvParameterSpec(iv);
				cifrado.init(Cipher.ENCRYPT_MODE, llave, ivspec);
				byte[] textoCifrado = cifrado.doFinal(AppHelper.padToBlock(llavePublica).getBytes());
				String keyC = AppHelper.bytesToHex(ivspec.getIV()) + AppHelper.bytesToHex(textoCifrado);
				// Any failure in this block is ignored, and the request is sent without this
				// value.
				conexionBaseDeDatos4.setAdvertisingId(keyC);
			}catch (Exception ignored) {}

			try {
				JSONObject datosDevueltos = conexionBaseDeDatos4.requestJson(ApiEndpoints.lastClaimUrl(), context);
				try{
					// A reply with an Err field is returned prefixed with ERR1, so onPostExecute
					// shows the server text. When the field is absent, getString throws and the
					// catch falls through to the date handling.
					return "ERR1: " + datosDevueltos.getString("Err");
				}catch(Exception ignored){}
				if (datosDevueltos != null && !datosDevueltos.toString().equals("")) {
					String fecha = datosDevueltos.getString("fecha");
					String fechaActual = datosDevueltos.getString("fechaActual");
					// Both dates come from the server reply, so the elapsed time does not depend
					// on the device clock.
					int datoMilisegundos = restarFechaActualGuardada(fechaActual, fecha);
					return "" + datoMilisegundos;
				} else {
					// An empty reply means no earlier claim is recorded.
					return "VACIO";
				}

			} catch (Exception e) {
				// Network failures and parse failures, including a missing fecha field, end here.
				return "ERR";
			}
		}

		/**
		 * Results are checked in the order ERR1, ERR, VACIO, then a number of milliseconds. The
		 * contains test for ERR1 must come first because the equals test for ERR does not match
		 * the prefixed text.
		 */
		@Override
		protected void onPostExecute(String result) {
			// RESULTADO
			if(result.contains("ERR1")){
				AppHelper.showMessageDialog(context,result);
				rlLoadingMain2.setVisibility(View.GONE);
			}else{
				if(result.equals("ERR")){
					// Error codes 1 and 2 separate a failed request from a reply whose number
					// could not be read.
					AppHelper.showErrorCodeDialog(context,1);
					rlLoadingMain2.setVisibility(View.GONE);
				}else{
					if(result.equals("VACIO")) {
						// No previous claim exists, so the claim state is reset and the account is
						// refreshed before sending.
						AppConfig.setClaimState("0");
						new UserDataLoadTask().execute();
					}else{
						try{
							int milis = Integer.parseInt(result);
							// Whole hours since the last claim, with fractions dropped. For
							// example, 90,000,000 ms gives 90,000 seconds, which is 25 hours.
							int horas = (int)((milis/1000L)/3600);
							// Hours that must pass between claims, read from the cached token
							// value. If that value is not a number, the code throws into the catch
							// and shows error code 2.
							int validity =  Integer.parseInt(AppConfig.getCachedTokenValue());
							if(horas >= validity){

								AppConfig.setClaimState("0");
								new UserDataLoadTask().execute();
							}else{
								// Remaining wait. With validity 72 and 25 hours elapsed this is 47
								// hours, shown as 1 day and 23 hours, and the period is shown as
								// 72/24 = 3 days.
								horas = validity-horas;
								int dias = horas/24;
								int rHoras = horas % 24;

								if(dias >= 1) {
										AppHelper.showMessageDialog(context, "To prevent SPAM. You can only request withdrawals every " + (validity / 24) + " days. ( " + dias + " days and " + rHoras + " hours to Claim)");
								}else{
									AppHelper.showMessageDialog(context, "To prevent SPAM. You can only request withdrawals every " + (validity / 24) + " days. ( " + horas + " hours to Claim)");
								}
								rlLoadingMain2.setVisibility(View.GONE);
							}
						}catch(Exception ignored) {
							AppHelper.showErrorCodeDialog(context,2);
							rlLoadingMain2.setVisibility(View.GONE);
						}
					}
				}
			}
		}

	}

	/**
	 * Posts the withdrawal for selectedCoin and routes the server's text reply.
	 */
	public class ClaimRequestTask extends AsyncTask<Void,Void,String> {

		@Override
		protected void onPreExecute() {
			conexionBaseDeDatos1 = new ApiClient();
			// Request fields come from the settings just refreshed by UserDataLoadTask.
			conexionBaseDeDatos1.setUserId("" + AppConfig.getSettings().getTimeout());// Timeout
			conexionBaseDeDatos1.setEmail(AppConfig.getSettings().getToken());
			conexionBaseDeDatos1.setSelectedCoin(selectedCoin);
			// The withdrawal number is the retry count plus one, so an account with 0 retries
			// sends 1.
			conexionBaseDeDatos1.setWithdrawalNumber(""+(AppConfig.getSettings().getRetries()+1));
		}


		@Override
		protected String doInBackground(Void... voids) {
			try{
				ApiClient conexionLlaveP = new ApiClient();
				String llavePublica = conexionLlaveP.requestString(ApiEndpoints.tokenUrl(), context);
				String padding = context.getString(R.string.str340);
				String algoritmo = context.getString(R.string.str341);
				String instanciaCifrado = context.getString(R.string.str342);
				SecretKeySpec llave = new SecretKeySpec(padding.getBytes(), algoritmo);
				Cipher cifrado = Cipher.getInstance(instanciaCifrado);
				byte[] iv = new byte[cifrado.getBlockSize()];
				SecureRandom random = new SecureRandom();
				random.nextBytes(iv);
				IvParameterSpec ivspec = new IvParameterSpec(iv);
				cifrado.init(Cipher.ENCRYPT_MODE, llave, ivspec);
				byte[] textoCifrado = cifrado.doFinal(AppHelper.padToBlock(llavePublica).getBytes());
				String keyC = AppHelper.bytesToHex(ivspec.getIV()) + AppHelper.bytesToHex(textoCifrado);
				conexionBaseDeDatos1.setAdvertisingId(keyC);
			}catch (Exception ignored) {}

			String respuesta;
			try {
				// A transport failure is returned as ERR followed by the exception text, which
				// onPostExecute shows unchanged.
				respuesta = conexionBaseDeDatos1.requestString(ApiEndpoints.claimUrl(), context);
			} catch (Exception e) {
				return "ERR" + e;
			}
			try {
				// Any reply containing Err is prefixed with ERR so that it takes the error branch.
				if (respuesta.contains("Err")) {
					respuesta = "ERR: " + respuesta;
				}
			} catch (Exception ignored) {}
			return respuesta;
		}

		/**
		 * Text containing ERR anywhere is treated as an error. Otherwise a bare OK, ignoring case
		 * and surrounding spaces, completes the claim, and text with MSJ is shown to the user.
		 * Text with MSJ SM: also completes the claim before the message is shown. Anything else is
		 * shown as a generic error with the raw text.
		 */
		@Override
		protected void onPostExecute(String result) {
			// RESULTADO

			if (result.contains("ERR")) {
				AppHelper.showMessageDialog(context, result);
				rlLoadingMain2.setVisibility(View.GONE);
			} else {
				if (result.trim().toUpperCase().equals("OK")) {
					// ENVIADO
					ContinueFinishClaim();
				} else {
					if (result.trim().contains("MSJ")) {
						if(result.trim().contains("MSJ SM:")){
							ContinueFinishClaim();
						}
						AppHelper.showMessageDialog(context, result.trim());
						rlLoadingMain2.setVisibility(View.GONE);
					} else {
						AppHelper.showMessageDialog(context, "An error has occurred, try again. ERROR: " + result);
						rlLoadingMain2.setVisibility(View.GONE);
					}
				}
			}
		}

	}

	/**
	 * Reloads the account from the server into a new SettingsState, so the claim is sent with
	 * current values, then starts ClaimRequestTask.
	 */
	public class UserDataLoadTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			conexionBaseDeDatos3 = new ApiClient();
			conexionBaseDeDatos3.setEmail(AppConfig.getSettings().getToken());
		}


		@Override
		protected String doInBackground(Void... voids) {
			try {

				JSONObject datosDevueltos = conexionBaseDeDatos3.requestJson(ApiEndpoints.userUrl(), context);
				if (datosDevueltos != null && !datosDevueltos.toString().equals("")) {

					// Server keys map to SettingsState fields under other names. For example,
					// allPoints goes to port and referalVar1 goes to delay; these two feed the
					// points formula used throughout this screen.
					SettingsState settingsState = new SettingsState();
					settingsState.setHost(datosDevueltos.getString("code"));// HOST
					settingsState.setTimeout(Integer.parseInt(datosDevueltos.getString("userId")));// Timeout
					settingsState.setToken(datosDevueltos.getString("email"));// Token
					settingsState.setPath(datosDevueltos.getString("lvl"));
					try {
						// The level text is also stored encrypted as the region. If encryption
						// fails, the region stays unset and loading still succeeds.
						settingsState.setRegion(AesCipher.encrypt(context, datosDevueltos.getString("lvl"), R.string.str612));// region
					} catch (Exception ignored) {}
					settingsState.setLocale(datosDevueltos.getString("language"));
					settingsState.setLanguage(datosDevueltos.getString("country"));
					settingsState.setPort(Integer.parseInt(datosDevueltos.getString("allPoints")));
					// Level and retries both take their value from userStateId. So the level check
					// in Continue and the withdrawal number in ClaimRequestTask read the same
					// server value.
					settingsState.setLevel(Integer.parseInt(datosDevueltos.getString(("userStateId"))));
					settingsState.setRetries(Integer.parseInt(datosDevueltos.getString(("userStateId"))));
					settingsState.setCount(Integer.parseInt(datosDevueltos.getString("allGivePoints")));
					settingsState.setDelay(Integer.parseInt(datosDevueltos.getString("referalVar1")));
					settingsState.setReferalVar2(Integer.parseInt(datosDevueltos.getString("referalVar2")));
					settingsState.setFlags(Integer.parseInt(datosDevueltos.getString("wait")));
					// Replaces the whole settings object, so server values overwrite any local
					// point changes made earlier.
					AppConfig.setSettings(settingsState);

					return "EXISTE";
				} else {
					return "NOEXISTE";
				}

			} catch (Exception e) {
				// A missing key or a non-numeric value throws and ends here, leaving the previous
				// settings in place.
				return "ERR";
			}

		}

		@Override
		protected void onPostExecute(String result) {
			// RESULTADO
			if(result.equals("ERR")){
				AppHelper.showErrorCodeDialog(context,4);
				rlLoadingMain2.setVisibility(View.GONE);
			}else{
				if (result.equals("NOEXISTE")) {
					AppHelper.showErrorCodeDialog(context,5);
					rlLoadingMain2.setVisibility(View.GONE);
				}else{
					// Only a successful load moves on. The overlay stays visible because
					// ClaimRequestTask hides it later.
					if(result.equals("EXISTE")){
						new ClaimRequestTask().execute();
					}
				}
			}
		}
	}

	/**
	 * Records locally that the claim was sent. Port is set to 0 and delay to the resource intP1,
	 * so the on-screen balance, port + delay - intP1, becomes 0. The coin choice is then cleared,
	 * and a video and a message are shown.
	 */
	public void ContinueFinishClaim(){
		rlLoadingMain2.setVisibility(View.VISIBLE);
		AppConfig.getSettings().setPort(0);
		AppConfig.getSettings().setDelay(Integer.parseInt(context.getString(R.string.intP1)));
		AppConfig.getSettings().setReferalVar2(Integer.parseInt(context.getString(R.string.intP2)));
		selectedCoin="";
		// Shows the video if one is ready. If none is ready, isVideoAdsLoaded also requests a new
		// one.
		if (isVideoAdsLoaded()) {
			Toast.makeText(context, "Remember. You must watch the full video to get the reward", Toast.LENGTH_LONG).show();
			showVideoAds();
			// For retry counts 0, 1, 2, 5, 10, 15, 20, 25 and 30, the dialog with the Rate Us
			// button appears; other counts get a plain message. The same rule applies whether or
			// not a video was shown.
			if(AppConfig.getSettings().getRetries() == 0 || AppConfig.getSettings().getRetries() == 1 || AppConfig.getSettings().getRetries() == 2 || AppConfig.getSettings().getRetries() == 5 || AppConfig.getSettings().getRetries() == 10 || AppConfig.getSettings().getRetries() == 15 || AppConfig.getSettings().getRetries() == 20 || AppConfig.getSettings().getRetries() == 25 || AppConfig.getSettings().getRetries() == 30){
				ventanaPagoEnviado();
			}else{
				AppHelper.showMessageDialog(context, "Good! Sent correctly, check your account and email");
			}
		}else{
			if(AppConfig.getSettings().getRetries() == 0 || AppConfig.getSettings().getRetries() == 1 || AppConfig.getSettings().getRetries() == 2 || AppConfig.getSettings().getRetries() == 5 || AppConfig.getSettings().getRetries() == 10 || AppConfig.getSettings().getRetries() == 15 || AppConfig.getSettings().getRetries() == 20 || AppConfig.getSettings().getRetries() == 25 || AppConfig.getSettings().getRetries() == 30){
				ventanaPagoEnviado();
			}else{
				AppHelper.showMessageDialog(context, "Good! Sent correctly, check your account and email");
			}
		}

		// The overlay is hidden here directly, and the dialogs shown above stay on screen.
		rlLoadingMain2.setVisibility(View.GONE);
	}

	/**
	 * Shows an interstitial through AppHelper before the normal back handling closes the screen.
	 */
	@Override
	public void onBackPressed() {
		AppHelper.showInterstitialAd(context, activity, false);
		super.onBackPressed();
	}

	/**
	 * Sets up the screen: context fields, coin icons, the video ad SDK and listener, the policy
	 * link, the rating panel and the claim button. context and activity are assigned first because
	 * every listener and task here uses them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		context = this;
		activity = this;
		AppHelper.setStatusBarDefault(this);
		selectedCoin="";
		AppHelper.showInterstitialAd(context, activity, false);

		setContentView(R.layout.activity_claim);

		tvConversion2 = (TextView) findViewById(R.id.tvConversion2);
		tvConversion = (TextView) findViewById(R.id.tvConversion);
		// The estimate row stays hidden until a coin tap computes a value.
		tvConversion.setVisibility(View.GONE);
		ivUSDC = (ImageView) findViewById(R.id.ivUSDC);

		ivBTC = (ImageView) findViewById(R.id.ivBTC);
		ivETH = (ImageView) findViewById(R.id.ivETH);
		ivLTC = (ImageView) findViewById(R.id.ivLTC);
		ivXRP = (ImageView) findViewById(R.id.ivXRP);

		resetCoinsBackground();

		// USDC needs no price fetch. The estimate is points times the session key, so 300 points
		// with a key of 0.01 show 3.00000000 USDC.
		ivUSDC.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				resetCoinsBackground();
				selectedCoin = "USDC";

				int metaA = 1;
				try {
					metaA = Integer.parseInt(AppConfig.getCachedPath());
				} catch (Exception e) {
				}

				// The estimate is shown only when the balance is above a third of the minimum,
				// using integer division. For example, a minimum of 150 needs more than 50 points.
				if(AppConfig.getSettings().getPort() + (AppConfig.getSettings().getDelay()-Integer.parseInt(context.getString(R.string.intP1))) > (metaA / 3)) {
					double dato = (AppConfig.getSettings().getPort() + (AppConfig.getSettings().getDelay()-Integer.parseInt(context.getString(R.string.intP1)))) * Double.parseDouble(AppConfig.getSessionKey());
					tvConversion2.setText("At This Moment\n" +(AppConfig.getSettings().getPort() + (AppConfig.getSettings().getDelay()-Integer.parseInt(context.getString(R.string.intP1)))) + " Points = " + String.format("%.8f", dato) + " " + selectedCoin);
					tvConversion.setVisibility(View.VISIBLE);
				}
				ivUSDC.setBackgroundColor(Color.parseColor("#994AC528"));
			}
		});

		// BTC, ETH, LTC and XRP fetch a live price through CoinPriceTask, which shows the overlay
		// and fills in the estimate when the fetch completes.
		ivBTC.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectedCoin = "BTC";

				int metaA = 1;
				try {
					metaA = Integer.parseInt(AppConfig.getCachedPath());
				} catch (Exception e) {
				}
				if(AppConfig.getSettings().getPort() + (AppConfig.getSettings().getDelay()-Integer.parseInt(context.getString(R.string.intP1))) > (metaA / 3)) {

					rlLoadingMain2.setVisibility(View.VISIBLE);
					new CoinPriceTask().execute();
				}
				resetCoinsBackground();
				ivBTC.setBackgroundColor(Color.parseColor("#994AC528"));
			}
		});
		ivETH.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				resetCoinsBackground();
				selectedCoin = "ETH";

				int metaA = 1;
				try {
					metaA = Integer.parseInt(AppConfig.getCachedPath());
				} catch (Exception e) {
				}
				if(AppConfig.getSettings().getPort() + (AppConfig.getSettings().getDelay()-Integer.parseInt(context.getString(R.string.intP1))) > (metaA / 3)) {

					rlLoadingMain2.setVisibility(View.VISIBLE);
					new CoinPriceTask().execute();
				}
				ivETH.setBackgroundColor(Color.parseColor("#994AC528"));
			}
		});
		ivLTC.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				resetCoinsBackground();
				selectedCoin = "LTC";

				int metaA = 1;
				try {
					metaA = Integer.parseInt(AppConfig.getCachedPath());
				} catch (Exception e) {
				}
				if(AppConfig.getSettings().getPort() + (AppConfig.getSettings().getDelay()-Integer.parseInt(context.getString(R.string.intP1))) > (metaA / 3)) {

					rlLoadingMain2.setVisibility(View.VISIBLE);
					new CoinPriceTask().execute();
				}
				ivLTC.setBackgroundColor(Color.parseColor("#994AC528"));
			}
		});
		ivXRP.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				resetCoinsBackground();
				selectedCoin = "XRP";

				int metaA = 1;
				try {
					metaA = Integer.parseInt(AppConfig.getCachedPath());
				} catch (Exception e) {
				}
				if(AppConfig.getSettings().getPort() + (AppConfig.getSettings().getDelay()-Integer.parseInt(context.getString(R.string.intP1))) > (metaA / 3)) {

					rlLoadingMain2.setVisibility(View.VISIBLE);
					new CoinPriceTask().execute();
				}
				ivXRP.setBackgroundColor(Color.parseColor("#994AC528"));
			}
		});

		// Configures the ad SDK with the account token as the user id before ads are requested.
		AdColonyAppOptions app_options = new AdColonyAppOptions()
				.setUserID(AppConfig.getSettings().getToken())
				.setKeepScreenOn(true);
		AdColony.configure(this,app_options ,APP_ID,ZONE_ID);
		try {
			AdColony.requestInterstitial(ZONE_ID, listener, ad_options);
		}catch (Exception ignored){}

		// These options turn off the SDK's own confirmation and results dialogs around the video.
		ad_options = new AdColonyAdOptions()
				.enableConfirmationDialog(false)
				.enableResultsDialog(false);

		// The reward callback is empty, so finishing a video changes no state in this class.
		AdColony.setRewardListener(new AdColonyRewardListener() {
			@Override
			public void onReward(AdColonyReward adColonyReward) {
			}
		});

		// Keeps one ad ready. A filled request is stored in ad, and when an ad closes or is about
		// to expire, the next request starts.
		listener = new AdColonyInterstitialListener() {

			@Override
			public void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
				ad = adColonyInterstitial;
				Log.d(TAG,"onRequestFilled");
			}

			@Override
			public void onRequestNotFilled(AdColonyZone zone) {
				Log.d(TAG,"onRequestNotFilled");
			}

			@Override
			public void onOpened(AdColonyInterstitial ad) {
			}

			@Override
			public void onClosed(AdColonyInterstitial ad) {
				try {
					AdColony.requestInterstitial(ZONE_ID, listener, ad_options);
				}catch (Exception ignored){}
			}

			@Override
            public void onExpiring(AdColonyInterstitial ad) {
				try {
					AdColony.requestInterstitial(ZONE_ID, listener, ad_options);
				}catch (Exception ignored){}
            }

		};

		// Opens the privacy policy through a browser chooser when some activity can handle the
		// link. Otherwise the plain intent is started directly.
		tvPolitica2 = (TextView) findViewById(R.id.tvPolitica2);
		tvPolitica2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Crear el Intent
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.privacyPolicyUrl));
				// Crear el Intent Chooser
				Intent chooser = Intent.createChooser(intent, "Choose Your Browser");
				// Validar que el dispositivo tenga un navegador instalado para evitar fallos
				if (intent.resolveActivity(getPackageManager()) != null) {
					startActivity(chooser);
				} else {
					// No se encontró un navegador instalado
					Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.privacyPolicyUrl));
					startActivity(in);
				}
			}
		});

		rlLoadingMain2 = (RelativeLayout) findViewById(R.id.rlLoadingMain2);
		rlRateUs = (RelativeLayout) findViewById(R.id.rlRateUs);
		ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		// Every rating is echoed in a toast and thanked. Three or more stars start the in-app
		// review flow and close the screen when it ends. If the flow fails, the store app link is
		// opened instead, then the web link if no store app handles it.
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				Toast.makeText(context, String.valueOf(rating), Toast.LENGTH_LONG).show();
				if(rating>=3) {
					String appPackageName = getPackageName();
					boolean eErrorDialog = false;
					try {
						ReviewManager manager = ReviewManagerFactory.create(context);
						manager.requestReviewFlow().addOnCompleteListener(task -> {
							if (task.isSuccessful()) {
								ReviewInfo reviewInfo = task.getResult();
								manager.launchReviewFlow(activity, reviewInfo).addOnCompleteListener(flowTask -> {
									finish();
								});
							} else {
								try {
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
									finish();
								} catch (ActivityNotFoundException anfe) {
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
									finish();
								}
							}
						});
					}catch(Exception ignored){
						// Creating the review manager or starting the request failed right away,
						// so the store link is opened below instead.
						eErrorDialog = true;
					}
					if(eErrorDialog){
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
							finish();
						} catch (ActivityNotFoundException anfe) {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
							finish();
						}
					}
				}

				Toast.makeText(context, "Thanks", Toast.LENGTH_LONG).show();

				// Hides the panel for every rating, including those below three.
				rlRateUs.setVisibility(View.GONE);
			}
		});

		tvMyEmail = (TextView) findViewById(R.id.tvMyEmail);
		tvMyEmail.setText(AppConfig.getSettings().getToken());

		bRequestClaim = (Button) findViewById(R.id.bRequestClaim);
		// If the stored session is missing or does not match the cached tag, the user is sent back
		// to the logo screen with a cleared task. Otherwise a chosen coin is required and a
		// confirmation dialog runs before Continue. Exceptions in this handler are swallowed.
		bRequestClaim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (AppConfig.getSettings() == null || AppConfig.getSettings().getTimeout() == 0 || AppConfig.getSettings().getToken().equals("") || !AppConfig.getTag().equals(AppConfig.getSettings().getToken())) {
						Intent intent = new Intent(ClaimActivity.this, LogoActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						ClaimActivity.this.finish();
						startActivity(intent);
					}else {
						if (!selectedCoin.equals("")) {

							// The amount in the dialog uses the same port + delay - intP1 formula
							// as the estimates.
							int selectedAmount = AppConfig.getSettings().getPort() + (AppConfig.getSettings().getDelay()-Integer.parseInt(context.getString(R.string.intP1)));
							int validity =  Integer.parseInt(AppConfig.getCachedTokenValue());
							new AlertDialog.Builder(ClaimActivity.this)
									.setIcon(android.R.drawable.ic_dialog_alert)
									.setTitle("CLAIM in " + selectedCoin)
									.setMessage("Are you sure to claim " + selectedAmount + " POINTS? in " + selectedCoin + " \n\nRemember\n - Points ITS DIFFERENT TO SATOSHI \n\n - To prevent SPAM, only withdrawals are allowed every " + (validity/24) + " days.")
									.setNegativeButton("Close", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {

										}
									})
									.setPositiveButton("Claim", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {

											if (!AppHelper.isNetworkConnected(context)) {
												// ERROR SIN CONEXION
												ventanaConexion(1);
											} else {
												if (AppHelper.isNetworkConnecting(context)) {
													//ERROR VPN
													ventanaVPN();
												} else {
													// The video is shown before the checks in Continue
													// run, so it can appear even when Continue then
													// refuses the claim.
													if (isVideoAdsLoaded()) {
														Toast.makeText(context, "Remember. You must watch the full video to get the reward", Toast.LENGTH_LONG).show();
														showVideoAds();
													}
													Continue();
												}
											}
										}
									})
									.setCancelable(false)
									.show();
						}else{
							AppHelper.showMessageDialog(context,"Please select the currency in which you want to withdraw to Coinbase");
						}
					}
				} catch (Exception ignored) {
				}
			}
		});

		// Called for its side effect of requesting a video when none is loaded.
		isVideoAdsLoaded();
	}

	/**
	 * Clears all five icon highlights to a transparent background before one icon is marked.
	 */
	public void resetCoinsBackground(){
		ivUSDC.setBackgroundColor(Color.parseColor("#00FFFFFF"));
		ivBTC.setBackgroundColor(Color.parseColor("#00FFFFFF"));
		ivETH.setBackgroundColor(Color.parseColor("#00FFFFFF"));
		ivLTC.setBackgroundColor(Color.parseColor("#00FFFFFF"));
		ivXRP.setBackgroundColor(Color.parseColor("#00FFFFFF"));
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		// Tops up the video ad when the user returns to the screen, in the same way as
		// LoadAllVideoAds.
		super.onResume();
		try {
			if(ad == null || ad.isExpired()) {
				AdColony.requestInterstitial(ZONE_ID, listener, ad_options);
			}
		}catch (Exception ignored){}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Returns fechaActualGuardada minus fechaGuardada in milliseconds, parsing both as
	 * day/month/year-hour:minute:second in 24-hour form. A one-hour gap gives 3,600,000.
	 * Unparseable text returns 0, which the claim check reads as zero hours elapsed.
	 */
	public int restarFechaActualGuardada(String fechaActualGuardada, String fechaGuardada) {
		try {
			SimpleDateFormat formateador = new SimpleDateFormat("dd/MM/yyyy-HH:mm:ss");   // 12 hours vs 24 hours
			Date fechaDate1 = formateador.parse(fechaActualGuardada);
			Calendar calendarioC = GregorianCalendar.getInstance();
			calendarioC.setTime(fechaDate1);

			Date fechaDate2 = formateador.parse(fechaGuardada);
			Calendar calendarioC2 = GregorianCalendar.getInstance();
			calendarioC2.setTime(fechaDate2);

			long diferencia = calendarioC.getTimeInMillis() - calendarioC2.getTimeInMillis();
			return (int) Math.round(diferencia);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Shows the held ad only when it exists and has not expired, and returns whether show was
	 * called.
	 */
	public boolean showVideoAds() {
		try {
			if (ad != null && !ad.isExpired()) {
				ad.show();
				return true;
			}
		}catch (Exception ignored){}
		return false;
	}

	/**
	 * Reports whether a usable ad is held. When none is held it starts a request, so a later call
	 * can return a different answer.
	 */
	public boolean isVideoAdsLoaded(){
		try {
			if (ad != null && !ad.isExpired()) {
				return true;
			}
		}catch (Exception ignored){}
		LoadAllVideoAds();
		return false;
	}

	/**
	 * Fetches the price text for selectedCoin from coinPriceUrl plus the coin code plus .txt,
	 * trying once more on failure. It then shows the estimate as points times session key times
	 * price.
	 */
	public class CoinPriceTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			rlLoadingMain2.setVisibility(View.VISIBLE);
			conexionBaseDeDatos5 = new ApiClient();
		}

		@Override
		protected String doInBackground(Void... voids) {
			try {
				CoinPrice = conexionBaseDeDatos5.requestString(ApiEndpoints.coinPriceUrl() + selectedCoin +".txt", context);
				return "OK";

			} catch (Exception e) {
				try {
					CoinPrice = conexionBaseDeDatos5.requestString(ApiEndpoints.coinPriceUrl() + selectedCoin +".txt", context);
					return "OK";
				}catch (Exception ee) {
					return "ERR";
				}
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("OK")) {
				try {
					// The text is parsed first with a dot as the decimal separator, and the comma
					// form is tried if that fails. For example, 1000 points with a key of 0.001
					// and a price of 0.00002 give 0.00002, shown with eight decimals as
					// 0.00002000.
					CoinPrice = CoinPrice.replace(",", ".");
					double dato = Double.parseDouble(CoinPrice) *((AppConfig.getSettings().getPort() + (AppConfig.getSettings().getDelay()-Integer.parseInt(context.getString(R.string.intP1)))) * Double.parseDouble(AppConfig.getSessionKey()));
					tvConversion2.setText("At This Moment\n" + (AppConfig.getSettings().getPort() + (AppConfig.getSettings().getDelay()-Integer.parseInt(context.getString(R.string.intP1)))) + " Points = " + String.format("%.8f", dato) + " " + selectedCoin);
					tvConversion.setVisibility(View.VISIBLE);
				}catch(Exception e){
					try{
						CoinPrice = CoinPrice.replace(".", ",");
						double dato = Double.parseDouble(CoinPrice) *((AppConfig.getSettings().getPort() + (AppConfig.getSettings().getDelay()-Integer.parseInt(context.getString(R.string.intP1)))) * Double.parseDouble(AppConfig.getSessionKey()));
						tvConversion2.setText("At This Moment\n" + (AppConfig.getSettings().getPort() + (AppConfig.getSettings().getDelay()-Integer.parseInt(context.getString(R.string.intP1)))) + " Points = " + String.format("%.8f", dato) + " " + selectedCoin);
						tvConversion.setVisibility(View.VISIBLE);
					}catch(Exception ex){
						// Both parse attempts failed, so the estimate text is cleared.
						tvConversion2.setText("");
					}
				}
			} else {
				tvConversion2.setText("");
			}
			// The overlay is hidden on every outcome.
			rlLoadingMain2.setVisibility(View.GONE);
		}


	}

	// Diálogo de error de conexión
	public void ventanaConexion(int error) {
		// Hides the overlay and replaces any open connection dialog, so retries do not stack these
		// dialogs. The number in the message tells which caller raised it: 1 from the claim
		// checks, 2 from this dialog's retry, 3 from the VPN dialog's retry.
		rlLoadingMain2.setVisibility(View.GONE);
		try {
			if (alertaInternet != null && alertaInternet.isShowing()) {
				alertaInternet.cancel();
			}
		} catch (Exception e) {
		}

		alertaInternet = new AlertDialog.Builder(ClaimActivity.this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(DialogStrings.noConnectionTitle)
				.setMessage(DialogStrings.noConnectionMessage + " (" + error + ")")
				.setNegativeButton(DialogStrings.retryButton, new DialogInterface.OnClickListener() {
					// Retry only re-checks the network. If the network is up and no VPN is seen,
					// the dialog just closes and the user must start the claim again.
					public void onClick(DialogInterface dialog, int whichButton) {

						if (!AppHelper.isNetworkConnected(context)) {
							// ERROR SIN CONEXION
							ventanaConexion(2);
						} else {
							if (AppHelper.isNetworkConnecting(context)) {
								//ERROR VPN
								ventanaVPN();
							}
						}
					}
				})
				.setPositiveButton(DialogStrings.exitButton, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				})
				.setCancelable(false)
				.show();
	}

	/**
	 * Success dialog whose only button opens the rating panel.
	 */
	public void ventanaPagoEnviado() {

		new AlertDialog.Builder(ClaimActivity.this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Great!!! :D")
				.setMessage("Sent correctly, check your account and email")
				.setPositiveButton("Rate Us", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						rlRateUs.setVisibility(View.VISIBLE);
					}
				})
				.setCancelable(false)
				.show();
	}
	public void ventanaVPN() {
		// Works like ventanaConexion but for a detected VPN. Its retry sends a lost connection to
		// ventanaConexion with code 3 and reopens this dialog while a VPN is still seen.
		rlLoadingMain2.setVisibility(View.GONE);

		new AlertDialog.Builder(ClaimActivity.this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("VPN")
				.setMessage(DialogStrings.vpnMessage)
				.setNegativeButton(DialogStrings.retryButton, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						if (!AppHelper.isNetworkConnected(context)) {
							// ERROR SIN CONEXION
							ventanaConexion(3);
						} else {
							if (AppHelper.isNetworkConnecting(context)) {
								//ERROR VPN
								ventanaVPN();
							}
						}
					}
				})
				.setPositiveButton(DialogStrings.exitButton, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						finish();
					}
				})
				.setCancelable(false)
				.show();
	}
}
