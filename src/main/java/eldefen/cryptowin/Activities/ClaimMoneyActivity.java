/*
 * Runs the withdrawal screen of a points app: the user picks a wallet from a spinner, picks a coin
 * tile, and submits a claim of the whole point balance. When the screen opens, the coin list and
 * the wallet list are fetched from the server in background tasks. A claim goes through a fixed
 * chain of steps: local checks, a network check, CheckClaimTimeTask for the time since the last
 * claim, LoadUserTask to refresh the global settings, SubmitClaimTask, and finally
 * ContinueFinishClaim, which zeroes the local balance. A second chain changes the email tied to a
 * wallet: RequestEmailCodeTask sends a code and VerifyEmailCodeTask confirms it. Every task puts a
 * token, encrypted with a fresh random IV, on its ApiClient before its request, and all tasks
 * share one static loading overlay.
 */
package eldefen.cryptowin.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import eldefen.cryptowin.R;

import app.config.AppConfig;
import app.config.CryptoCoin;
import app.config.SettingsState;
import app.config.StringTriple;
import app.network.ApiClient;
import app.network.ApiEndpoints;
import messages.DialogStrings;
import app.util.AppHelper;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each task's onPreExecute replaces the ApiClient field that its doInBackground then uses. Because
 * AsyncTask runs onPreExecute on the UI thread before doInBackground starts, the token and
 * parameters always land on a fresh client rather than on one left over from an earlier request.
 */
public class ClaimMoneyActivity extends AppCompatActivity  {

    /**
     * Holds this activity itself, set in onCreate, so that anonymous listeners and inner tasks can
     * reach dialogs and resources without qualifying the outer instance.
     */
    Context context;
    Activity activity;

    Button bRequestClaim3;
    Button bChangeEmail;
    RelativeLayout rlPopupChangeEmail;
    EditText etChangeEmail;
    Button bChange;
    Button bCancel;
    TextView tvEmailCode;
    private String newEmail;
    /**
     * Shared by RequestEmailCodeTask and VerifyEmailCodeTask; each of them rebuilds it in
     * onPreExecute with the user id, the new email and the wallet id.
     */
    ApiClient conexionBaseDeDatos = new ApiClient();
    ApiClient conexionBaseDeDatos1 = new ApiClient();
    ApiClient conexionBaseDeDatos2 = new ApiClient();
    ApiClient conexionBaseDeDatos3 = new ApiClient();
    ApiClient conexionBaseDeDatos4 = new ApiClient();
    /**
     * Static, so every task and listener can show or hide the same overlay. Nearly every path that
     * ends a task sets it back to GONE.
     */
    public static RelativeLayout rlLoadingMain3;
    public static RelativeLayout rlRateUs;
    RatingBar ratingBar;
    TextView tvRateChangeDesc;
    TextView tvRateChange;
    TextView tvEmailDesc;

    RelativeLayout rlPopupCode;
    EditText etCode;
    Button bVerifyCode;
    Button bCancelCode;
    private String CodeEnter;

    Spinner SpinnerSelectFaucet;

    /**
     * Filled by LoadWalletsTask. For each entry, first holds the wallet name shown in the spinner,
     * second its withdrawal email and third the server WalletId, such as "Wallet3".
     */
    public ArrayList<StringTriple> MyWallets = new ArrayList<>();


    LinearLayout llParentCoins;

