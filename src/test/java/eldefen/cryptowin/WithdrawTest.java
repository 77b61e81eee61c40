/*
 * Covers withdrawals against the in-memory Backend, through the wallet-based ClaimMoneyActivity
 * and the older ClaimActivity. setUp overrides backend config entries; cachedPath and
 * cachedTokenValue carry the same values that Backend.start derives from minPoints and claimHours.
 * Dialogs are answered with confirm or read with message, and both run settle so that background
 * requests can finish. The tests then check the backend's claims list and the user's balance
 * directly.
 */
package eldefen.cryptowin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import backend.Backend;
import eldefen.cryptowin.Activities.ClaimActivity;
import eldefen.cryptowin.Activities.ClaimMoneyActivity;

@RunWith(RobolectricTestRunner.class)
public class WithdrawTest extends AppTestSupport {
    @Before
    public void setUp() throws Exception {
        backend.config.put("cachedPath", "1000");
        backend.config.put("sessionKey", "0.00001");
        backend.config.put("cachedTokenValue", "24");
    }

    /**
     * The latest dialog is read only after settle; a reply still on its way would leave an older
     * dialog as the latest.
     */
    private static String message() throws InterruptedException {
        settle();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void confirm() throws InterruptedException {
        // Clicks the positive button of the newest dialog, then settles so the request the dialog
        // starts can finish before the next step.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /**
     * Depth-first search for the first TextView whose whole text equals the given string; returns
     * null when none matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void walletsCoinsEmailCodeAndClaimsWithTheirInterval() throws Exception {
        Backend.User gus = backend.addUser("gus@example.com", "ES");
        gus.allPoints = 3000;
        // Coinbase's DOGE stands at an odd index, after USDC, which Coinbase doesn't take.
        backend.coins.put(new org.json.JSONObject().put("CryptoShort", "DOGE").put("CryptoName", "Dogecoin")
                .put("ImageUrl", "img/btc.png").put("PriceUSD", "0.10").put("Wallet1", 1).put("Wallet2", 0).put("Wallet3", 0)
                .put("Wallet4", 0).put("Wallet5", 0));
        // openHub finds gus already added, so his 3000 points are kept.
        Activity hub = openHub(backend, "gus@example.com");
        Activity claim = Robolectric.buildActivity(ClaimMoneyActivity.class, new Intent(hub, ClaimMoneyActivity.class)).setup().get();
        settle();
        Spinner wallets = claim.findViewById(R.id.SpinnerSelectFaucet);
        // The spinner is expected to hold 3 wallets, and the next assertion names position 1 as
        // Coinbase.
        assertEquals(3, wallets.getAdapter().getCount());
        wallets.setSelection(1);
        settle();
        TextView email = claim.findViewById(R.id.tvEmailDesc);
        assertEquals("You still do not have an email associated with: Coinbase", email.getText().toString());
        ViewGroup coins = claim.findViewById(R.id.llParentCoins);
        // Coinbase's coin list must include LTC and the added DOGE but leave out USDC.
        assertTrue(find(coins, "LTC") != null && find(coins, "DOGE") != null && find(coins, "USDC") == null);
        ((View) find(coins, "BTC").getParent()).performClick();
        assertEquals("At This Moment\n3000 Points = 1290.01500000 BTC", ((TextView) claim.findViewById(R.id.tvRateChange)).getText().toString());

        claim.findViewById(R.id.bChangeEmail).performClick();
        ((EditText) claim.findViewById(R.id.etChangeEmail)).setText("gus@wallet.example");
        claim.findViewById(R.id.bChange).performClick();
        // Confirming the change makes Backend's requestEmailCode store the address, the wallet and
        // a code for gus, and the code popup must open.
        confirm();
        assertEquals(View.VISIBLE, claim.findViewById(R.id.rlPopupCode).getVisibility());
        ((EditText) claim.findViewById(R.id.etCode)).setText("000000");
        claim.findViewById(R.id.bVerifyCode).performClick();
        assertEquals("The entered code is not correct. Please check your inbox and spam.", message());
        ((EditText) claim.findViewById(R.id.etCode)).setText(backend.emailCodes.get(gus.userId)[2]);
        claim.findViewById(R.id.bVerifyCode).performClick();
        assertEquals("Withdrawal Email modified successfully :D", message());
        assertEquals("Coinbase Associated With:\ngus@wallet.example", email.getText().toString());

        // Backend's claim route computes the balance as allPoints + referalVar1 - POINTS_OFFSET =
        // 3000 + 55 - 55 = 3000, records the claim and sets allPoints to 0.
        claim.findViewById(R.id.bRequestClaim3).performClick();
        confirm();
        confirm(); // the first claim asks to rate the app
        assertEquals(View.VISIBLE, claim.findViewById(R.id.rlRateUs).getVisibility());
        assertEquals(1, backend.claims.size());
        assertEquals("3000", backend.claims.get(0).get("points"));
        assertEquals(0, gus.allPoints);

        // The balance is raised both in the backend and in the app's settings through setPort, so
        // the minimum is met and the next refusal can only come from the interval.
        gus.allPoints = 1500;
        app.config.AppConfig.getSettings().setPort(1500);
        claim.findViewById(R.id.bRequestClaim3).performClick();
        confirm();
        // The 24-hour interval is expected to be shown as "1 days".
        assertTrue(message().startsWith("To prevent SPAM. You can only request withdrawals every 1 days."));
        // Backdating the stored claim by 25 hours puts it outside the 24 * 3600000 ms window that
        // Backend's claim route checks, so the third attempt goes through.
        backend.claims.get(0).put("fecha", new SimpleDateFormat("dd/MM/yyyy-HH:mm:ss").format(new Date(System.currentTimeMillis() - 25 * 3600000L)));
        claim.findViewById(R.id.bRequestClaim3).performClick();
        confirm();
        assertEquals(2, backend.claims.size());
        assertEquals(0, gus.allPoints);
    }

    @Test
    public void theOlderWithdrawScreenPricesACoinAndClaimsInIt() throws Exception {
        backend.addUser("hal@example.com", "ES").allPoints = 3000;
        Activity hub = openHub(backend, "hal@example.com");
        // The older screen prices the tapped coin, BTC here, and the claim must carry that coin as
        // selectedCoin.
        Activity old = Robolectric.buildActivity(ClaimActivity.class, new Intent(hub, ClaimActivity.class)).setup().get();
        old.findViewById(R.id.ivBTC).performClick();
        settle();
        assertEquals("At This Moment\n3000 Points = 1290.01500000 BTC", ((TextView) old.findViewById(R.id.tvConversion2)).getText().toString());
        old.findViewById(R.id.bRequestClaim).performClick();
        confirm();
        settle();
        assertEquals(1, backend.claims.size());
        assertEquals("BTC", backend.claims.get(0).get("selectedCoin"));
    }
}
