/*
 * Drives the signed-in account screens against the in-memory Backend. Each test seeds users or
 * promo codes directly in the backend, opens the hub through openHub with a stored session, and
 * then clicks through the screens as a user would. Screens whose texts are read are built with
 * follow, while nextStarted only reads the class name of the next started intent and leaves that
 * screen unbuilt. Promo redemption reads its answer from the latest alert dialog after settle has
 * let background requests finish. The alarm test calls the receiver directly and inspects the
 * notification it posts.
 */
package eldefen.cryptowin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.config.AppConfig;
import backend.Backend;
import eldefen.cryptowin.Activities.ClaimMoneyActivity;
import eldefen.cryptowin.Activities.Main2Activity;
import eldefen.cryptowin.Activities.PromotionalCodeActivity;
import eldefen.cryptowin.Activities.ReferalActivity;
import eldefen.cryptowin.Alarms.OnAlarmReceive;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestSupport {
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Takes the next activity intent queued on the application and returns its class name.
     * Robolectric removes the intent from the queue, so each call checks a different click, and
     * the screen itself is never created.
     */
    private static String nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theProfileShowsTheAccountAndLeadsToReferralPromoAndWithdraw() throws Exception {
        // The referrer is added first, so Backend.addUser's size-based numbering gives it userId 1
        // and eva userId 2.
        Backend.User referrer = backend.addUser("boss@example.com", "ES");
        Backend.User eva = backend.addUser("eva@example.com", "ES");
        eva.referrer = referrer;
        eva.allPoints = 730;
        // allGivePoints carries Backend.GIVE_OFFSET on top of the 40 that the profile is expected
        // to show, so the tvTotalScoreM3 assertion checks that the offset is taken off.
        eva.allGivePoints = Backend.GIVE_OFFSET + 40;
        // The stored level "203" is expected to be displayed as "G: 2-3".
        eva.lvl = "203";
        // openHub adds a user only when the email is absent, so the fields set above reach the app
        // unchanged.
        Activity hub = openHub(backend, "eva@example.com");
        hub.findViewById(R.id.rlTotalScore).performClick();
        Activity profile = follow(hub);
        assertEquals(Main2Activity.class, profile.getClass());
        assertEquals("eva@example.com", text(profile, R.id.tvMyEmail));
        assertEquals("G: 2-3", text(profile, R.id.tvLvl));
        assertEquals("730", text(profile, R.id.tvTotalScore));
        assertEquals("40", text(profile, R.id.tvTotalScoreM3));

        // The promotional-code and withdraw screens are checked only by the class of the started
        // intent. The referral screen is built with follow because its texts are read.
        profile.findViewById(R.id.bPromotionalCode).performClick();
        assertEquals(PromotionalCodeActivity.class.getName(), nextStarted());
        profile.findViewById(R.id.bRequestClaim).performClick();
        assertEquals(ClaimMoneyActivity.class.getName(), nextStarted());
        profile.findViewById(R.id.bReferals).performClick();
        Activity referral = follow(profile);
        assertEquals(ReferalActivity.class, referral.getClass());
        // The referral code is the random "R" plus six digits that addUser generated, so it is
        // compared to eva.code rather than to a literal.
        assertEquals(eva.code, text(referral, R.id.tvMyCode));
        // Backend's referral route takes this email from eva.referrer.
        assertEquals("boss@example.com", text(referral, R.id.tvReferalEmail));
    }

    private String redeem(Activity promo, String code) throws Exception {
        ((EditText) promo.findViewById(R.id.etPromotionalCode)).setText(code);
        promo.findViewById(R.id.bPromotionalCodeSend).performClick();
        settle();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void aValidCodeAddsItsPointsAndOthersAreRefusedWithTheirMessage() throws Exception {
        Activity hub = openHub(backend, "fay@example.com");
        // WELCOME is open to everyone and valid until 2099. OLD has an empty user list, which
        // Backend treats like "false", and has already expired. RAFFLE is limited to user ids 900
        // and 901.
        backend.addPromoCode("WELCOME", 150, "false", "01/01/2099-00:00:00");
        backend.addPromoCode("OLD", 99, "", "01/01/2020-00:00:00");
        backend.addPromoCode("RAFFLE", 500, "900,901", "01/01/2099-00:00:00");
        Activity promo = Robolectric.buildActivity(PromotionalCodeActivity.class, new Intent(hub, PromotionalCodeActivity.class)).setup().get();

        // The lower-case entry matches the stored WELCOME only if the app turns it to upper case,
        // because Backend's validateCode compares codes exactly.
        assertEquals("Congratulations. You have successfully redeemed 150 Points. :D", redeem(promo, "welcome"));
        // The settings' getPort value is expected to follow the new total, 0 + 150.
        assertEquals(150, AppConfig.getSettings().getPort());
        assertEquals(150, backend.users.get("fay@example.com").allPoints);
        // The second redemption is refused because WELCOME's redeemedBy set already holds fay's
        // userId.
        assertEquals("You have already used this code", redeem(promo, "WELCOME"));
        assertEquals("The code entered does not exist", redeem(promo, "NOPE"));
        assertEquals("This code has expired", redeem(promo, "OLD"));
        // fay has userId 1, and ",900,901," does not contain ",1,", so the code is refused as
        // meant for other users.
        assertEquals("This code exists but you have not won it. It is for specific users who have won the code in a contest or raffle.", redeem(promo, "RAFFLE"));
        // None of the refusals may change the balance.
        assertEquals(150, backend.users.get("fay@example.com").allPoints);
    }

    @Test
    public void theEndOfTheWaitNotifiesTheUser() {
        Context context = RuntimeEnvironment.getApplication();
        // The receiver is invoked directly, without any alarm being scheduled.
        new OnAlarmReceive().onReceive(context, new Intent(context, OnAlarmReceive.class));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the first posted notification is checked; its content text must equal the
        // play_again string.
        assertEquals(context.getString(R.string.play_again),
                shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentText().toString());
    }
}
