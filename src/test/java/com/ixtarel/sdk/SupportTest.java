/*
 * Tests the support screen and the missing-points claim form it opens. The first test expects
 * three rows: row 0 shows its R.id.x button, row 1 reads "Credited", and row 2 hides it. Tapping
 * row 0's button starts MissingPointsActivity with that click. Each of the other two tabs shows a
 * single titled row. The second test fills the form, attaches an image through an activity result
 * and answers five radio groups. One wrong answer only shows R.string.q, and the corrected
 * submission sends exactly one claim to the server.
 */
package com.ixtarel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.ixtarel.ixtarel_app.R;
import com.ixtarel.sdk.entities.IxtarelClick;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SupportTest extends IxtarelTestBase {

    @Test
    public void supportListsClicksPendingClaimsAndClaimsAndAClaimableClickOpensTheForm() {
        init("42");
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class).setup().get();
        RecyclerView list = support.findViewById(R.id.U);
        // Counting children rather than adapter items waits until the three rows exist as views,
        // so getChildAt below is non-null.
        await(() -> list.getAdapter() != null && list.getChildCount() == 3);
        View claimable = list.getChildAt(0);
        assertEquals(View.VISIBLE, claimable.findViewById(R.id.x).getVisibility());
        assertEquals("Credited", ((TextView) list.getChildAt(1).findViewById(R.id.p)).getText().toString());
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.x).getVisibility());

        claimable.findViewById(R.id.x).performClick();
        Intent form = shadowOf(support).getNextStartedActivity();
        assertEquals(MissingPointsActivity.class.getName(), form.getComponent().getClassName());
        // The click travels as a Serializable extra under ARG_IXTAREL_CLICK; its uuid c-1 is the
        // value later expected in the sent claim.
        assertEquals("c-1", ((IxtarelClick) form.getSerializableExtra("ARG_IXTAREL_CLICK")).getUuid());

        BottomNavigationView tabs = support.findViewById(R.id.n);
        tabs.setSelectedItemId(R.id.e);
        await(() -> list.getChildCount() == 1
                && "Trivia night".equals(((TextView) list.getChildAt(0).findViewById(R.id.S)).getText().toString()));
        tabs.setSelectedItemId(R.id.a);
        await(() -> list.getChildCount() == 1
                && "Word Garden".equals(((TextView) list.getChildAt(0).findViewById(R.id.S)).getText().toString()));
    }

    @Test
    public void aNoAnswerBlocksTheClaimAndAGoodClaimIsSentAndConfirmed() {
        init("42");
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class).setup().get();
        RecyclerView list = support.findViewById(R.id.U);
        await(() -> list.getChildCount() == 3);
        list.getChildAt(0).findViewById(R.id.x).performClick();
        // Building the form from the intent that support started gives it the click extra.
        Activity form = Robolectric.buildActivity(MissingPointsActivity.class, shadowOf(support).getNextStartedActivity())
                .setup().get();

        ((EditText) form.findViewById(R.id.t)).setText("Ann");
        ((EditText) form.findViewById(R.id.s)).setText("ann@example.com");
        ((EditText) form.findViewById(R.id.q)).setText("The signup gave no coins");
        // This click starts an activity for result; the receiveResult call below answers it with
        // the picture's URI.
        form.findViewById(R.id.j).performClick();
        Uri picture = Uri.parse("content://media/internal/images/media/1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8×8 bitmap compressed to PNG provides real image bytes that the form can decode.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Without registering a stream for this content URI, the shadow content resolver has
        // nothing to return when the form opens it.
        shadowOf(form.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(picture));

        // First every group gets its first option; then only R.id.n0 is switched to its second
        // option, which is the answer that makes the submission fail.
        int[] groups = {R.id.j0, R.id.l0, R.id.n0, R.id.p0, R.id.r0};
        for (int group : groups) {
            ((RadioButton) ((RadioGroup) form.findViewById(group)).getChildAt(0)).setChecked(true);
        }
        ((RadioButton) ((RadioGroup) form.findViewById(R.id.n0)).getChildAt(1)).setChecked(true);
        form.findViewById(R.id.u0).performClick();
        // This submission sends nothing: after the corrected one below, the server holds exactly
        // one claim.
        assertEquals(app.getString(R.string.q), message(ShadowDialog.getLatestDialog()));
        // Dismissing it means the showing-dialog wait below can only pass on a new dialog.
        ShadowDialog.getLatestDialog().dismiss();

        ((RadioButton) ((RadioGroup) form.findViewById(R.id.n0)).getChildAt(0)).setChecked(true);
        form.findViewById(R.id.u0).performClick();
        // The claim goes out asynchronously, so the confirmation dialog has to be polled for.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app.getString(R.string.s), message(ShadowDialog.getLatestDialog()));
        assertEquals(1, server.receivedClaims().size());
        JsonObject claim = server.receivedClaims().get(0);
        assertEquals("c-1", claim.get("click_uuid").getAsString());
        assertEquals("no-obtuve-puntos", claim.get("subject").getAsString());
        assertTrue(claim.getAsJsonArray("attachments").get(0).getAsString().length() > 0);
    }

    /**
     * Reads the standard android.R.id.message text view of an alert-style dialog; it throws if the
     * dialog has no such view.
     */
    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