    /**
     * Filled by LoadCoinsTask in server order. GenerateCoinsSub later stores the tile layout and
     * view id on each coin, so a tap can be matched back to its coin.
     */
    ArrayList<CryptoCoin> CryptoCoins = new ArrayList<>();
    /**
     * Decides whether a coin is offered for the selected wallet. The wallet name is turned into
     * its WalletId, and the coin's flag for that id must equal 1. For example, if the selected
     * wallet maps to "Wallet2", only coins with wallet2 == 1 pass. An id outside Wallet1 to
     * Wallet5, or the "" returned for an unknown wallet, gives false.
     */
    public boolean CanShowCoin(CryptoCoin Coin)
    {
        // getWalletIdFromWallet returns "" rather than null when nothing matches, so the switch
        // below always has a string to compare.
        String SelectedWalletStringId = getWalletIdFromWallet(ClaimMoneyActivity.SelectedWallet);
        switch (SelectedWalletStringId)
        {
            case "Wallet1":
                if( Coin.wallet1 == 1)
                {
                    return true;
                }
                break;
            case "Wallet2":
                if( Coin.wallet2 == 1)
                {
                    return true;
                }
                break;
            case "Wallet3":
                if( Coin.wallet3 == 1)
                {
                    return true;
                }
                break;
            case "Wallet4":
                if( Coin.wallet4 == 1)
                {
                    return true;
                }
                break;
            case "Wallet5":
                if( Coin.wallet5 == 1)
                {
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Stays empty until a coin tile is tapped. The claim button refuses to go on while it is
     * empty, and SubmitClaimTask sends it as the selected coin.
     */
    private String SelectedCoinStringShort = "";

    /**
     * Runs after the user confirms the claim dialog and has passed its network checks. The server
     * flag must be "true" and the user level must be 1. The balance is port + (delay - 55), and it
     * must be above zero and at least the threshold read from the cached path. For example, port
     * 100 and delay 80 give 125, which passes a threshold of 100. Only then does it show the
     * overlay and start CheckClaimTimeTask, the first step of the claim chain.
     */
    public void Continue()
    {
        if(AppConfig.getCachedOrigin().equals("true")) {
            // Check que el usuario este permitido
            if(AppConfig.getSettings().getLevel() == 1)
            {
                // The same balance expression appears again below. A value of zero or less stops
                // the claim here with the "0 Points" message.
                if (AppConfig.getSettings().getPort() + ( AppConfig.getSettings().getDelay() - 55) > 0)
                {
                    // Check if points are enough
                    int PointsNecessary = 0;
                    try
                    {
                        // If the cached value is not an integer, the threshold stays 0, and any
                        // positive balance passes the next check.
                        PointsNecessary = Integer.parseInt(AppConfig.getCachedPath());
                    }
                    catch (Exception ignored)
                    {

                    }

                    // The network is checked a second time here, because the connection can drop
                    // between the confirm dialog and this call.
                    if ( AppConfig.getSettings().getPort() + ( AppConfig.getSettings().getDelay() - 55) >= PointsNecessary)
                    {
                        // check if connection
                        if (!AppHelper.isNetworkConnected(context)) {
                            // Code 1 in the dialog marks a failure found on the claim path. The
                            // retry buttons in the dialogs use 2 and 3.
                            ventanaConexion(1);
                        } else if (AppHelper.isNetworkConnecting(context)) {
                            ventanaVPN();
                        } else
                        {
                            // The overlay stays visible through CheckClaimTimeTask, LoadUserTask
                            // and SubmitClaimTask. It is hidden only by whichever step ends the
                            // chain.
                            ClaimMoneyActivity.rlLoadingMain3.setVisibility(View.VISIBLE);
                            new CheckClaimTimeTask().execute();
                        }
                    }
                    else
                    {
                        AppHelper.showMessageDialog(context, "You must have at least "+PointsNecessary+" Points");
                    }
                }
                else
                {
                    AppHelper.showMessageDialog(context, "You Have 0 Points");
                }
            }
            else
            {
                AppHelper.showMessageDialog(context, "Your account has been disabled. Please contact us: support@mail.example");
            }
        }else
        {
            AppHelper.showMessageDialog(context, DialogStrings.unavailableMessage);
        }
    }

    /**
     * Called when SubmitClaimTask reports success. It resets the local balance, so that the
     * expression used elsewhere, port + (delay - CONST_POINTS), becomes 0 + (CONST_POINTS -
     * CONST_POINTS) = 0 without a new server fetch.
     */
    public void ContinueFinishClaim()
    {
        ClaimMoneyActivity.rlLoadingMain3.setVisibility(View.VISIBLE);
        // Reset Points
        AppConfig.getSettings().setPort(0);
        // Integer.parseInt throws if either resource string is not an integer. That exception
        // would escape to onPostExecute, because nothing here catches it.
        AppConfig.getSettings().setDelay(Integer.parseInt(context.getString(R.string.CONST_POINTS)));
        AppConfig.getSettings().setReferalVar2(Integer.parseInt(context.getString(R.string.CONST_DENOMINACION)));

        // para ratear la app
        if (
            AppConfig.getSettings().getRetries() != 0 &&
                    AppConfig.getSettings().getRetries() != 1 &&
                    AppConfig.getSettings().getRetries() != 2 &&
                    AppConfig.getSettings().getRetries() != 5 &&
                    AppConfig.getSettings().getRetries() != 10 &&
                    AppConfig.getSettings().getRetries() != 15 &&
                    AppConfig.getSettings().getRetries() != 20 &&
                    AppConfig.getSettings().getRetries() != 25 &&
                    AppConfig.getSettings().getRetries() != 30
                )
        {
            // The retries value comes from the "userStateId" that LoadUserTask loaded. Only when
            // it is 0, 1, 2, 5, 10, 15, 20, 25 or 30 does the rate-us dialog replace this plain
            // message.
            AppHelper.showMessageDialog(context, "Good! Sent correctly, check your account and email");
        }
        else {
            // ventana de rate a la app
            ventanaPagoEnviado();
        }
        // The dialogs stay on screen after this line, because only the overlay is hidden here.
        ClaimMoneyActivity.rlLoadingMain3.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the coin grid for the selected wallet, two tiles per row, in list order. Hidden
     * coins take no slot. For example, if coins A, B, C, D are listed and only A, C and D are
     * allowed, the rows are [A, C] and [D].
     */
    public void GenerateCoins()
    {
        // Primero limpia los view
        llParentCoins.removeAllViews();

        // Ahora regenera, dos monedas por fila
        LinearLayout llPadre = null;
        // Coins are laid out two per row in list order, counting only the coins that are visible
        // for the wallet.
        for (int i = 0 ; i < CryptoCoins.size(); i++)
        {

            if(CanShowCoin(CryptoCoins.get(i)))
            {
                // A new row starts for the first visible coin, and again after every second tile.
                if (llPadre == null || llPadre.getChildCount() == 2)
                {
                    llPadre = new LinearLayout (context);
                    llPadre.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams paramsPadre = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    paramsPadre.bottomMargin = dpToPx(5);
                    llPadre.setLayoutParams(paramsPadre);
                    llParentCoins.addView(llPadre);
                }
                // Passes the index into CryptoCoins, not the visible position, so the tile is
                // bound to the right coin object.
                GenerateCoinsSub(llPadre, i);
            }
        }
    }
    /**
     * Builds one coin tile inside a weighted container and adds it to the given row. The tile
     * shows the coin image and its short name. Its click listener highlights the tile, records the
     * coin as selected and may show a price estimate.
     */
    public void GenerateCoinsSub(LinearLayout llPadre, int index)
    {
        LinearLayout relativeLayoutContainer = new LinearLayout (context);
        relativeLayoutContainer.setClickable(false);
        relativeLayoutContainer.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams rlMainLayoutS = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        rlMainLayoutS.weight = 1.0f;
        rlMainLayoutS.rightMargin = dpToPx(5);
        relativeLayoutContainer.setLayoutParams(rlMainLayoutS);


        LinearLayout relativeLayout = new LinearLayout (context);
        // The generated id is unique among views. The click listener compares it with the id
        // stored on each coin to find which coin this tile belongs to.
        relativeLayout.setId(View.generateViewId());
        relativeLayoutContainer.setClickable(true);
        relativeLayout.setOrientation(LinearLayout.HORIZONTAL);
        relativeLayout.setPadding(dpToPx(2),dpToPx(2),dpToPx(2),dpToPx(2));
        relativeLayout.setBackgroundResource(R.drawable.border_white_round);
        LinearLayout.LayoutParams rlMainLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        rlMainLayout.weight = 1.0f;
        relativeLayout.setLayoutParams(rlMainLayout);


        // Set a value for this view so we know to what this view is associated to
        CryptoCoins.get(index).layout = relativeLayout;
        // Keeping the layout on the coin lets any tile's click reset the borders of all the other
        // visible tiles.
        CryptoCoins.get(index).viewId = relativeLayout.getId();


        // Only visible coins are touched, because coins hidden for this wallet may still hold
        // layouts from an earlier wallet's grid.
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                for(int i = 0 ; i < CryptoCoins.size(); i++)
                {
                    if(CanShowCoin(CryptoCoins.get(i)))
                    {
                        CryptoCoins.get(i).layout.setBackgroundResource(R.drawable.border_white_round);
                        if (CryptoCoins.get(i).viewId == relativeLayout.getId()) {
                            // The selected coin code is kept in a field, so it survives until
                            // another tile is tapped or the activity ends.
                            SelectedCoinStringShort = CryptoCoins.get(i).cryptoShort;
                            // Dependiendo del puerto: Port*PointsPrice => Satoshi, luego Satoshi * SatoshiPrice

                            if((AppConfig.getSettings().getPort() + ( AppConfig.getSettings().getDelay() - Integer.parseInt(context.getString(R.string.CONST_POINTS)))) >= 2000)
                            {
                                // The estimate needs a balance of 2000 points or more. It is
                                // balance × session-key factor × coin USD price. For example, a
                                // balance of 2500, a factor of "0.002" and a price of "3.0" give
                                // 2500 × 0.002 × 3.0 = 15.0, shown as "15.00000000". Below 2000,
                                // the estimate text is not changed.
                                double precio = (AppConfig.getSettings().getPort() + ( AppConfig.getSettings().getDelay() - Integer.parseInt(context.getString(R.string.CONST_POINTS)))) * Double.parseDouble(AppConfig.getSessionKey());
                                try
                                {
                                    NumberFormat format = NumberFormat.getInstance(Locale.US) ;
                                    // Parsed with US number format, so a price such as "1,234.5"
                                    // reads as 1234.5. If the parse fails, the exception is
                                    // swallowed and the estimate text is left as it was.
                                    Number number = format.parse(CryptoCoins.get(i).priceUsd);
                                    double d = number.doubleValue();
                                    precio = precio * d;

                                    tvRateChange.setText("At This Moment\n" + ( AppConfig.getSettings().getPort() + ( AppConfig.getSettings().getDelay() - Integer.parseInt(context.getString(R.string.CONST_POINTS)))) + " Points = " + String.format("%.8f", precio) + " " + SelectedCoinStringShort);
                                    tvRateChangeDesc.setVisibility(View.VISIBLE);
                                }
                                catch (Exception e){

                                }
                            }

                        }
                    }
                }

                // Runs after the loop has reset every visible tile, so only the tapped tile ends
                // up with the green border.
                relativeLayout.setBackgroundResource(R.drawable.border_green_round);
            }
        });
        ImageView coinImage = new ImageView(context);
        coinImage.setClickable(false);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(dpToPx(40), dpToPx(40), 1.0f);
        imageParams.weight = 1.0f;
        coinImage.setLayoutParams(imageParams);
        // The bitmap was downloaded by LoadCoinsTask. It is null if the download or decode failed,
        // and then the image view shows nothing.
        coinImage.setImageBitmap(CryptoCoins.get(index).image);
        relativeLayout.addView(coinImage);


        TextView textView = new TextView(context);
        textView.setClickable(false);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT , ViewGroup.LayoutParams.WRAP_CONTENT, 2.0f);
        imageParams.weight = 2.0f;
        textParams.gravity = Gravity.CENTER;
        textView.setText(CryptoCoins.get(index).cryptoShort);
        textView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        textView.setTextColor(Color.parseColor("#000000"));
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        relativeLayout.addView(textView);
        textView.setLayoutParams(textParams);



        relativeLayoutContainer.addView(relativeLayout);

        // The container, not the tile itself, becomes the child of the row. That is why the row's
        // child count of 2 in GenerateCoins counts tiles.
        llPadre.addView(relativeLayoutContainer);
    }

