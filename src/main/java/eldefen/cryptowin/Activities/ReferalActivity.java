/*
 * Fills two text views once, in onCreate, from AppConfig's current settings, so the screen does
 * not refresh afterwards. The user's own code is the host value, which LogoActivity fills from the
 * server's code field.
 */
package eldefen.cryptowin.Activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.config.AppConfig;
import app.util.AppHelper;
import eldefen.cryptowin.R;

/**
 * The user's own referral code, and the user who referred them (fetched by Main2Activity).
 */
public class ReferalActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_referal);
        AppHelper.setStatusBarDefault(this);
        ((TextView) findViewById(R.id.tvMyCode)).setText(AppConfig.getSettings().getHost());
        // A null or empty referrer is shown as a dash.
        String referrer = AppConfig.getSettings().getReferalEmail();
        ((TextView) findViewById(R.id.tvReferalEmail)).setText(referrer == null || referrer.equals("") ? "-" : referrer);
    }
}
