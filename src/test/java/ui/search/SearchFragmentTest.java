/*
 * Opens the search screen as a signed-in user before each test, then checks, through the server's
 * request log, which search requests typing and scrolling send. searches() keeps only search GETs
 * and URL-decodes them, so queries compare as plain text. The first test covers the three-letter
 * threshold, a second page loaded by scrolling and opening a result's details. The second covers
 * an empty query, a word with no app and the page number restarting for a new word.
 */
package ui.search;

import static com.hrm.android.market.testing.NewerScreens.clickText;
import static com.hrm.android.market.testing.NewerScreens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.hrm.android.market.Activity.MainActivity;
import com.hrm.android.market.R;
import com.hrm.android.market.testing.MarketTestBase;
import com.hrm.android.market.testing.NewerScreens;

import org.junit.Before;
import org.junit.Test;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import app.details.AppDetailsFragment;

public class SearchFragmentTest extends MarketTestBase {

    /**
     * Both are set in openSearch before each test.
     */
    private MainActivity main;
    private EditText field;

    @Before
    public void openSearch() {
        main = NewerScreens.mainAs("09121111111");
        idleUntil(() -> showsText(main, "پرفروش‌ها"), 20000);
        clickText(main, "جستجو");
        idleUntil(() -> shown(main) instanceof SearchFragment, 5000);
        field = main.findViewById(R.id.activity_main_search_edit_text);
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_search_bar).getVisibility());
    }

    private List<String> searches() {
        // Decoding the whole line turns the percent-escaped query back into text, so the expected
        // lines can hold the word as typed.
        return server().requestLog().stream().filter(r -> r.startsWith("GET /api/v2/search"))
                .map(r -> URLDecoder.decode(r, StandardCharsets.UTF_8)).collect(Collectors.toList());
    }

    private RecyclerView results() {
        return main.findViewById(R.id.fragment_shop_rv);
    }

    @Test
    public void typingMoreThanThreeLettersSearchesAndScrollingLoadsTheNextPage() {
        // Counts are compared with this starting size, since the log also holds requests from
        // before the test.
        int before = searches().size();
        field.setText("دیک");
        // Gives a search the three letters might start time to reach the log before the count is
        // checked.
        idleFor(500);
        assertEquals(before, searches().size());
        field.append("ش");
        idleUntil(() -> showsText(main, "دیکشنری فارسی"), 10000);
        assertTrue(searches().contains("GET /api/v2/search?query=دیکش&page=1"));

        field.setText("example");
        // The first page gives 10 rows; after the scroll the count of 12 shows that page 2 added
        // 2.
        idleUntil(() -> results().getAdapter().getItemCount() == 10, 10000);
        results().scrollBy(0, 5000);
        idleUntil(() -> results().getAdapter().getItemCount() == 12, 10000);
        assertTrue(searches().contains("GET /api/v2/search?query=example&page=2"));

        // Scrolled back to the top so the result's text is visible again for clickText.
        results().scrollToPosition(0);
        idleFor(200);
        clickText(main, "گفتگوی خانوادگی");
        idleFor(300);
        assertTrue(shown(main) instanceof AppDetailsFragment);
        assertEquals("com.example.chat", shown(main).getArguments().getString("packageId"));
    }

    @Test
    public void anEmptyQueryIsRefusedAWordWithNoAppSaysSoAndANewWordStartsAtPageOne() {
        int before = searches().size();
        // The button is pressed with the field empty; the hint shows and no search request is
        // logged.
        main.findViewById(R.id.activity_main_search_button).performClick();
        idleFor(300);
        assertTrue(showsText(main, main.getString(R.string.search_hint)));
        assertEquals(before, searches().size());

        field.setText("zzzzzz");
        idleUntil(() -> showsText(main, main.getString(R.string.search_empty_error)), 10000);

        field.setText("example");
        idleUntil(() -> results().getAdapter().getItemCount() == 10, 10000);
        results().scrollBy(0, 5000);
        idleUntil(() -> results().getAdapter().getItemCount() == 12, 10000);
        field.setText("sudoku");
        idleUntil(() -> showsText(main, "استاد سودوکو"), 10000);
        // The last search for the new word asks for page 1, so the earlier word's paging does not
        // carry over.
        assertEquals("GET /api/v2/search?query=sudoku&page=1", searches().get(searches().size() - 1));
    }
}