    /**
     * Converts density-independent pixels with the display density and rounds to the nearest
     * pixel. For example, 5 dp at density 2.0 is 10 px, and at density 2.625 it is 13.125, rounded
     * to 13.
     */
    public int dpToPx(final int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Tracks the current connection dialog, so that ventanaConexion can cancel it before showing a
     * new one and the dialogs do not stack.
     */
    AlertDialog alertaInternet;


    ApiClient conexionBaseDeDatos5 = new ApiClient();

    /**
     * Scans every wallet without stopping. If two wallets share a name, the last match wins. An
     * unknown name gives "".
     */
    public String getEmailFromWallet(String wallet)
    {
        String result = "";
        for(int i = 0 ; i < MyWallets.size(); i++)
        {
            if(MyWallets.get(i).first.equals(wallet))
            {
                result = MyWallets.get(i).second;
            }
        }
        return result;
    }

    /**
     * Works like getEmailFromWallet but returns the WalletId, which the server and CanShowCoin
     * use, instead of the display name.
     */
    public String getWalletIdFromWallet(String wallet)
    {
        String result = "";
        for(int i = 0 ; i < MyWallets.size(); i++)
        {
            if(MyWallets.get(i).first.equals(wallet))
            {
                result = MyWallets.get(i).third;
            }
        }
        return result;
    }


    /**
     * Second step of the email change: it sends the code the user typed. On success, the new email
     * is written into the matching wallet entry, the static selection, the text fields and the
     * global settings.
     */
    public class VerifyEmailCodeTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {

            // Get New Token, encrypted with a random IV
            try {

                    // Token step, repeated in every task: fetch a token, pad it to the cipher
                    // block, encrypt it with the CONST_SECRET key bytes and a fresh random IV, and
                    // send hex(IV) followed by hex(ciphertext). Any failure is swallowed, and the
                    // request below is still sent without the token.
                    ApiClient tokenManager = new ApiClient();
                    String devolverNewToken = tokenManager.requestString(ApiEndpoints.tokenUrl(),context);
                    String generatedString = context.getString(R.string.CONST_SECRET);

                    // The resource strings supply the key algorithm name for SecretKeySpec and the
                    // transformation for Cipher.getInstance.
                    SecretKeySpec keySpec = new SecretKeySpec(generatedString.getBytes(), context.getString(R.string.CONST_ENCRYPTION_PARAM0));
                    Cipher cipher = Cipher.getInstance(context.getString(R.string.CONST_ENCRYPTION_PARAM1));
                    // The IV is as long as one cipher block and is filled by SecureRandom. A
                    // repeated token therefore encrypts to different ciphertext each time.
                    byte[] iv = new byte[cipher.getBlockSize()];
                    SecureRandom randomSecureRandom = new SecureRandom();
                    randomSecureRandom.nextBytes(iv);
                    IvParameterSpec ivParams = new IvParameterSpec(iv);
                    cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivParams);
                    // Padding with AppHelper.padToBlock happens before encryption, so the
                    // plaintext length fits the block size.
                    String valordeid = AppHelper.padToBlock(devolverNewToken);
                    byte[] encrypted = cipher.doFinal(valordeid.getBytes());
                    // The IV goes first, in plain hex, so the receiver can split it off before
                    // decrypting the rest.
                    String encryptedstcarg = AppHelper.bytesToHex(ivParams.getIV()) + AppHelper.bytesToHex(encrypted);
                    conexionBaseDeDatos.setAdvertisingId(encryptedstcarg);

            } catch (Exception exx) {
            }


            // A network or parse failure turns into "ERR". That lands in the generic error-code
            // branch of onPostExecute.
            try {

                String devolverDatos = conexionBaseDeDatos.requestString(ApiEndpoints.verifyEmailCodeUrl(), context);
                return devolverDatos;
            } catch (Exception exx) {
                Log.e("ClaimLog", "ERROR32: " + exx.getMessage());
                return "ERR";
            }


        }

        @Override
        protected void onPostExecute(final String result) {

            Log.e("ClaimLog", "Result32: " + result);
            // Only the exact reply "OK" applies the change, and both popups are closed before the
            // UI is updated.
            if (result.equals("OK")) {
                rlPopupCode.setVisibility(View.GONE);
                rlPopupChangeEmail.setVisibility(View.GONE);
                // Cambia el mail en la Lista global
                for(int i = 0 ; i < MyWallets.size(); i++)
                {

                    // Every entry whose name matches the selected wallet is updated, so duplicate
                    // names all get the new email.
                    if(MyWallets.get(i).first.equals(ClaimMoneyActivity.SelectedWallet))
                    {
                        MyWallets.get(i).second = newEmail;
                        ClaimMoneyActivity.SelectedWalletEmail = newEmail;
                    }
                }

                etChangeEmail.setText(newEmail);
                tvEmailDesc.setText(ClaimMoneyActivity.SelectedWallet +  " Associated With:\n" + ClaimMoneyActivity.SelectedWalletEmail);

                // The global settings also change, so other screens reading the withdrawal email
                // see the new value.
                AppConfig.getSettings().setWithdrawalEmail(newEmail);
                newEmail = "";
                AppHelper.showMessageDialog(context, "Withdrawal Email modified successfully :D");
                etCode.setText("");
            } else if (result.equals("DIFF")) {
                AppHelper.showMessageDialog(context, "The entered code is not correct. Please check your inbox and spam.");
            } else {
                AppHelper.showErrorCodeDialog(context, 32);
            }
            ClaimMoneyActivity.rlLoadingMain3.setVisibility(View.GONE);

        }

