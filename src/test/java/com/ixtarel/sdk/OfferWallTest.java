/*
 * Tests the offer wall against the `server` and `init` helpers inherited from IxtarelTestBase.
 * Setup is expected to learn registration, the postal-code pattern, the external IP and the
 * primary color. Each bottom tab reloads the same list, and a tapped offer opens a dialog whose
 * button launches a browser. With the server stopped, a second providers fetch still answers from
 * the first one's data.
 */
package com.ixtarel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixtarel.ixtarel_app.R;
import com.ixtarel.sdk.entities.IxtarelSurveysProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OfferWallTest extends IxtarelTestBase {

    @Test
    public void initStoresTheConfigAndLearnsIpRegionAndRegistrationFromTheServer() {
        init("7");
        await(() -> IxtarelSdk.getInstance().isUserRegistered());
        assertEquals("^[0-9]{5}$", IxtarelSdk.getInstance().getPostalCodeRegex());
        assertEquals("127.0.0.1", PreferenceManager.getDefaultSharedPreferences(app).getString("EXTERNAL_IP_PREF_KEY", ""));
        assertEquals(ContextCompat.getColor(app, R.color.e), IxtarelSdk.getInstance().getPrimaryColor());
    }

    @Test
    public void theThreeTabsListTheirOffersAndAnOfferOpensItsUrlWithTheCustomParam() {
        init("42");
        IxtarelSdk.getInstance().setCustomParam("42");
        IxtarelSdk.getInstance().openOfferWall();
        OfferWallActivity wall = Robolectric.buildActivity(OfferWallActivity.class, nextStarted()).setup().get();
        RecyclerView list = wall.findViewById(R.id.U);
        // Three items is the expected count for the tab shown on open; the two other tabs expect
        // two each.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);

        BottomNavigationView tabs = wall.findViewById(R.id.n);
        tabs.setSelectedItemId(R.id.c);
        await(() -> list.getAdapter().getItemCount() == 2);
        tabs.setSelectedItemId(R.id.f);
        // Waiting on getChildCount as well ensures rows are laid out, since getChildAt(0) returns
        // null before layout.
        await(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);

        list.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.I).performClick();
        Intent browser = shadowOf(wall).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The subId2=42 part carries the value passed to setCustomParam above.
        assertEquals("https://offers.example/click?o=6&subId2=42&og=sdk-offerwall", browser.getDataString());
        // The dialog must close once its button has launched the browser.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anUnreachableServerLeavesTheWallEmptyAndTheSurveyProvidersComeFromTheWeekLongCache() {
        init("42");
        // A one-element array lets the lambda store its result, since Java lambdas can only
        // capture effectively final locals.
        IxtarelSurveysProvider[][] providers = new IxtarelSurveysProvider[1][];
        IxtarelSdk.getInstance().fetchSurveysProviders(got -> providers[0] = got);
        await(() -> providers[0] != null);
        server.stop();

        providers[0] = null;
        IxtarelSdk.getInstance().fetchSurveysProviders(got -> providers[0] = got);
        // There is no await here, so the callback must already have run with the server down;
        // otherwise providers[0] is still null and this line throws.
        assertEquals("panel-c", providers[0][2].getKey());
        OfferWallActivity wall = Robolectric.buildActivity(OfferWallActivity.class).setup().get();
        await(() -> wall.findViewById(R.id.A).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, wall.findViewById(R.id.T).getVisibility());
    }
}
