/*
 * Static helpers for the app's activities: hex and block padding for outgoing text, the device's
 * country, language and wlan0 MAC, network and VPN checks, alert dialogs, the interstitial held by
 * VideoActivity.CASmanager, hiding the keyboard and writing app-private files. The class keeps no
 * state of its own. getCountryCode reads CountryLookup.countryCode, which fetchCountryCode fills.
 * showInterstitialAd reads AppConfig.casAdModes. Most lookups swallow exceptions and answer with
 * an empty string or false.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.FileOutputStream;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

import app.config.AppConfig;
import eldefen.cryptowin.Activities.VideoActivity;

/**
 * Helpers shared by the activities and ApiClient.
 */
public class AppHelper {

    /**
     * Lower-case hex, two digits per byte.
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xFF turns a negative byte into 0–255 before formatting, so -1 gives
            // "ff" and not a sign-extended value; an empty array gives "".
            hex.append(String.format("%02x", b & 0xFF));
        }
        return hex.toString();
    }

    /**
     * Pads with zero characters to the next multiple of 16; the receiver trims them.
     */
    public static String padToBlock(String text) {
        StringBuilder padded = new StringBuilder(text);
        // This always appends 1 to 16 characters: a 5-character text gets 11 to reach 16, but a
        // 32-character text gets a whole extra block to reach 48, and an empty text becomes 16
        // zero characters.
        int len = 16 - text.length() % 16;
        for (int i = 0; i < len; i++) {
            padded.append((char) 0);
        }
        return padded.toString();
    }

    /**
     * [0] the country code (SIM, then the looked-up one, then the locale's), [1] the language.
     */
    public static String[] getCountryCode(Context context) {
        String country = "";
        try {
            // Any failure reading the SIM leaves the country empty, so the fallbacks below take
            // over.
            country = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
        } catch (Exception ignored) {}
        if (country == null || country.equals("")) country = CountryLookup.countryCode;
        if (country == null || country.equals("")) country = Locale.getDefault().getCountry();
        // Only the country is upper-cased, and with the root locale, so "us" becomes "US" whatever
        // the device language; it stays "" when every source is empty.
        return new String[]{country.toUpperCase(Locale.ROOT), Locale.getDefault().getLanguage()};
    }

    /**
     * The MAC of wlan0, or "" when there is none.
     */
    public static String getMacAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Every interface except wlan0 is skipped, as is one with no hardware address; the
                // first match ends the search.
                if (!nif.getName().equalsIgnoreCase("wlan0") || nif.getHardwareAddress() == null) continue;
                StringBuilder mac = new StringBuilder();
                for (byte b : nif.getHardwareAddress()) {
                    mac.append(String.format("%02X:", b));
                }
                // Each byte added a trailing colon, so the last one is dropped, giving
                // "AA:BB:CC:DD:EE:FF"; an empty address skips the delete and returns "".
                if (mac.length() > 0) mac.deleteCharAt(mac.length() - 1);
                return mac.toString();
            }
        } catch (Exception ignored) {}
        return "";
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True when the active network goes through a VPN.
     */
    public static boolean isNetworkConnecting(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm.getActiveNetwork();
        // A missing active network and missing capabilities both count as no VPN.
        NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
    }

    public static void setStatusBarDefault(Activity activity) {
        activity.getWindow().setStatusBarColor(Color.BLACK);
    }

    public static void showMessageDialog(Context context, String message) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton("OK", null).show();
    }

    /**
     * The error message; OK closes the activity.
     */
    public static void showErrorDialog(final Activity activity, Context context, String message) {
        // The dialog can't be cancelled, so OK, which finishes the activity, is the only way out.
        new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_alert).setMessage(message)
                .setPositiveButton("OK", (dialog, which) -> activity.finish()).setCancelable(false).show();
    }

    public static void showErrorDialog(Context context) {
        showMessageDialog(context, "An error has occurred, try again");
    }

    public static void showErrorCodeDialog(Context context, int code) {
        showMessageDialog(context, "An error has occurred, try again " + code);
    }

    /**
     * Shows the mediation interstitial when one is ready; otherwise, when asked, starts loading one.
     */
    public static boolean showInterstitialAd(Context context, Activity activity, boolean loadWhenNotReady) {
        try {
            // Nothing happens unless the configured ad modes include "inter" and VideoActivity's
            // manager exists; an exception from the manager also ends in false.
            if (AppConfig.casAdModes.contains("inter") && VideoActivity.CASmanager != null) {
                if (VideoActivity.CASmanager.isInterstitialReady()) {
                    VideoActivity.CASmanager.showInterstitial(activity, null);
                    return true;
                }
                // A not-ready interstitial is reset only when the caller asks; in every case false
                // means nothing was shown.
                if (loadWhenNotReady) VideoActivity.CASmanager.resetInterstitial();
            }
        } catch (Exception ignored) {}
        return false;
    }

    /**
     * A dialog with the message and description whose button opens the link.
     */
    public static void showLinkDialog(final Activity activity, Context context, final String link, String message, String description) {
        new AlertDialog.Builder(context).setTitle(message).setMessage(description)
                .setPositiveButton("OPEN", (dialog, which) -> activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link))))
                .setNegativeButton("CLOSE", null).show();
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view, a new detached View stands in, so there is still a view to ask for
        // a window token.
        if (view == null) view = new View(activity);
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Replaces the app-private file's content.
     */
    public static void writeFile(Context context, String content, String fileName) throws Exception {
        // MODE_PRIVATE replaces any existing file of that name; try-with-resources closes the
        // stream even when the write fails, and the exception still reaches the caller.
        try (FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            // getBytes() uses the platform's default charset.
            out.write(content.getBytes());
        }
    }
}