        /**
         * Shows the overlay, which the bVerifyCode listener had hidden just before starting this
         * task.
         */
        @Override
        protected void onPreExecute() {
            ClaimMoneyActivity.rlLoadingMain3.setVisibility(View.VISIBLE);
            // Replaces the shared client, so that nothing set by RequestEmailCodeTask, such as an
            // old token, carries over into this request.
            conexionBaseDeDatos = new ApiClient();
            conexionBaseDeDatos.setUserId(AppConfig.getSettings().getTimeout() + "");
            conexionBaseDeDatos.setWithdrawalEmail(newEmail);
            conexionBaseDeDatos.setCode(CodeEnter);
            conexionBaseDeDatos.setWallet(getWalletIdFromWallet(ClaimMoneyActivity.SelectedWallet));

        }
    }


    /**
     * First step of the email change: it asks the server to send a code to newEmail for the
     * selected wallet. On "OK" the code popup opens, and VerifyEmailCodeTask picks up from there.
     */
    public class RequestEmailCodeTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {

            // Get New Token, encrypted with a random IV
            try {

                    ApiClient tokenManager = new ApiClient();


                    String devolverNewToken = tokenManager.requestString(ApiEndpoints.tokenUrl(),context);
                    String generatedString = context.getString(R.string.CONST_SECRET);

                    SecretKeySpec keySpec = new SecretKeySpec(generatedString.getBytes(), context.getString(R.string.CONST_ENCRYPTION_PARAM0));
                    Cipher cipher = Cipher.getInstance(context.getString(R.string.CONST_ENCRYPTION_PARAM1));
                    byte[] iv = new byte[cipher.getBlockSize()];
                    SecureRandom randomSecureRandom = new SecureRandom();
                    randomSecureRandom.nextBytes(iv);
                    IvParameterSpec ivParams = new IvParameterSpec(iv);
                    cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivParams);
                    String valordeid = AppHelper.padToBlock(devolverNewToken);
                    byte[] encrypted = cipher.doFinal(valordeid.getBytes());
                    String encryptedstcarg = AppHelper.bytesToHex(ivParams.getIV()) + AppHelper.bytesToHex(encrypted);
                    conexionBaseDeDatos.setAdvertisingId(encryptedstcarg);


            } catch (Exception exx) {
            }


            try {

                // Uses the client prepared in onPreExecute, which already holds the user id, the
                // new email and the wallet id, plus the token set just above if that step
                // succeeded.
                String devolverDatos = conexionBaseDeDatos.requestString(ApiEndpoints.requestEmailCodeUrl(), context);

                return devolverDatos;
            } catch (Exception exx) {
                Log.e("ClaimLog", "ERROR32: " + exx.getMessage());
                return "ERR";
            }


        }

        @Override
        protected void onPostExecute(final String result) {
            Log.e("ClaimLog", "Result32: " + result);
            // The exact "OK" and "ALREADY" checks come before the contains checks, so a reply that
            // merely includes "TIME" or "MESSAGE" cannot hide them.
            if (result.equals("OK")) {
                rlPopupCode.setVisibility(View.VISIBLE);
            }
            else if (result.equals("ALREADY")) {
                // The server found the email already in use, so the code popup does not open.
                AppHelper.showMessageDialog(context, "This email is already taken.");
            }
            else if (result.contains("TIME")) {
                // Shows the second dash-separated part. For example, "TIME-Try later" shows "Try
                // later". A "TIME" reply with no dash would throw here.
                String spliteado = result.split("-")[1];
                AppHelper.showMessageDialog(context, spliteado);
            }
            else if (result.contains("MESSAGE")) {
                String spliteado = result.split("-")[1];
                if(result.split("-").length >= 3)
                {
                    String linkUrl = result.split("-")[2];
                    AppHelper.showLinkDialog(activity,context, spliteado, linkUrl, linkUrl);
                }
                else{
                    AppHelper.showMessageDialog(context, spliteado);
                }
            }
            else {
                AppHelper.showErrorCodeDialog(context, 32);
            }
            ClaimMoneyActivity.rlLoadingMain3.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            ClaimMoneyActivity.rlLoadingMain3.setVisibility(View.VISIBLE);

            conexionBaseDeDatos = new ApiClient();
            conexionBaseDeDatos.setUserId(AppConfig.getSettings().getTimeout() + "");
            conexionBaseDeDatos.setWithdrawalEmail(newEmail);
            conexionBaseDeDatos.setWallet(getWalletIdFromWallet(ClaimMoneyActivity.SelectedWallet));
        }
    }




    /**
     * Fetches the coin list, and each coin's image, before anything is shown. The coins are only
     * stored here; GenerateCoins draws them when a wallet is picked. It is queued before
     * LoadWalletsTask, and AsyncTask.execute runs tasks one after another by default, so the coins
     * are usually ready by the time the spinner fills.
     */
    public class LoadCoinsTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {

            // Get New Token, encrypted with a random IV
            try {

                ApiClient tokenManager = new ApiClient();
                String devolverNewToken = tokenManager.requestString(ApiEndpoints.tokenUrl(),context);
                String generatedString = context.getString(R.string.CONST_SECRET);

                SecretKeySpec keySpec = new SecretKeySpec(generatedString.getBytes(), context.getString(R.string.CONST_ENCRYPTION_PARAM0));
                Cipher cipher = Cipher.getInstance(context.getString(R.string.CONST_ENCRYPTION_PARAM1));
                byte[] iv = new byte[cipher.getBlockSize()];
                SecureRandom randomSecureRandom = new SecureRandom();
                randomSecureRandom.nextBytes(iv);
                IvParameterSpec ivParams = new IvParameterSpec(iv);
                cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivParams);
                String valordeid = AppHelper.padToBlock(devolverNewToken);
                byte[] encrypted = cipher.doFinal(valordeid.getBytes());
                String encryptedstcarg = AppHelper.bytesToHex(ivParams.getIV()) + AppHelper.bytesToHex(encrypted);
                conexionBaseDeDatos5.setAdvertisingId(encryptedstcarg);

            } catch (Exception exx) {
            }




            try {

                // Uses its own client, conexionBaseDeDatos5, so it cannot collide with the wallet
                // and claim tasks that share conexionBaseDeDatos4.
                org.json.JSONObject devolverDatos = conexionBaseDeDatos5.requestJson(ApiEndpoints.coinsUrl(), context);

                try {
                    // A reply with an "Err" field returns "ERR1: " plus its text. If the field is
                    // missing, or the reply is null, getString throws, and the catch handles the
                    // normal reply.
                    return "ERR1: " + devolverDatos.getString("Err");
                } catch (Exception ex) {
                    // Sin campo de error: leo el listado de monedas
                    if (devolverDatos != null && !devolverDatos.toString().equals("")){
                        // Without an "array" field this throws to the outer catch, which returns
                        // "ERR".
                        JSONArray array = devolverDatos.getJSONArray("array");
                        for (int i = 0; i < array.length(); i++) {
                            try {
                                final CryptoCoin tmp = new CryptoCoin();

                                tmp.imageUrl = array.getJSONObject(i).getString("ImageUrl");
                                String CryptoName = array.getJSONObject(i).getString("CryptoName");
                                tmp.cryptoShort = array.getJSONObject(i).getString("CryptoShort");
                                tmp.priceUsd = array.getJSONObject(i).getString("PriceUSD");
                                // The five flags are what CanShowCoin reads for wallet ids Wallet1
                                // to Wallet5.
                                tmp.wallet1 = array.getJSONObject(i).getInt("Wallet1");
                                tmp.wallet2 = array.getJSONObject(i).getInt("Wallet2");
                                tmp.wallet3 = array.getJSONObject(i).getInt("Wallet3");
                                tmp.wallet4 = array.getJSONObject(i).getInt("Wallet4");
                                tmp.wallet5 = array.getJSONObject(i).getInt("Wallet5");

                                // Descargo las imagenes ANTES DE MOSTRAR
                                tmp.image = BitmapFactory.decodeStream(new ApiClient().requestStream(tmp.imageUrl, context));

                                // A coin is added only after all its fields parse and its image
                                // request returns. An entry that throws is skipped, and the loop
                                // goes on.
                                CryptoCoins.add(tmp);
                            } catch (Exception ex2) {

                            }
                        }
                        // "OK" can mean zero coins were added, for example when the array is empty
                        // or every entry failed.
                        return "OK";
                    }
                    return "VACIO";
                }
            } catch (Exception exx) {
                return "ERR";
            }
        }



        @Override
        protected void onPostExecute(String resultadoEnviado) {
            // The loading overlay is hidden on every outcome, including "OK" and "VACIO", which
            // show no dialog.
            if (resultadoEnviado.contains("ERR1"))
            {
                AppHelper.showMessageDialog(context, resultadoEnviado);
                ClaimMoneyActivity.rlLoadingMain3.setVisibility(View.GONE);
            }
            else if (resultadoEnviado.equals("ERR")) {
                AppHelper.showErrorCodeDialog(context, 1);
                ClaimMoneyActivity.rlLoadingMain3.setVisibility(View.GONE);
            }
            ClaimMoneyActivity.rlLoadingMain3.setVisibility(View.GONE);


        }

        @Override
        protected void onPreExecute() {
            // A fresh client with no user id. The only parameter this request carries is the token
            // set in doInBackground.
            conexionBaseDeDatos5 = new ApiClient();
        }
    }



    /**
     * Both fields are static, so the selection persists across instances of this activity within
     * the process. An empty string means no wallet is chosen.
     */
    private static String SelectedWalletEmail= "";
    private static String SelectedWallet = "";
    /**
     * Loads the user's wallets into MyWallets and fills the spinner. Its onPostExecute ends the
     * loading started at the end of onCreate.
     */
    public class LoadWalletsTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {

            // Get Token, encrypted with a random IV
            try {

                ApiClient tokenManager = new ApiClient();
                    String devolverNewToken = tokenManager.requestString(ApiEndpoints.tokenUrl(),context);
                        String generatedString = context.getString(R.string.CONST_SECRET);

                        SecretKeySpec keySpec = new SecretKeySpec(generatedString.getBytes(), context.getString(R.string.CONST_ENCRYPTION_PARAM0));
                        Cipher cipher = Cipher.getInstance(context.getString(R.string.CONST_ENCRYPTION_PARAM1));
                        byte[] iv = new byte[cipher.getBlockSize()];
                        SecureRandom randomSecureRandom = new SecureRandom();
                        randomSecureRandom.nextBytes(iv);
                        IvParameterSpec ivParams = new IvParameterSpec(iv);
                        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivParams);
                        String valordeid = AppHelper.padToBlock(devolverNewToken);
                        byte[] encrypted = cipher.doFinal(valordeid.getBytes());
                        String encryptedstcarg = AppHelper.bytesToHex(ivParams.getIV()) + AppHelper.bytesToHex(encrypted);
                        conexionBaseDeDatos4.setAdvertisingId(encryptedstcarg);

            } catch (Exception exx) {
            }



            try {
                // Shares the conexionBaseDeDatos4 field with CheckClaimTimeTask, so each task
                // rebuilds it in onPreExecute before using it.
                JSONObject devolverDatos = conexionBaseDeDatos4.requestJson(ApiEndpoints.walletsUrl(), context);

                try {
                    // The same rule as in LoadCoinsTask applies: an "Err" field means a server
                    // error, and any failure to read it means a normal reply.
                    return "ERR1: " + devolverDatos.getString("Err");
                } catch (Exception ex) {
                    // Sin campo de error: leo el listado de wallets
                    if (devolverDatos != null && !devolverDatos.toString().equals("")){
                        JSONArray array = devolverDatos.getJSONArray("array");
                        for (int i = 0; i < array.length(); i++) {
                            try {
                                final StringTriple tmp = new StringTriple();
                                tmp.second = array.getJSONObject(i).getString("WalletEmail");
                                tmp.first = array.getJSONObject(i).getString("Name");
                                tmp.third = array.getJSONObject(i).getString("WalletId");
                                // These two values are not stored. Still, if either field is
                                // missing or not an int, getInt throws and that wallet is skipped.
                                String NeedEmail = array.getJSONObject(i).getInt("NeedEmail")+"";
                                String NeedAddress = array.getJSONObject(i).getInt("NeedAddress")+"";
                                MyWallets.add(tmp);
                            } catch (Exception ex2) {

                            }
                        }
                        // An empty array still returns "OK", and the spinner then holds only
                        // "SELECT".
                        return "OK";
                    }
                    return "VACIO";
                }
            } catch (Exception exx) {
                return "ERR";
            }
        }



        @Override
        protected void onPostExecute(String resultadoEnviado) {

            if (resultadoEnviado.contains("ERR1"))
            {
                AppHelper.showMessageDialog(context, resultadoEnviado);
                ClaimMoneyActivity.rlLoadingMain3.setVisibility(View.GONE);
            }
            else if (resultadoEnviado.equals("ERR")) {
                AppHelper.showErrorCodeDialog(context, 1);
                ClaimMoneyActivity.rlLoadingMain3.setVisibility(View.GONE);
            }
            else {
                // poner en el spinner
                List<String> list = new ArrayList<String>();
                // "SELECT" is the first item, so the spinner starts with no wallet chosen. The
                // spinner listener treats this item as clearing the selection.
                list.add("SELECT");
                for(int i = 0 ; i < MyWallets.size(); i++)
                {
                    list.add(MyWallets.get(i).first);
                }

                // Creating adapter for spinner
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, list);

                // attaching data adapter to spinner
                SpinnerSelectFaucet.setAdapter(dataAdapter);
            }
            // Also runs after the error branches, so the overlay is always hidden at the end.
            ClaimMoneyActivity.rlLoadingMain3.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            // The user id comes from the settings' timeout value, which LoadUserTask fills from
            // "userId".
            conexionBaseDeDatos4 = new ApiClient();
            conexionBaseDeDatos4.setUserId(AppConfig.getSettings().getTimeout() + "");
        }
    }



    /* Submit Claim */
    public class SubmitClaimTask extends AsyncTask<Void, Void, String> {

        /**
         * Last server step of a claim: it posts the user, the email token, the wallet name, the
         * selected coin and the next withdrawal number. Its result string decides whether
         * ContinueFinishClaim runs.
         */
        @Override
        protected String doInBackground(Void... params) {

            // Genero y guardo la nueva key

            try {

                ApiClient tokenManager = new ApiClient();
                String devolverNewToken = tokenManager.requestString(ApiEndpoints.tokenUrl(),context);
                String generatedString = context.getString(R.string.CONST_SECRET);

                SecretKeySpec keySpec = new SecretKeySpec(generatedString.getBytes(), context.getString(R.string.CONST_ENCRYPTION_PARAM0));
                Cipher cipher = Cipher.getInstance(context.getString(R.string.CONST_ENCRYPTION_PARAM1));
                byte[] iv = new byte[cipher.getBlockSize()];
                SecureRandom randomSecureRandom = new SecureRandom();
                randomSecureRandom.nextBytes(iv);
                IvParameterSpec ivParams = new IvParameterSpec(iv);
                cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivParams);
                String valordeid = AppHelper.padToBlock(devolverNewToken);
                byte[] encrypted = cipher.doFinal(valordeid.getBytes());
                String encryptedstcarg = AppHelper.bytesToHex(ivParams.getIV()) + AppHelper.bytesToHex(encrypted);
                conexionBaseDeDatos1.setAdvertisingId(encryptedstcarg);

            } catch (Exception exx) {
            }




            String claimResult = "";
            try {
                // An exception here becomes "ERR" plus the exception text. onPostExecute shows it,
                // because it contains "ERR".
                claimResult = conexionBaseDeDatos1.requestString(ApiEndpoints.claimUrl(), context);
            } catch (Exception exx) {
                return "ERR"+exx;
            }
            try {

                // A reply containing "Err" is prefixed with "ERR: ". The first branch of
                // onPostExecute then shows it as-is.
                if  (claimResult.contains("Err"))
                {
                    return "ERR: "+claimResult;
                }
            } catch (Exception exx) {
            }
            return claimResult;

        }

        @Override
        protected void onPostExecute(String resultadoEnviado) {
            // Checked first, so any error text wins over the "OK" and "MSJ" cases.
            if (resultadoEnviado.contains("ERR")) {
                AppHelper.showMessageDialog(context, resultadoEnviado);
                ClaimMoneyActivity.rlLoadingMain3.setVisibility(View.GONE);
            } else if (resultadoEnviado.trim().toUpperCase().equals("OK")) {
                // Any casing of "OK" with spaces around it counts as success. For example, " ok "
                // passes.
                ContinueFinishClaim();

            }
            else if (resultadoEnviado.trim().contains("MSJ"))
            {
                // A "MSJ SM:" reply counts as a completed claim, so the balance is reset and then
                // the server message is shown as well. Any other "MSJ" reply only shows the
                // message.
                if (resultadoEnviado.trim().contains("MSJ SM:"))
                {
                    ContinueFinishClaim();

                }
                // This dialog is opened after ContinueFinishClaim's own dialog, so on "MSJ SM:"
                // two dialogs are created.
                AppHelper.showMessageDialog(context, resultadoEnviado.trim());
                ClaimMoneyActivity.rlLoadingMain3.setVisibility(View.GONE);
            }
            else{
                AppHelper.showMessageDialog(context, "An error has occurred, try again. ERROR: "+resultadoEnviado);
                ClaimMoneyActivity.rlLoadingMain3.setVisibility(View.GONE);
            }

        }

        @Override
        protected void onPreExecute() {
            // The wallet sent is the display name in SelectedWallet, not the WalletId that the
            // email tasks send.
            conexionBaseDeDatos1 = new ApiClient();
            conexionBaseDeDatos1.setUserId(AppConfig.getSettings().getTimeout() + "");
            conexionBaseDeDatos1.setEmail(AppConfig.getSettings().getToken());
            conexionBaseDeDatos1.setWallet(SelectedWallet);
            conexionBaseDeDatos1.setSelectedCoin(SelectedCoinStringShort);
            // The withdrawal number is the stored retries value plus one. For example, retries 4
            // sends "5".
            conexionBaseDeDatos1.setWithdrawalNumber((AppConfig.getSettings().getRetries()+1)+"");
        }
    }

    /* Get User */
    public class LoadUserTask extends AsyncTask<Void, Void, String> {

        /**
         * Refreshes the user record right before submitting. It rebuilds a whole SettingsState
         * from the reply and installs it as the global settings, so the claim uses current points.
         */
        @Override
        protected String doInBackground(Void... params) {

            try {
                // The request carries only the email token taken from the current settings.
                org.json.JSONObject devolverDatos1 = conexionBaseDeDatos3.requestJson(ApiEndpoints.userUrl(), context);

                // ver si la funcion no devolvio null
                if (devolverDatos1 != null && !devolverDatos1.toString().equals(""))
                {
                    // Every field must be present and every numeric one must parse. One bad field
                    // throws, the old settings stay in place, and the result is "ERR".
                    SettingsState tmpSettings = new SettingsState();
                    tmpSettings.setHost(devolverDatos1.getString("code"));
                    tmpSettings.setTimeout(Integer.parseInt(devolverDatos1.getString("userId")));
                    tmpSettings.setToken(devolverDatos1.getString("email"));
                    tmpSettings.setPath(devolverDatos1.getString("lvl"));
                    // The level is stored twice: once as plain text in path, and once encrypted
                    // with the CONST_SECRET resource in region.
                    tmpSettings.setRegion(app.config.AesCipher.encrypt(context, devolverDatos1.getString("lvl"), R.string.CONST_SECRET));
                    tmpSettings.setWithdrawalEmail(devolverDatos1.getString("withdrawalEmail"));
                    tmpSettings.setLocale(devolverDatos1.getString("language"));
                    tmpSettings.setLanguage(devolverDatos1.getString("country"));
                    // Port takes "allPoints" and delay takes "referalVar1". These are the two
                    // numbers in the balance expression used across this activity.
                    tmpSettings.setPort(Integer.parseInt(devolverDatos1.getString("allPoints")));
                    tmpSettings.setRetries(Integer.parseInt(devolverDatos1.getString("userStateId")));
                    tmpSettings.setLevel(Integer.parseInt(devolverDatos1.getString("userStateId")));
                    tmpSettings.setCount(Integer.parseInt(devolverDatos1.getString("allGivePoints")));
                    tmpSettings.setDelay(Integer.parseInt(devolverDatos1.getString("referalVar1")));
                    tmpSettings.setReferalVar2(Integer.parseInt(devolverDatos1.getString("referalVar2")));
                    tmpSettings.setFlags(Integer.parseInt(devolverDatos1.getString("wait")));

                    // Replaces the global settings object rather than editing it. Code holding the
                    // old reference keeps the old values.
                    AppConfig.setSettings(tmpSettings);

                    return "EXISTE";
                }
                return "NOEXISTE";


            } catch (Exception ex2) {
                return "ERR";
            }
        }

        @Override
        protected void onPostExecute(String resultadoEnviado) {
            // Error code 4 means the request or its parsing failed. Code 5 means an empty reply.
            if (resultadoEnviado.equals("ERR")) {
                AppHelper.showErrorCodeDialog(context, 4);
                ClaimMoneyActivity.rlLoadingMain3.setVisibility(View.GONE);
            }
            else if (resultadoEnviado.equals("NOEXISTE")) {
                AppHelper.showErrorCodeDialog(context, 5);
                ClaimMoneyActivity.rlLoadingMain3.setVisibility(View.GONE);
            }
            else if (resultadoEnviado.equals("EXISTE")) {
                // Only "EXISTE" moves on to the claim. The overlay stays visible, and
                // SubmitClaimTask's result hides it.
                new SubmitClaimTask().execute();
            }
        }

        @Override
        protected void onPreExecute() {
            // A fresh client carrying only the email token.
            conexionBaseDeDatos3 = new ApiClient();
            conexionBaseDeDatos3.setEmail(AppConfig.getSettings().getToken());
        }
    }



    /**
     * Asks the server when the last claim happened and compares the elapsed hours with the
     * required interval. The claim chain continues only if enough time has passed or no previous
     * claim exists.
     */
    public class CheckClaimTimeTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {

            // Get New Token, encrypted with a random IV
            try {

                ApiClient tokenManager = new ApiClient();
                String devolverNewToken = tokenManager.requestString(ApiEndpoints.tokenUrl(),context);
                String generatedString = context.getString(R.string.CONST_SECRET);

                SecretKeySpec keySpec = new SecretKeySpec(generatedString.getBytes(), context.getString(R.string.CONST_ENCRYPTION_PARAM0));
                Cipher cipher = Cipher.getInstance(context.getString(R.string.CONST_ENCRYPTION_PARAM1));
                byte[] iv = new byte[cipher.getBlockSize()];
                SecureRandom randomSecureRandom = new SecureRandom();
                randomSecureRandom.nextBytes(iv);
                IvParameterSpec ivParams = new IvParameterSpec(iv);
                cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivParams);
                String valordeid = AppHelper.padToBlock(devolverNewToken);
                byte[] encrypted = cipher.doFinal(valordeid.getBytes());
                String encryptedstcarg = AppHelper.bytesToHex(ivParams.getIV()) + AppHelper.bytesToHex(encrypted);
                conexionBaseDeDatos4.setAdvertisingId(encryptedstcarg);

            } catch (Exception exx) {
            }
            try {
                // The reply carries both timestamps, the last claim and the current time. The
                // difference is therefore computed from server values, not from the device clock.
                JSONObject devolverDatos = conexionBaseDeDatos4.requestJson(ApiEndpoints.lastClaimUrl(), context);

                try {
                    // As in the other loaders, an "Err" field means a server error, and a missing
                    // one falls through to the date handling.
                    return "ERR1: " + devolverDatos.getString("Err");
                } catch (Exception ex) {
                    if (devolverDatos != null && !devolverDatos.toString().equals("")) {
                        // If either date field is missing, getString throws to the outer catch,
                        // and the result is "ERR".
                        String DateString = devolverDatos.getString("fecha");
                        String ActualDate = devolverDatos.getString("fechaActual");
                        // restarFechaActualGuardada returns 0 when a date fails to parse, and that
                        // reads as no time elapsed.
                        int milis = restarFechaActualGuardada(ActualDate, DateString);
                        Log.e("ClaimLog", "milis: " + milis);
                        return milis + "";
                    }
                    return "VACIO";
                }
            } catch (Exception exx) {
                return "ERR";
            }

        }

        @Override
        protected void onPostExecute(String resultadoEnviado) {

            // An "Err" reply is shown as-is. A failed request gives error code 1.
            if (resultadoEnviado.contains("ERR1"))
            {
                AppHelper.showMessageDialog(context, resultadoEnviado);
                ClaimMoneyActivity.rlLoadingMain3.setVisibility(View.GONE);
            }
            else if (resultadoEnviado.equals("ERR")) {
                AppHelper.showErrorCodeDialog(context, 1);
                ClaimMoneyActivity.rlLoadingMain3.setVisibility(View.GONE);
            }
            else {
                // "VACIO" means the reply was empty. It is treated as no previous claim, so the
                // chain continues.
                if (resultadoEnviado.equals("VACIO"))
                {
                    // Resets the claim state before loading the user, on both paths that allow the
                    // claim.
                    AppConfig.setClaimState("0");
                    new LoadUserTask().execute();
                }
                else {


                    try {
                        // Hours passed

                        int actualTime = Integer.parseInt(resultadoEnviado)/(1000*60*60);
                        // The interval is a number of hours. If it does not parse, the catch shows
                        // error code 2 and the claim stops.
                        int claimTime = Integer.parseInt(AppConfig.getCachedTokenValue());

                        // Controlo las horas pasadas
                        if (actualTime >= claimTime)
                        {
                            // For example, 180,000,000 ms is 180,000,000 / 3,600,000 = 50 hours.
                            // With a required interval of 48 hours, the claim goes ahead.
                            AppConfig.setClaimState("0");
                            new LoadUserTask().execute();
                        }
                        else {
                            // ventana que te avise que no podes retirar por spam, le pones el intervalo para el proximo retiro

                            int HorasRestantesParaClaim = claimTime - actualTime;
                            // For example, with a required interval of 72 hours and 50 hours
                            // elapsed, 22 hours remain. That is 0 whole days, so the hours-only
                            // message below shows "22 hours".
                            int DiasRestantesParaClaim = (int) (HorasRestantesParaClaim/24);
                            float DiasRestantesParaClaimReal = HorasRestantesParaClaim/24f;

                            // The fractional day turns back into hours. For example, 30 hours
                            // remaining gives 1 day and 1.25 − 1 = 0.25 × 24 = 6 hours.
                            int HorasRestantesParaClaimDecimal = (int) ((DiasRestantesParaClaimReal - DiasRestantesParaClaim)*24f);
                            // The interval is shown in whole days, as hours / 24. For example, 72
                            // hours reads as "every 3 days".
                            if (DiasRestantesParaClaim >= 1) { // Solo si son mas de 1 dia
                                AppHelper.showMessageDialog(context, "To prevent SPAM. You can only request withdrawals every " + (claimTime / 24) + " days. ( " + (DiasRestantesParaClaim) + " days and " + HorasRestantesParaClaimDecimal + " hours to Claim)");
                            }else{
                                AppHelper.showMessageDialog(context, "To prevent SPAM. You can only request withdrawals every " + (claimTime / 24) + " days. ( " + (HorasRestantesParaClaim) + " hours to Claim)");
                            }
                            ClaimMoneyActivity.rlLoadingMain3.setVisibility(View.GONE);
                        }
                    } catch (Exception ex) {
                        AppHelper.showErrorCodeDialog(context, 2);
                        ClaimMoneyActivity.rlLoadingMain3.setVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // Both tasks use the same conexionBaseDeDatos4 field, so this replaces whatever
            // LoadWalletsTask left there.
            conexionBaseDeDatos4 = new ApiClient();
            conexionBaseDeDatos4.setEmail(AppConfig.getSettings().getToken());

            try {
                // Reads the Wi-Fi MAC address for the request. Any failure, such as the Wi-Fi
                // service being unavailable, is ignored, and then no MAC is set.
                WifiManager wifiMan = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInf = wifiMan.getConnectionInfo();
                String mac = wifiInf.getMacAddress();
                // When the framework returns this fixed placeholder instead of the real address,
                // AppHelper.getMacAddress supplies the value.
                if (mac.contains("02:00:00:00:00:00")) {
                    mac = AppHelper.getMacAddress();
                }
                conexionBaseDeDatos4.setMac(mac);
            } catch (Exception ex) {

            }
        }
    }

    /**
     * An interstitial ad is requested before the normal back handling closes the screen.
     */
    @Override
    public void onBackPressed()
    {
        AppHelper.showInterstitialAd(context, activity, false);


        super.onBackPressed();


    }

    /**
     * Sets up the screen and starts both loaders. The coin load starts before the views are looked
     * up. This works because AsyncTask delivers onPostExecute on the UI thread only after onCreate
     * has returned, and by then rlLoadingMain3 is bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is forced, and the screen is kept on, so a long claim or email flow is not
        // interrupted by the display sleeping.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // EN CASO QUE EL USUARIO SE DURMA EL TELEFONO
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        context = this;
        activity = this;

        AppHelper.setStatusBarDefault(this);

        AppHelper.showInterstitialAd(context, activity, false);

        setContentView(R.layout.activity_claimmoney);

        // The coins are only stored; the grid is drawn when a wallet is picked in the spinner.
        new LoadCoinsTask().execute();


        rlLoadingMain3 = (RelativeLayout) findViewById(R.id.rlLoadingMain3);
        rlRateUs = (RelativeLayout) findViewById(R.id.rlRateUs);


        ratingBar = (RatingBar) findViewById(R.id.ratingBar);

        llParentCoins = (LinearLayout) findViewById(R.id.llParentCoins);

        tvRateChange = (TextView) findViewById(R.id.tvRateChange);
        tvRateChangeDesc = (TextView) findViewById(R.id.tvRateChangeDesc);
        tvRateChangeDesc.setVisibility(View.GONE);
        tvRateChange.setText("");


        // Shows the chosen rating as a toast. A rating of 3 or more starts the Play in-app review
        // flow, and if that fails, opens the store page. Any rating then hides the rate-us panel.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                Toast.makeText(ClaimMoneyActivity.this.context, String.valueOf(rating), Toast.LENGTH_LONG).show();


                // Below 3 stars, no review flow starts. The user only gets the "Thanks" toast and
                // the panel closes.
                if ( rating >= 3 ) {
                    String packageName = getPackageName();
                    try {
                        // ReviewManagerFactory and requestReviewFlow come from the Play Core
                        // review library. If creating the manager throws, the catch below opens
                        // the store page directly.
                        final ReviewManager manager = ReviewManagerFactory.create(ClaimMoneyActivity.this.context);
                        // requestReviewFlow completes asynchronously. The code below runs after
                        // this listener method has already returned and hidden the panel.
                        manager.requestReviewFlow().addOnCompleteListener((task) -> {
                            if (task.isSuccessful()) {
                                // We can get the ReviewInfo object
                                ReviewInfo reviewInfo = task.getResult();
                                // The activity closes once the review flow ends, whatever the
                                // result.
                                manager.launchReviewFlow(ClaimMoneyActivity.this.activity, reviewInfo).addOnCompleteListener( (task1) -> {
                                    // The flow has finished; no matter the result, we continue our app flow.
                                    finish();
                                });
                            } else {
                                // There was some problem, open the store page instead.
                                try {
                                    // The market: scheme needs a store app. Without one,
                                    // ActivityNotFoundException falls back to the web store
                                    // address.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                                    finish();
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                                    finish();
                                }

                            }
                        });
                    } catch (Exception ex) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                            finish();
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                            finish();
                        }
                    }
                }
                // Shown for every rating, including ratings of 3 or more where the review flow was
                // started.
                Toast.makeText(context, "Thanks", Toast.LENGTH_LONG).show();
                rlRateUs.setVisibility(View.GONE);
            }
        });

        // Claim button: in order, it requires a chosen wallet, a chosen coin, an email for the
        // wallet and a valid stored session. Then it asks for confirmation before Continue runs.
        bRequestClaim3 = (Button) findViewById(R.id.bRequestClaim3);
        bRequestClaim3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // SelectedWallet holds "" when the spinner shows "SELECT", so the wallet check
                // comes first.
                if (SelectedWallet != null && !SelectedWallet.equals("") && !SelectedWallet.equals("SELECT")) {
                    if (SelectedCoinStringShort != null && !SelectedCoinStringShort.equals("")) {

                        // A wallet with no withdrawal email cannot claim. bChangeEmail is the way
                        // to add one.
                        if (SelectedWallet != null && (SelectedWalletEmail == "" || SelectedWalletEmail == null)) {
                            AppHelper.showMessageDialog(context, "You still do not have an email associated with: " + ClaimMoneyActivity.SelectedWallet);
                        } else {
                            try {
                                // The settings must hold a non-zero user id in timeout and a
                                // non-empty email token. Otherwise the user goes to LogoActivity
                                // with the task cleared.
                                if (AppConfig.getSettings() != null && !(AppConfig.getSettings().getTimeout() == 0) && !AppConfig.getSettings().getToken().equals("")) {
                                    // The cached tag must equal the email token in the settings. A
                                    // mismatch also sends the user back to LogoActivity.
                                    if (AppConfig.getTag().equals(AppConfig.getSettings().getToken())) {
                                        // Continuamos normal

                                        int puntos = AppConfig.getSettings().getPort() + (AppConfig.getSettings().getDelay() - Integer.parseInt(context.getString(R.string.CONST_POINTS)));
                                        // The required interval, in hours. It is shown as whole
                                        // days in the message below. If it does not parse, the
                                        // catch shows the "552" error.
                                        int dias_necesario_para_retirar = Integer.parseInt(AppConfig.getCachedTokenValue());

                                        // The claimed amount shown is port + (delay -
                                        // CONST_POINTS), the same balance the coin tiles use for
                                        // their estimate.
                                        new android.app.AlertDialog.Builder(ClaimMoneyActivity.this)
                                                .setIcon(android.R.drawable.ic_dialog_alert)
                                                .setTitle("CLAIM")
                                                .setMessage("Are you sure to claim " + puntos + " POINTS? \n\nWallet: " + SelectedWallet + "\nTo: " + ClaimMoneyActivity.SelectedWalletEmail + "\n\nRemember\n - Points ITS DIFFERENT TO SATOSHI \n\n - To prevent SPAM, only withdrawals are allowed every " + (dias_necesario_para_retirar / 24) + " days.")
                                                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {


                                                    }
                                                })
                                                .setPositiveButton(
                                                        "Claim",
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(
                                                                    DialogInterface dialog,
                                                                    int which) {
                                                                // Checks the network on confirm. Continue checks it
                                                                // again, so a connection dropped in between is still
                                                                // caught.
                                                                if (!AppHelper.isNetworkConnected(context)) {
                                                                    ventanaConexion(1);
                                                                } else if (AppHelper.isNetworkConnecting(context)) {
                                                                    ventanaVPN();
                                                                } else {
                                                                    // The interstitial ad is requested before Continue,
                                                                    // and Continue starts the claim chain.
                                                                    AppHelper.showInterstitialAd(context,activity,true);
                                                                    // CONTINUE
                                                                    Continue();
                                                                }
                                                            }
                                                        })
                                                .setCancelable(false)
                                                .show();
                                    } else {
                                        // The activity finishes first and then LogoActivity
                                        // starts, with flags that clear the task.
                                        Intent i = new Intent(ClaimMoneyActivity.this, LogoActivity.class);
                                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        finish();
                                        startActivity(i);
                                    }
                                } else {
                                    Intent i = new Intent(ClaimMoneyActivity.this, LogoActivity.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    finish();
                                    startActivity(i);
                                }

                            } catch (Exception ex) {
                                AppHelper.showMessageDialog(context, "An error has occurred, try again. 552");
                            }
                        }
                    } else {
                        AppHelper.showMessageDialog(context, "Select Coin");
                    }
                }else{
                    AppHelper.showMessageDialog(context, "Select Wallet");
                }

            }
        });

        // Opens the change-email popup for the wallet selected in the spinner, prefilled with its
        // current email.
        bChangeEmail = (Button) findViewById(R.id.bChangeEmail);
        bChangeEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the spinner directly rather than SelectedWallet. It throws if the spinner
                // has no adapter yet, for example before LoadWalletsTask finishes.
                String nw = SpinnerSelectFaucet.getSelectedItem().toString();

                if (nw != null && !nw.equals("") && !nw.equals("SELECT")) {
                    // The prefill shows the current email, so the user edits it instead of typing
                    // it from scratch.
                    etChangeEmail.setText(SelectedWalletEmail);

                    rlPopupChangeEmail.setVisibility(View.VISIBLE);
                }else{
                    AppHelper.showMessageDialog(context, "Select Wallet");
                }

            }
        });

        // These views are bound after the bChangeEmail listener is set. That is enough, because
        // the listener only runs on a later tap.
        rlPopupChangeEmail = (RelativeLayout) findViewById(R.id.rlPopupChangeEmail);
        etChangeEmail = (EditText) findViewById(R.id.etChangeEmail);
        bChange = (Button) findViewById(R.id.bChange);
        bCancel = (Button) findViewById(R.id.bCancel);
        tvEmailCode = (TextView) findViewById(R.id.tvEmailCode);
        rlPopupChangeEmail.setVisibility(View.GONE);
        bCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                rlPopupChangeEmail.setVisibility(View.GONE);
            }
        });
        // Saves the typed email in newEmail, where both email tasks read it. An empty email or an
        // unchanged one is rejected before any server call.
        bChange.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    AppHelper.hideKeyboard(activity);
                } catch (Exception ex) {

                }
                // newEmail is cleared only after a successful verification, so a cancelled change
                // keeps the typed value until the next tap.
                newEmail = etChangeEmail.getText().toString();
                if (newEmail != null && !newEmail.equals("")) {
                    // An unchanged email is rejected locally, without a server request.
                    if (newEmail.equals(SelectedWalletEmail)) {
                        AppHelper.showMessageDialog(context, "You already have this Email associated for withdrawals");
                    } else {
                        new android.app.AlertDialog.Builder(context)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle("Change Email Confirmation")
                                .setMessage("You are about to change your withdrawal email. Please check the email again: " + newEmail + " - A verification code will be sent.")
                                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {


                                    }
                                })
                                .setPositiveButton(
                                        "CONTINUE",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                // Shows the target email in the code popup, so the
                                                // user knows which inbox to check.
                                                tvEmailCode.setText(newEmail);
                                                ClaimMoneyActivity.rlLoadingMain3.setVisibility(View.VISIBLE);

                                                // The overlay is shown just before this.
                                                // RequestEmailCodeTask's onPreExecute shows it
                                                // again, and its onPostExecute hides it.
                                                new RequestEmailCodeTask().execute();
                                            }
                                        })
                                .setCancelable(false)
                                .show();
                    }
                } else {
                    AppHelper.showMessageDialog(context, "Empty Email");
                }
            }
        });

        // Code popup: it opens when RequestEmailCodeTask returns "OK", and bVerifyCode sends the
        // typed code.
        rlPopupCode = (RelativeLayout) findViewById(R.id.rlPopupCode);
        etCode = (EditText) findViewById(R.id.etCode);
        bVerifyCode = (Button) findViewById(R.id.bVerifyCode);
        bCancelCode = (Button) findViewById(R.id.bCancelCode);
        rlPopupCode.setVisibility(View.GONE);
        bCancelCode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                rlPopupCode.setVisibility(View.GONE);
            }
        });
        bVerifyCode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    AppHelper.hideKeyboard(activity);
                } catch (Exception ex) {

                }
                // The typed code goes into CodeEnter, which VerifyEmailCodeTask's onPreExecute
                // copies onto the request.
                CodeEnter = etCode.getText().toString();
                if (CodeEnter != null && !CodeEnter.equals("")) {
                    // Hiding the overlay here is immediately undone by the task's onPreExecute,
                    // which shows it for the request.
                    rlLoadingMain3.setVisibility(View.GONE);
                    new VerifyEmailCodeTask().execute();
                } else {
                    AppHelper.showMessageDialog(context, "Code Email");
                }
            }
        });


        // Picking a wallet clears any price estimate, stores the wallet, redraws the coin grid and
        // shows the wallet's email. Picking "SELECT" clears the selection.
        SpinnerSelectFaucet = (Spinner) findViewById(R.id.SpinnerSelectFaucet);
        SpinnerSelectFaucet.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // This also fires once when LoadWalletsTask sets the adapter, with "SELECT" selected,
            // so the email text starts empty.
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    tvRateChange.setText("");
                    tvRateChangeDesc.setVisibility(View.GONE);

                    String nw = SpinnerSelectFaucet.getSelectedItem().toString();
                    // "SELECT" resets the wallet and email to "". The coin grid is not redrawn, so
                    // the last grid stays on screen.
                    if (nw.equals("SELECT")) {
                        tvEmailDesc.setText("");
                        ClaimMoneyActivity.SelectedWallet = "";
                        ClaimMoneyActivity.SelectedWalletEmail = "";
                    } else {
                        // SelectedWallet must be set before GenerateCoins, because CanShowCoin
                        // reads it to filter the coins.
                        ClaimMoneyActivity.SelectedWallet = nw;
                        // Regenero el listado de monedas
                        GenerateCoins();

                        // Pongo el email asociado a ese wallet
                        String email = getEmailFromWallet(nw);
                        // A JSON null read with getString arrives as the text "null", so it is
                        // treated like an empty email.
                        if (email == null || email.equals("") || email.equals("null")) {
                            tvEmailDesc.setText("You still do not have an email associated with: " + nw);
                            ClaimMoneyActivity.SelectedWalletEmail = "";
                        } else {
                            tvEmailDesc.setText(nw + " Associated With:\n" + email);
                            ClaimMoneyActivity.SelectedWalletEmail = email;
                        }
                    }
                } catch (Exception exx) {

                }
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Bound before LoadWalletsTask is started, so the spinner's first selection callback finds
        // this view ready.
        tvEmailDesc = (TextView) findViewById(R.id.tvEmailDesc);
        tvEmailDesc.setText("");

        // Shown here and hidden by LoadWalletsTask's onPostExecute on every outcome.
        ClaimMoneyActivity.rlLoadingMain3.setVisibility(View.VISIBLE);
        new LoadWalletsTask().execute();


    }




    @Override
    protected void onPause() {
        super.onPause();


    }
    @Override
    public void onResume() {
        super.onResume();



    }
    @Override
    public void onStart() {
        super.onStart();


    }

    @Override
    public void onStop() {
        super.onStop();

    }





    /**
     * Returns the first date minus the second, in milliseconds, with both parsed as
     * "dd/MM/yyyy-HH:mm:ss" in the device's time zone. For example, "02/01/2024-12:00:00" minus
     * "01/01/2024-10:00:00" is 26 hours, or 93,600,000 ms. If either string fails to parse, it
     * returns 0.
     */
    public int restarFechaActualGuardada(String fechaActual, String fechaAnterior) {
        // Convierto a MILISEGUNDOS y los devuelvo

        Log.e("ClaimLog", "fechaActual: "+ fechaActual);
        Log.e("ClaimLog", "fechaAnterior: "+ fechaAnterior);

        try {
            DateFormat formato;
            Date fecha;
            // Both strings must match this pattern exactly. Day comes before month, a dash
            // separates the date from the time, and hours use the 24-hour clock.
            formato = new SimpleDateFormat("dd/MM/yyyy-HH:mm:ss");
            fecha = formato.parse(fechaActual);

            Calendar calendarInicio = Calendar.getInstance();
            calendarInicio.setTime(fecha);

            fecha = formato.parse(fechaAnterior);

            Calendar calendarFin = Calendar.getInstance();
            calendarFin.setTime(fecha);

            // Both calendars come from the same parser and time zone, so the difference does not
            // depend on the zone.
            int milis = (int)Math.round(calendarInicio.getTimeInMillis()-calendarFin.getTimeInMillis());

            return milis; // MILISEGUNDOS
        }catch (Exception ex){

        }

        // Reached only when parsing throws. CheckClaimTimeTask then reads this 0 as zero hours
        // elapsed.
        return 0;



    }

    /**
     * Shows the no-connection dialog with the given code appended and hides the overlay. The
     * dialog cannot be dismissed by tapping outside it.
     */
    public void ventanaConexion(final int DescError) {

        rlLoadingMain3.setVisibility(View.GONE);
        try {
            // Cancels a dialog that is still showing, so only one connection dialog is on screen
            // at a time.
            if (alertaInternet != null) {
                if(alertaInternet.isShowing()){
                    alertaInternet.cancel();
                }
            }
        } catch (Exception ex) {

        }


        // The dialog is kept in alertaInternet, so the next call can cancel it.
        alertaInternet = new android.app.AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(DialogStrings.noConnectionTitle)
                .setMessage(DialogStrings.noConnectionMessage + " ("+DescError+")")
                .setNegativeButton(DialogStrings.retryButton,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Retry only checks the connection again. If it is back, the
                                // dialog closes, and the user has to start the claim again.
                                if (!AppHelper.isNetworkConnected(context)) {
                                    ventanaConexion(2);
                                } else if (AppHelper.isNetworkConnecting(context)) {
                                    ventanaVPN();
                                }
                            }
                        })
                .setPositiveButton(DialogStrings.exitButton,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                finish();
                            }
                        }).setCancelable(false).show();
    }


    /**
     * Success dialog for the rate-us case. Its single button opens the rating panel that the
     * RatingBar listener handles.
     */
    public void ventanaPagoEnviado() {
        new android.app.AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Great!!! :D")
                .setMessage("Sent correctly, check your account and email")
                .setPositiveButton("Rate Us",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                rlRateUs.setVisibility(View.VISIBLE);
                            }
                        }).setCancelable(false).show();
    }



    /**
     * Shown when AppHelper.isNetworkConnecting reports true. Retry shows the connection dialog,
     * code 3, if the network is down, shows this dialog again if the condition still holds, and
     * otherwise just closes.
     */
    public void ventanaVPN() {
        rlLoadingMain3.setVisibility(View.GONE);
        new android.app.AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("VPN")
                .setMessage(DialogStrings.vpnMessage)
                .setNegativeButton(DialogStrings.retryButton,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if (!AppHelper.isNetworkConnected(context)) {
                                    ventanaConexion(3);
                                } else if (AppHelper.isNetworkConnecting(context)) {
                                    ventanaVPN();
                                }
                            }
                        })
                .setPositiveButton(DialogStrings.exitButton,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                finish();
                            }
                        }).setCancelable(false).show();
    }
}
