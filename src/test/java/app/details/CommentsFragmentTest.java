/*
 * Opens an app's comments from its details page and checks the listed comments and the count on
 * each star row. Expected counts are fetched from the same rate endpoint, so the test follows the
 * server's data rather than fixed numbers.
 */
package app.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.hrm.android.market.Activity.MainActivity;
import com.hrm.android.market.R;
import com.hrm.android.market.testing.SignedInNewerTestBase;

import org.junit.Test;

import java.util.Locale;

public class CommentsFragmentTest extends SignedInNewerTestBase {

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
    }

    @Test
    public void theCommentsPageListsTheCommentsAndEachStarRowItsCount() {
        MainActivity main = startSignedIn("09121210011", link("https://appstore.example/apps/com.example.notes"));
        idleUntil(() -> showsText(main, main.getString(R.string.other_apps)), 20000);
        ((AppDetailsFragment) shown(main)).commentsLayout.performClick();
        idleUntil(() -> shown(main) instanceof CommentsFragment && showsText(main, "خیلی کاربردی است، ممنون."), 20000);

        assertTrue(showsText(main, "سارا احمدی"));
        assertTrue(showsText(main, "کاش همگام‌سازی هم داشت."));
        JsonObject stars = get("api/v2/comment/rate/com.example.notes");
        // Formats with US grouping, as the screen does, so 1234 is expected as "1,234".
        assertEquals(String.format(Locale.US, "%,d", stars.get("fiveStar").getAsLong()), countBeside(main, "۵"));
        assertEquals(String.format(Locale.US, "%,d", stars.get("fourStar").getAsLong()), countBeside(main, "۴"));
        assertEquals(String.format(Locale.US, "%,d", stars.get("oneStar").getAsLong()), countBeside(main, "۱"));
    }

    // The count at the end of the star row labelled with the digit
    private static String countBeside(MainActivity main, String digit) {
        // The digit label's parent is the star row; the row's last child holds the count.
        ViewGroup row = (ViewGroup) find(main.getWindow().getDecorView(), digit).getParent();
        View count = row.getChildAt(row.getChildCount() - 1);
        return ((TextView) count).getText().toString();
    }
}
