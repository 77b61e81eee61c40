/*
 * Runs the start-up gate. Connectivity is checked first. A background task then copies the server
 * config into AppConfig's static fields and, for a matching signed-in user, loads that user's
 * record into a SettingsState. The task's string result picks what happens next: HUB opens
 * VideoActivity, LOGIN opens LoginActivity, and ERR shows a dialog. The dialog's retry button
 * restarts the whole sequence through Continuar.
 */
package eldefen.cryptowin.Activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.FirebaseAuth;

import org.json.JSONObject;

import java.io.FileInputStream;

import app.config.AesCipher;
import app.config.AppConfig;
import app.config.SettingsState;
import app.network.ApiClient;
import app.network.ApiEndpoints;
import app.util.AppHelper;
import eldefen.cryptowin.R;
import messages.DialogStrings;

/**
 * The launcher: loads the server config into AppConfig, restores the session of the user saved in
 * rec.dat who is still signed in, then opens the hub, or the login screen.
 */
public class LogoActivity extends AppCompatActivity {

    /**
     * Holds this activity so the inner task can open files and send requests with it; it must be
     * set before Continuar runs.
     */
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_logo);
        AppHelper.setStatusBarDefault(this);
        context = this;
        // Called after context is assigned, because both the checks and the task read it.
        Continuar();
    }

    public void Continuar() {
        // The two checks show different messages; only when neither applies is the config fetched.
        if (!AppHelper.isNetworkConnected(context)) {
            ventanaConexion(DialogStrings.noConnectionMessage);
        } else if (AppHelper.isNetworkConnecting(context)) {
            ventanaConexion(DialogStrings.vpnMessage);
        } else {
            // Each run needs a new task instance, since an AsyncTask can execute only once;
            // doInBackground runs off the main thread and onPostExecute runs back on it.
            new LoadConfigTask().execute();
        }
    }

    /**
     * An inner, non-static class, so it reaches context and the activity's methods; it returns
     * ERR, LOGIN or HUB.
     */
    public class LoadConfigTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            try {
                // A null reply, or any exception in this block, returns ERR, so no next screen
                // opens without a config.
                JSONObject config = new ApiClient().requestJson(ApiEndpoints.configUrl(), context);
                if (config == null) return "ERR";
                AppConfig.casAdModes = config.optString("casAdModes");
                // A missing adColonyAppId or inMobiAccountId becomes the string "false"; other
                // missing keys become empty strings through optString.
                AppConfig.adColonyAppId = config.optString("adColonyAppId", "false");
                AppConfig.adColonyZoneId = config.optString("adColonyZoneId");
                AppConfig.inMobiAccountId = config.optString("inMobiAccountId", "false");
                AppConfig.inMobiPlacementId = config.optString("inMobiPlacementId");
                AppConfig.ixtarelEnabled = config.optString("ixtarelEnabled");
                AppConfig.adImage1 = config.optString("adImage1");
                AppConfig.adImage2 = config.optString("adImage2");
                AppConfig.adImage3 = config.optString("adImage3");
                AppConfig.adImage4 = config.optString("adImage4");
                AppConfig.adImage5 = config.optString("adImage5");
                AppConfig.notices = config.optString("notices");
                AppConfig.linkNotices = config.optString("linkNotices");
                AppConfig.privacyPolicyUrl = config.optString("privacyPolicyUrl");
                AppConfig.waitMessage = config.optString("waitMessage");
                AppConfig.setCachedOrigin(config.optString("cachedOrigin"));
                AppConfig.setCachedPath(config.optString("cachedPath"));
                AppConfig.setSessionKey(config.optString("sessionKey"));
                AppConfig.setCachedTokenValue(config.optString("cachedTokenValue"));
                AppConfig.setCachedLabel(config.optString("cachedLabel"));
                // A missing enabledFlag defaults to the string "true".
                AppConfig.setEnabledFlag(config.optString("enabledFlag", "true"));
            } catch (Exception ex) {
                return "ERR";
            }
            // From here on, any failure sends the user to login instead of the error dialog.
            try {
                String email = "";
                // A missing rec.dat throws FileNotFoundException, which the outer catch turns into
                // LOGIN.
                try (FileInputStream in = context.openFileInput("rec.dat")) {
                    // The buffer is sized from available(). An empty file makes read return -1, so
                    // Math.max keeps the length at 0 and email stays empty.
                    byte[] data = new byte[in.available()];
                    email = new String(data, 0, Math.max(0, in.read(data))).trim();
                }
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                // The session is restored only when a stored email exists, a Firebase user is
                // signed in, and the two emails match exactly.
                if (email.equals("") || user == null || !email.equals(user.getEmail())) return "LOGIN";
                ApiClient conexionBaseDeDatos = new ApiClient();
                conexionBaseDeDatos.setEmail(email);
                // This request carries the email set on the client just above.
                JSONObject json = conexionBaseDeDatos.requestJson(ApiEndpoints.userUrl(), context);
                if (json == null) return "LOGIN";
                SettingsState settings = new SettingsState();
                // JSON keys map onto setters with other names: code goes into host, which
                // ReferalActivity shows as the user's own code, and email goes into token. A
                // missing key or a non-numeric value, such as a userId of "12a", throws and leads
                // to LOGIN.
                settings.setHost(json.getString("code"));
                settings.setTimeout(Integer.parseInt(json.getString("userId")));
                settings.setToken(json.getString("email"));
                settings.setPath(json.getString("lvl"));
                // The level is kept twice: raw through setPath, and encrypted with AesCipher using
                // the string resource constante_2 through setRegion.
                settings.setRegion(AesCipher.encrypt(context, json.getString("lvl"), R.string.constante_2));
                settings.setLocale(json.getString("language"));
                settings.setLanguage(json.getString("country"));
                settings.setPort(Integer.parseInt(json.getString("allPoints")));
                // userStateId feeds both setLevel and setRetries.
                settings.setLevel(Integer.parseInt(json.getString("userStateId")));
                settings.setRetries(Integer.parseInt(json.getString("userStateId")));
                settings.setCount(Integer.parseInt(json.getString("allGivePoints")));
                settings.setDelay(Integer.parseInt(json.getString("referalVar1")));
                settings.setReferalVar2(Integer.parseInt(json.getString("referalVar2")));
                settings.setFlags(Integer.parseInt(json.getString("wait")));
                // The settings reach AppConfig only after every field has parsed, so a partly read
                // record never becomes the active one.
                AppConfig.setSettings(settings);
                // The tag receives the email, because setToken was given the email field.
                AppConfig.setTag(settings.getToken());
                return "HUB";
            } catch (Exception ex) {
                return "LOGIN";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // On ERR this activity stays open behind the dialog, and its retry button runs a fresh
            // check and task.
            if (result.equals("ERR")) {
                ventanaConexion(DialogStrings.unavailableMessage);
                return;
            }
            // Any result other than HUB, that is LOGIN, opens LoginActivity; finish removes this
            // screen from the back stack.
            startActivity(new Intent(LogoActivity.this, result.equals("HUB") ? VideoActivity.class : LoginActivity.class));
            finish();
        }
    }

    /**
     * The dialog cannot be dismissed, so the user must pick retry, which reruns Continuar, or
     * exit, which finishes the activity.
     */
    public void ventanaConexion(String message) {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(DialogStrings.noConnectionTitle)
                .setMessage(message)
                .setNegativeButton(DialogStrings.retryButton, (dialog, which) -> Continuar())
                .setPositiveButton(DialogStrings.exitButton, (dialog, which) -> finish())
                .setCancelable(false)
                .show();
    }
}
