/*
 * Signs a user in with Google or Facebook through Firebase, then runs a chain of background
 * requests that decides whether the user may enter and whether an account must be created first. A
 * successful Firebase sign-in stores the account email in the static email field and checks
 * connectivity. It then calls Continuar, which runs CountryCheckTask, then LoginUserTask, and,
 * when no account exists, RegisterUserTask followed by ReferalLoginTask. The login tasks publish
 * the parsed account through AppConfig.setSettings before opening VideoActivity. The connection
 * and VPN dialogs offer a retry that restarts the chain at Continuar. rlLoading is shown while
 * work is pending and hidden at most dead ends.
 */
package eldefen.cryptowin.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import eldefen.cryptowin.R;

import app.network.ApiClient;
import app.network.ApiEndpoints;

import app.util.AppHelper;
import app.util.CountryLookup;

import app.config.AesCipher;
import app.config.AppConfig;
import app.config.SettingsState;

import messages.DialogStrings;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    /**
     * Static handles to the activity, set in onCreate. The tasks, AppHelper calls and dialogs read
     * them, so they always refer to the most recently created LoginActivity.
     */
    public static Context context;
    public static Activity activity;
    /**
     * Request clients shared by the tasks. The login, register and referral tasks each replace
     * conexionBaseDeDatos with a fresh ApiClient in onPreExecute, and the country check does the
     * same with conexionBaseDeDatos2, so fields set for one request never carry into the next.
     */
    public static ApiClient conexionBaseDeDatos = new ApiClient();
    public static ApiClient conexionBaseDeDatos2 = new ApiClient();
    /**
     * Email of the signed-in Firebase user, written by both sign-in callbacks and sent by the
     * login, register and referral tasks. It must be set before Continuar starts the chain.
     */
    public static String email = "";

    LoginButton loginButton;
    AlertDialog alertaInternet;
    AlertDialog alertConfirmEmail;

    private FirebaseAuth mAuth;
    /**
     * Request code that iVGoogle passes to startActivityForResult; onActivityResult matches it to
     * pick the Google result out from other results.
     */
    int RC_SIGN_IN = 19284;
    GoogleSignInClient mGoogleSignInClient;

    Button bContinuar;
    Button bGoToCoinbase;
    EditText etEmail;
    TextView tvPolitica;
    TextView tvPolitica3;
    ImageView iVGoogle;
    /**
     * Full-screen loading overlay. It is made visible when a sign-in or the request chain starts
     * and hidden when a step fails or a dialog takes over.
     */
    RelativeLayout rlLoading;

    CallbackManager callbackManager;

    /**
     * Turns a Google ID token into a Firebase credential and signs in with it. On success the
     * user's email is stored and the chain starts only if the connectivity checks pass; on failure
     * the overlay is hidden so the user can try again, and no dialog is shown.
     */
    private void firebaseAuthWithGoogle(String idToken) {
        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        // Passing this activity scopes the listener to it and delivers the result on the main
        // thread, so the callback can change rlLoading and open dialogs directly.
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.d("AuthFlow", "signInWithCredential:success");
                            FirebaseUser user = mAuth.getCurrentUser();
                            email = user.getEmail();
                            // Connectivity is checked in a fixed order. With no connection, the
                            // connection dialog opens with code 1. If
                            // AppHelper.isNetworkConnecting reports true, the VPN dialog opens.
                            // Only when neither applies does the overlay show and Continuar run.
                            if (!AppHelper.isNetworkConnected(context)) {
                                ventanaConexion(1);
                            } else {
                                if(AppHelper.isNetworkConnecting(context)){
                                    ventanaVPN();
                                }else {
                                    rlLoading.setVisibility(View.VISIBLE);
                                    Continuar();
                                }
                            }
                        } else {
                            Log.w("AuthFlow", "signInWithCredential:failure", task.getException());
                            rlLoading.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Facebook counterpart of firebaseAuthWithGoogle. It differs in one way: it accepts the
     * Firebase account only when that account carries a usable email.
     */
    private void handleFacebookAccessToken(AccessToken token) {
        Log.d("AuthFlow", "handleFacebookAccessToken:" + token);
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.d("AuthFlow", "signInWithCredential:success");
                            FirebaseUser user = mAuth.getCurrentUser();
                            email = user.getEmail();
                            // An email that is null, empty or a single space counts as missing.
                            // Both the Facebook and Firebase sessions are signed out, so the next
                            // attempt starts fresh, and a non-cancelable dialog explains the
                            // requirement. Each sign-out has its own try, so a failure in one does
                            // not skip the other.
                            if(email==null || email.equals("") || email.equals(" ")) {
                                try {
                                    LoginManager.getInstance().logOut();
                                } catch(Exception ignored) {}
                                try{
                                    FirebaseAuth.getInstance().signOut();
                                }catch (Exception ignored){}
                                new AlertDialog.Builder(LoginActivity.this)
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .setTitle("INFO")
                                        .setMessage("For the correct use of the application to be able to log in with Facebook your account must have an Email")
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            // OK only closes the dialog; the user stays on this
                                            // screen to pick another sign-in.
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        })
                                        .setCancelable(false)
                                        .show();
                            } else {
                                // Same order of connectivity checks as the Google path, with the
                                // same dialog code 1 when offline.
                                if (!AppHelper.isNetworkConnected(context)) {
                                    ventanaConexion(1);
                                } else {
                                    if(AppHelper.isNetworkConnecting(context)){
                                        ventanaVPN();
                                    }else {
                                        rlLoading.setVisibility(View.VISIBLE);
                                        Continuar();
                                    }
                                }
                            }
                        } else {
                            rlLoading.setVisibility(View.GONE);
                            Log.w("AuthFlow", "signInWithCredential:failure", task.getException());
                        }
                    }
                });
    }

    /**
     * First step of the chain. It asks ApiEndpoints.k() about the user's country and lets the
     * login go ahead only when the reply carries no country.
     */
    public class CountryCheckTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            conexionBaseDeDatos2 = new ApiClient();
            // The country sent is the saved settings language when that is non-empty, otherwise
            // element 0 of AppHelper.getCountryCode. AppConfig.getSettings() is dereferenced here,
            // so it must return a settings object at this point.
            String[] temp=AppHelper.getCountryCode(context);
            String l=AppConfig.getSettings().getLanguage();
            if(l!=null && !l.equals("")){
                conexionBaseDeDatos2.setCountry(l);
            }else{
                conexionBaseDeDatos2.setCountry(temp[0]);
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                JSONObject json = conexionBaseDeDatos2.requestJson(ApiEndpoints.k(), context);
                // Three outcomes are encoded in the returned string: the reply's "country" value,
                // "NOEXISTE" for a null or empty reply, or "ERR:" plus the exception text. A reply
                // object without a "country" key makes getString throw, so it lands in the error
                // case.
                if (json != null && !json.toString().equals("")) {
                    return json.getString("country").toString();
                } else {
                    return "NOEXISTE";
                }
            } catch (Exception ex) {
                return "ERR:" + ex;
            }
        }

        @Override
        protected void onPostExecute(final String result) {
            // Error results show code 101 and then the connection dialog with code 4. "NOEXISTE"
            // moves on to LoginUserTask with the overlay still showing. Any other value ends the
            // chain: a reply whose "country" is X produces the "not available in your country (X)"
            // message and hides the overlay.
            if(result.contains("ERR:")) {
                AppHelper.showErrorCodeDialog(context,101);
                ventanaConexion(4);
            } else if (result.equals("NOEXISTE")) {
                new LoginUserTask().execute();
            } else {
                AppHelper.showMessageDialog(context,"This application is not available in your country (" + result + "). We do our best to be available all over the world");
                rlLoading.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs after a successful registration. It loads the newly created account the same way
     * LoginUserTask does, then opens VideoActivity with the GoToReferal extra set to true.
     */
    public class ReferalLoginTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            conexionBaseDeDatos = new ApiClient();
            conexionBaseDeDatos.setEmail(email);
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                JSONObject json = conexionBaseDeDatos.requestJson(ApiEndpoints.userUrl(), context);
                if (json != null && !json.toString().equals("")) {
                    // Every key is read with getString, and the numeric ones go through
                    // Integer.parseInt. A missing key or a non-numeric value therefore throws, and
                    // the task returns "ERR" followed by the exception. AppConfig.setSettings runs
                    // only after every field has parsed, so a partly filled object is never
                    // published.
                    SettingsState settings = new SettingsState();
                    settings.setHost(json.getString("code"));
                    settings.setTimeout(Integer.parseInt(json.getString("userId")));
                    settings.setToken(json.getString("email"));
                    settings.setPath(json.getString("lvl"));
                    try {
                        // Stores an encrypted copy of "lvl" using the key resource
                        // R.string.constante_2. If encryption throws, region stays unset and the
                        // login still succeeds.
                        settings.setRegion(AesCipher.encrypt(context, json.getString("lvl"), R.string.constante_2));
                    } catch (Exception ignored) {
                    }
                    settings.setLocale(json.getString("language"));
                    settings.setLanguage(json.getString("country"));
                    settings.setPort(Integer.parseInt(json.getString("allPoints")));
                    // The same "userStateId" value feeds both setLevel and setRetries.
                    settings.setLevel(Integer.parseInt(json.getString("userStateId")));
                    settings.setRetries(Integer.parseInt(json.getString("userStateId")));
                    settings.setCount(Integer.parseInt(json.getString("allGivePoints")));
                    settings.setDelay(Integer.parseInt(json.getString("referalVar1")));
                    settings.setReferalVar2(Integer.parseInt(json.getString("referalVar2")));
                    settings.setFlags(Integer.parseInt(json.getString("wait")));
                    AppConfig.setSettings(settings);
                    return "EXISTE";
                } else {
                    return "NOEXISTE";
                }
            } catch (Exception ex) {
                return "ERR" + ex;
            }
        }

        @Override
        protected void onPostExecute(final String result) {
            if(result.equals("ERR")) {
                ventanaConexion(6);
            }
            // On success the account token is written to rec.dat, the file onCreate empties, and
            // set as the AppConfig tag before VideoActivity starts. finish() removes this screen
            // from the back stack.
            if (result.equals("EXISTE")) {
                try{
                    AppHelper.writeFile(context,AppConfig.getSettings().getToken().toString(),"rec.dat");
                }catch (Exception ignored){}
                AppConfig.setTag(AppConfig.getSettings().getToken());
                Intent intent = new Intent(LoginActivity.this, VideoActivity.class);
                intent.putExtra("GoToReferal",true);
                startActivity(intent);
                finish();
            } else if(result.equals("NOEXISTE")) {
                AppHelper.showErrorCodeDialog(context,103);
            } else {
                AppHelper.showErrorCodeDialog(context,104);
            }
            rlLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the account by email. An existing account is loaded into the settings and leads to
     * VideoActivity; a missing one starts RegisterUserTask.
     */
    public class LoginUserTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            conexionBaseDeDatos = new ApiClient();
            conexionBaseDeDatos.setEmail(email);
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // Same request and field mapping as ReferalLoginTask, with the same rule that any
                // missing or non-numeric field turns the result into "ERR" plus the exception.
                JSONObject json = conexionBaseDeDatos.requestJson(ApiEndpoints.userUrl(), context);
                if (json != null && !json.toString().equals("")) {
                    SettingsState settings = new SettingsState();
                    settings.setHost(json.getString("code"));
                    settings.setTimeout(Integer.parseInt(json.getString("userId")));
                    settings.setToken(json.getString("email"));
                    settings.setPath(json.getString("lvl"));
                    try {
                        settings.setRegion(AesCipher.encrypt(context, json.getString("lvl"), R.string.constante_2));
                    } catch (Exception ignored) {
                    }
                    settings.setLocale(json.getString("language"));
                    settings.setLanguage(json.getString("country"));
                    settings.setPort(Integer.parseInt(json.getString("allPoints")));
                    settings.setLevel(Integer.parseInt(json.getString("userStateId")));
                    settings.setRetries(Integer.parseInt(json.getString("userStateId")));
                    settings.setCount(Integer.parseInt(json.getString("allGivePoints")));
                    settings.setDelay(Integer.parseInt(json.getString("referalVar1")));
                    settings.setReferalVar2(Integer.parseInt(json.getString("referalVar2")));
                    settings.setFlags(Integer.parseInt(json.getString("wait")));
                    AppConfig.setSettings(settings);
                    return "EXISTE";
                } else {
                    return "NOEXISTE";
                }
            } catch (Exception ex) {
                return "ERR" + ex;
            }
        }

        @Override
        protected void onPostExecute(final String result) {
            if(result.equals("ERR")) {
                ventanaConexion(5);
            }
            // Unlike the referral path, this intent carries no GoToReferal extra, which is how
            // VideoActivity can tell an existing user from a newly registered one.
            if (result.equals("EXISTE")) {
                try{
                    AppHelper.writeFile(context,AppConfig.getSettings().getToken().toString(),"rec.dat");
                }catch (Exception ignored){}
                AppConfig.setTag(AppConfig.getSettings().getToken());
                Intent intent = new Intent(LoginActivity.this, VideoActivity.class);
                startActivity(intent);
                finish();
            } else if(result.equals("NOEXISTE")) {
                // The overlay stays visible here because registration continues the chain.
                new RegisterUserTask().execute();
            } else {
                // Any other result, such as "ERR" followed by an exception message, is shown to
                // the user word for word, and the chain stops.
                AppHelper.showMessageDialog(context,result);
                rlLoading.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Creates an account for the current email, then hands over to ReferalLoginTask when the
     * server answers OK.
     */
    public class RegisterUserTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            conexionBaseDeDatos = new ApiClient();
            conexionBaseDeDatos.setEmail(email);

            // The country is chosen the same way as in CountryCheckTask. The language always comes
            // from element 1 of AppHelper.getCountryCode, and the point and ad counters start at
            // "0".
            String[] temp = AppHelper.getCountryCode(context);

            String l = AppConfig.getSettings().getLanguage();
            if (l != null && !l.equals("")) {
                conexionBaseDeDatos.setCountry(l);
            } else {
                conexionBaseDeDatos.setCountry(temp[0]);
            }
            conexionBaseDeDatos.setLanguage(temp[1]);
            conexionBaseDeDatos.setAllPoints("0");
            conexionBaseDeDatos.setAds("0");
            conexionBaseDeDatos.setVideoAds("0");
            String advertisingId = "";
            String mac_address="";
            try {
                // The phone name is the manufacturer and the model joined by " - ".
                advertisingId = Build.MANUFACTURER +" - "+ Build.MODEL;
            } catch (Exception ignored) {}
            try{
                // The MAC comes from WifiManager. When the reported value contains that fixed
                // address, AppHelper.getMacAddress() supplies it instead. Any exception, such as a
                // null manager or info, leaves the MAC as an empty string.
                WifiManager manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = manager.getConnectionInfo();
                mac_address = info.getMacAddress();
                if(mac_address.contains("02:00:00:00:00:00")){
                    mac_address=AppHelper.getMacAddress();
                }
            }catch (Exception ignored){}
            conexionBaseDeDatos.setPhoneName(advertisingId);
            conexionBaseDeDatos.setMac(mac_address);
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // Encrypts the server value with a random IV and sends IV + ciphertext as hex
                try{
                    // Uses a separate ApiClient so the registration fields are not sent with this
                    // request. The key, algorithm and transformation come from string resources,
                    // and the input is first passed through AppHelper.padToBlock. The IV is as
                    // long as the cipher block, so for a 16-byte block the first 32 hex characters
                    // are the IV. Any failure leaves the advertising id unset, and registration
                    // still goes ahead.
                    String serverResponse = new ApiClient().requestString(ApiEndpoints.tokenUrl(), context);
                    String keyString=context.getString(R.string.constante_6);
                    String keyAlgorithm=context.getString(R.string.constante_7);
                    String cipherTransformation=context.getString(R.string.constante_8);
                    SecretKeySpec secretKeySpec = new SecretKeySpec(keyString.getBytes(), keyAlgorithm);
                    Cipher cipher = Cipher.getInstance(cipherTransformation);
                    byte[] iv = new byte[cipher.getBlockSize()];
                    new SecureRandom().nextBytes(iv);
                    IvParameterSpec ivSpec = new IvParameterSpec(iv);
                    cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivSpec);
                    byte[] cipherData = cipher.doFinal(AppHelper.padToBlock(serverResponse).getBytes());
                    String ban=AppHelper.bytesToHex(ivSpec.getIV())+AppHelper.bytesToHex(cipherData);
                    conexionBaseDeDatos.setAdvertisingId(ban);
                }catch (Exception ignored) {}

                // A reply that contains "Err" anywhere is tagged for onPostExecute; for example,
                // "Err exists" becomes "ERR1: Err exists". An exception thrown by the request
                // itself returns plain "ERR".
                String ss = conexionBaseDeDatos.requestString(ApiEndpoints.d(), context);
                try{

                    if (ss.contains("Err")) {
                        ss = "ERR1: " + ss;
                    }
                }catch (Exception ignored) {
                }
                return ss;
            } catch (Exception e) {
                return "ERR";
            }
        }

        @Override
        protected void onPostExecute(final String result) {
            // A tagged server error is shown word for word with a Try Again button. A reply equal
            // to "OK" after trimming, so "OK\n" also counts, starts ReferalLoginTask. Anything
            // else, including "ERR", shows the generic message 102.
            if(result.contains("ERR1:")) {
                new AlertDialog.Builder(context)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("")
                        .setMessage(result)
                        .setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Try Again repeats the connectivity checks and, if they pass,
                                // restarts the whole chain at the country check. Codes 9 and 10
                                // tell apart the two retry buttons that found no connection.
                                if (!AppHelper.isNetworkConnected(context)) {
                                    ventanaConexion(9);
                                } else {
                                    if(AppHelper.isNetworkConnecting(context)){
                                        ventanaVPN();
                                    }else {
                                        Continuar();
                                    }
                                }
                            }
                        })
                        .setCancelable(false)
                        .show();
                rlLoading.setVisibility(View.GONE);
            } else if (result.trim().equals("OK")) {
                new ReferalLoginTask().execute();
            } else {
                new AlertDialog.Builder(context)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("")
                        .setMessage("An error has occurred, try again 102")
                        .setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (!AppHelper.isNetworkConnected(context)) {
                                    ventanaConexion(10);
                                } else {
                                    if(AppHelper.isNetworkConnecting(context)){
                                        ventanaVPN();
                                    }else {
                                        Continuar();
                                    }
                                }
                            }
                        })
                        .setCancelable(false)
                        .show();
                rlLoading.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Entry point of the request chain. Every sign-in success and every retry button goes through
     * here, so the country check always runs before any login or registration.
     */
    public void Continuar() {
        rlLoading.setVisibility(View.VISIBLE);
        new CountryCheckTask().execute();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @androidx.annotation.Nullable  Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account.getIdToken());
            } catch (ApiException e) {
                Log.w("AuthFlow", "Google sign in failed", e);
                rlLoading.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The statics are set before anything else because the tasks, helpers and dialog callbacks
        // read them.
        context = this;
        activity = this;
        AppHelper.setStatusBarDefault(this);

        tvPolitica = (TextView) findViewById(R.id.tvPolitica);
        tvPolitica3 = (TextView) findViewById(R.id.tvPolitica3);

        // Opens the policy page through a browser chooser when some app can handle the URL.
        // Otherwise it starts the plain view intent directly.
        tvPolitica.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://privacy.example/policy";
                Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                Intent mystartActivity1 = Intent.createChooser(intent1, "Choose Your Browser");
                if (intent1.resolveActivity(getPackageManager()) != null) {
                    startActivity(mystartActivity1);
                } else {
                    Intent myAppLinkToMarket1 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(myAppLinkToMarket1);
                }
            }
        });
        tvPolitica3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://privacy.example/policy";
                Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                Intent mystartActivity1 = Intent.createChooser(intent1, "Choose Your Browser");
                if (intent1.resolveActivity(getPackageManager()) != null) {
                    startActivity(mystartActivity1);
                } else {
                    Intent myAppLinkToMarket1 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(myAppLinkToMarket1);
                }
            }
        });

        rlLoading = (RelativeLayout) findViewById(R.id.rlLoading);
        try {
            // Starts the country lookup early; any failure is ignored so the screen still opens.
            CountryLookup.fetchCountryCode();
        } catch (Exception ignored) {}

        etEmail = (EditText) findViewById(R.id.etEmail);
        bContinuar = (Button) findViewById(R.id.bContinuar);
        bGoToCoinbase = (Button) findViewById(R.id.bGoToCoinbase);
        try{
            // Empties rec.dat every time the screen is created. The login tasks write the account
            // token back into it only on success.
            AppHelper.writeFile(context,"","rec.dat");
        }catch (Exception ignored){}

        iVGoogle = (ImageView) findViewById(R.id.iVGoogle);

        iVGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay appears as soon as the Google screen opens and stays until
                // onActivityResult or the chain hides it.
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                startActivityForResult(signInIntent, RC_SIGN_IN);
                rlLoading.setVisibility(View.VISIBLE);
            }
        });

        bGoToCoinbase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Referral link, opened with the same chooser-or-direct pattern as the policy
                // links.
                String url = "https://www.coinbase.com/join/REFERRAL_CODE";
                Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                Intent mystartActivity1 = Intent.createChooser(intent1, "Choose Your Browser");
                if (intent1.resolveActivity(getPackageManager()) != null) {
                    startActivity(mystartActivity1);
                } else {
                    Intent myAppLinkToMarket1 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(myAppLinkToMarket1);
                }
            }
        });

        mAuth = FirebaseAuth.getInstance();
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        callbackManager = CallbackManager.Factory.create();
        loginButton = (LoginButton) findViewById(R.id.login_button);
        // The email permission is requested because handleFacebookAccessToken rejects accounts
        // without an email. Cancel and error are only logged; no dialog is shown and the overlay
        // is left unchanged.
        loginButton.setReadPermissions("email", "public_profile");
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                handleFacebookAccessToken(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                Log.d("AuthFlow", "facebook:onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("AuthFlow", "facebook:onError", error);
            }
        });
    }

    @Override
    public void onBackPressed() {}

    @Override
    public void onResume(){
        super.onResume();
    }

    /**
     * Shows the connection dialog, with the caller's code in parentheses; code 4, for example,
     * appears as "(4)" after the message. Any connection dialog still showing is cancelled first,
     * so only one is open at a time. Retry repeats the same checks: still offline reopens this
     * dialog with code 2. Exit finishes the activity.
     */
    public void ventanaConexion(int code){
        rlLoading.setVisibility(View.GONE);
        try{
            if (alertaInternet != null) {
                if(alertaInternet.isShowing()) {
                    alertaInternet.cancel();
                }
            }
        }catch (Exception ignored) {
        }
        alertaInternet = new AlertDialog.Builder(LoginActivity.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(DialogStrings.noConnectionTitle)
                .setMessage(DialogStrings.noConnectionMessage+" ("+ code +")")
                .setNegativeButton(DialogStrings.retryButton,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (!AppHelper.isNetworkConnected(context)) {
                            ventanaConexion(2);
                        } else {
                            if(AppHelper.isNetworkConnecting(context)){
                                ventanaVPN();
                            }else {
                                Continuar();
                            }
                        }
                    }
                })
                .setPositiveButton(DialogStrings.exitButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        LoginActivity.this.finish();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Shown when AppHelper.isNetworkConnecting reports true. Retry with no connection opens the
     * connection dialog with code 3. If the check still reports true, a new VPN dialog opens;
     * otherwise the chain restarts at Continuar. Exit finishes the activity.
     */
    public void ventanaVPN(){
        rlLoading.setVisibility(View.GONE);
        new AlertDialog.Builder(LoginActivity.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("VPN")
                .setMessage(DialogStrings.vpnMessage)
                .setNegativeButton(DialogStrings.retryButton,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (!AppHelper.isNetworkConnected(context)) {
                            ventanaConexion(3);
                        } else {
                            if(AppHelper.isNetworkConnecting(context)){
                                ventanaVPN();
                            }else {
                                Continuar();
                            }
                        }
                    }
                })
                .setPositiveButton(DialogStrings.exitButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        LoginActivity.this.finish();
                    }
                })
                .setCancelable(false)
                .show();
    }
}
