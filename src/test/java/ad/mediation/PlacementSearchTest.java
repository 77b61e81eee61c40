/*
 * Checks the test suite's placement search. Typed text reaches PlacementSearcher through
 * SearchTextWatcher, and a result arrives only after typing has paused for one second. Every word
 * typed must match a placement's name, id, ad type or ad unit name.
 */
package ad.mediation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import com.fyber.fairbid.internal.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import mediation.TestSuiteAdUnit;

@RunWith(RobolectricTestRunner.class)
public class PlacementSearchTest {

	/**
	 * Each result the watcher delivers is appended here, so an index counts the searches that have
	 * finished.
	 */
	private final List<List<TestSuitePlacement>> results = new ArrayList<>();
	private EditText search;
	private List<TestSuitePlacement> placements;

	@Before
	public void setUp() {
		placements = Arrays.asList(
				placement("Level end", 7, Constants.AdType.INTERSTITIAL, "Variant B"),
				placement("bonus coins", 12, Constants.AdType.REWARDED, "Main"),
				placement("Home banner", 3, Constants.AdType.BANNER, "Main"));
		placements = new ArrayList<>(placements);
		// The first test expects "bonus coins" first, so NameComparator must ignore case. An
		// ordering by character codes would put both capitalised names before it.
		placements.sort(new NameComparator());
		search = new EditText(Robolectric.buildActivity(Activity.class).setup().get());
		// The same main-looper handler is passed twice, so all search work runs on the looper that
		// the tests advance by hand.
		Handler main = new Handler(Looper.getMainLooper());
		search.addTextChangedListener(new SearchTextWatcher(search, new PlacementSearcher(main, main, placements), results::add));
	}

	private static TestSuitePlacement placement(String name, int id, Constants.AdType type, String adUnitName) {
		TestSuiteAdUnit unit = new TestSuiteAdUnit(id * 10, adUnitName, Collections.emptyList(), Collections.emptyList(), Collections.emptyList());
		return new TestSuitePlacement(name, id, type, Collections.singletonList(unit), false);
	}

	private List<String> names(List<TestSuitePlacement> list) {
		List<String> names = new ArrayList<>();
		for (TestSuitePlacement placement : list) names.add(placement.getName());
		return names;
	}

	@Test
	public void typingFiltersOnceTheTypingPauses() {
		assertEquals(Arrays.asList("bonus coins", "Home banner", "Level end"), names(placements));
		search.setText("le");
		search.setText("lev");
		// Two quick edits give a single search. After 999 ms nothing has arrived; the last
		// millisecond brings one result, for "lev" only.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
		assertEquals(0, results.size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(1, results.size());
		assertEquals(Collections.singletonList("Level end"), names(results.get(0)));

		// Clearing the text starts a new search whose result holds all three placements.
		search.setText("");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(3, results.get(1).size());
	}

	@Test
	public void everyWordMustMatchNameIdTypeOrAdUnit() {
		// Words match regardless of case. MAIN fits the ad unit of two placements, but rewarded
		// fits only the ad type of "bonus coins".
		search.setText("MAIN rewarded");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(Collections.singletonList("bonus coins"), names(results.get(0)));

		search.setText("variant 7");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(Collections.singletonList("Level end"), names(results.get(1)));

		// Finds nothing: placement 7's ad unit is "Variant B", and neither "Main" placement (ids
		// 12 and 3) has an id containing 7.
		search.setText("main 7");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, results.get(2).size());
	}
}
