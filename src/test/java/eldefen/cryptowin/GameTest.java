/*
 * Plays one full memory game on MainActivity against the in-memory Backend. The test opens the
 * how-to-play overlay and closes it, then advances the main looper's clock so the idle hint fires,
 * and reads the sixteen cards of the 4 by 4 grid. Cards are paired by their view tag and each pair
 * is clicked in turn. After settle, the finish dialog must show the points won and the backend
 * total must include them.
 */
package eldefen.cryptowin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import eldefen.cryptowin.Activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class GameTest extends AppTestSupport {
    @Test
    public void eightFoundPairsSendTheWinAndShowTheNewTotal() throws Exception {
        Activity hub = openHub(backend, "dan@example.com");
        // The balance is set after openHub, so the hub itself saw 0; only the game's win report
        // sees 300.
        backend.users.get("dan@example.com").allPoints = 300;
        Activity game = Robolectric.buildActivity(MainActivity.class,
                new Intent(hub, MainActivity.class).putExtra("SHOWHOWTOPLAY", true)).setup().get();
        // Launching with SHOWHOWTOPLAY true is expected to show this overlay, and ivContinue hides
        // it.
        View help = game.findViewById(R.id.rlQuestionBig);
        assertEquals(View.VISIBLE, help.getVisibility());
        game.findViewById(R.id.ivContinue).performClick();
        assertEquals(View.GONE, help.getVisibility());

        // after ten idle seconds a hint lights up one pair
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        // Card ids run from cardImage11 to cardImage44. Matching cards share a tag, so the map
        // should end with 8 keys, each holding two parent views.
        Map<Object, List<View>> pairs = new HashMap<>();
        int hinted = 0;
        for (int row = 1; row <= 4; row++) {
            for (int col = 1; col <= 4; col++) {
                View card = game.findViewById(game.getResources().getIdentifier("cardImage" + row + col, "id", game.getPackageName()));
                pairs.computeIfAbsent(card.getTag(), t -> new ArrayList<>()).add((View) card.getParent());
                // A card counts as hinted when its parent's background was built from the card1
                // drawable; exactly one pair, so two cards, should be lit.
                if (shadowOf(((View) card.getParent()).getBackground()).getCreatedFromResId() == R.drawable.card1) hinted++;
            }
        }
        assertEquals(2, hinted);
        assertEquals(8, pairs.size());

        for (List<View> pair : pairs.values()) {
            // The clicks go to the parent views collected above, not to the card images.
            pair.get(0).performClick();
            pair.get(1).performClick();
        }
        settle();
        assertEquals(View.VISIBLE, game.findViewById(R.id.rlFinishLvl).getVisibility());
        // Backend's win route replies with the total before the win (300) and then adds the 200.
        // Both the backend and getPort must therefore read 500, and the level "101" that addUser
        // gives is expected to show as Game 1-1.
        assertEquals("You have earned\n200\nPoints", ((TextView) game.findViewById(R.id.tvModalWin)).getText().toString());
        assertEquals("Game 1-1 Completed", ((TextView) game.findViewById(R.id.tvFinishLvlComplete)).getText().toString());
        assertEquals(500, backend.users.get("dan@example.com").allPoints);
        assertEquals(500, app.config.AppConfig.getSettings().getPort());
    }
}
