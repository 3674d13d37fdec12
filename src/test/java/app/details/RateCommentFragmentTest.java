/*
 * Exercises rating and commenting on an app's details screen for a signed-in user, checking each
 * step against what the test server stores. The helper page searches the details fragment's child
 * fragments for the rate page (position 0) or the comment page (position 1), and shown reads the
 * main placeholder. The single test runs in order: a star tap posts the rate alone, the comment is
 * then sent with that rate, reopening the app shows both for editing, and a different app's
 * comment carries no rate of its own.
 */
package app.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.hrm.android.market.Activity.MainActivity;
import com.hrm.android.market.R;
import com.hrm.android.market.testing.SignedInNewerTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RateCommentFragmentTest extends SignedInNewerTestBase {

    /**
     * Returns the first attached RateCommentFragment with the given position, or null while the
     * pager has not yet created it; callers therefore poll it with idleUntil instead of reading it
     * once.
     */
    private static RateCommentFragment page(AppDetailsFragment details, int position) {
        for (Fragment f : details.getChildFragmentManager().getFragments()) {
            if (f instanceof RateCommentFragment && ((RateCommentFragment) f).position == position) {
                return (RateCommentFragment) f;
            }
        }
        return null;
    }

    @Test
    public void aStarTapPostsTheRateAtOnceAndTheCommentIsSentWithIt() {
        String phone = "09121210021";
        MainActivity main = startSignedIn(phone, link("https://appstore.example/apps/com.example.chess"));
        idleUntil(() -> showsText(main, main.getString(R.string.other_apps)), 20000);
        AppDetailsFragment details = (AppDetailsFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
        ViewPager pager = details.viewPager;
        idleUntil(() -> page(details, 0) != null, 10000);

        // a finger on the fourth star (right to left: the first star is on the right)
        RatingBar stars = page(details, 0).ratingBar;
        long t = SystemClock.uptimeMillis();
        // Mirrors the touch point so the same star is hit in either layout direction: a 200-pixel
        // bar gives x = 150 left to right and x = 50 right to left.
        float x = stars.getLayoutDirection() == android.view.View.LAYOUT_DIRECTION_RTL ? stars.getWidth() * 0.25f : stars.getWidth() * 0.75f;
        // A down at time t and an up 50 ms later at the bar's vertical middle form one tap.
        stars.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, stars.getHeight() / 2f, 0));
        stars.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, stars.getHeight() / 2f, 0));
        // The server keeps a comment as the rate before the bar and the text after it, so "4|"
        // proves the rate was posted alone, before any text was typed.
        idleUntil(() -> "4|".equals(server().commentOf(phone, "com.example.chess")), 10000);
        // The tap itself moves the pager on to the comment page.
        assertEquals(1, pager.getCurrentItem());

        RateCommentFragment form = page(details, 1);
        ((EditText) form.commentInput).setText("حرکت‌های هوشمندی دارد.");
        form.submitLayout.performClick();
        // The submitted text is stored together with the earlier rate of 4.
        idleUntil(() -> "4|حرکت‌های هوشمندی دارد.".equals(server().commentOf(phone, "com.example.chess")), 10000);
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        // Only the toast's ending is compared, so the text before it may vary.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("پس از بازبینی منتشر خواهد شد"));

        // the app's page opened again (from the developer's apps) shows them for editing
        clickText(details.otherAppsRecycler, "شطرنج ایرانی");
        // The same app opened from the list gives a new details fragment, so the wait is for a
        // different instance in the placeholder.
        idleUntil(() -> shown(main) != details && shown(main) instanceof AppDetailsFragment, 10000);
        AppDetailsFragment again = (AppDetailsFragment) shown(main);
        // The saved comment arrives after the page exists, so the wait also covers the input being
        // filled.
        idleUntil(() -> page(again, 1) != null && page(again, 1).commentInput.getText().length() > 0, 20000);
        assertEquals("حرکت‌های هوشمندی دارد.", page(again, 1).commentInput.getText().toString());
        // A delta of 0 requires the bar to show exactly the stored rate.
        assertEquals(4f, page(again, 0).ratingBar.getRating(), 0f);

        // another of the developer's apps, never rated: its comment is sent without the chess rate
        clickText(again.otherAppsRecycler, "مسابقه در کویر");
        idleUntil(() -> shown(main) != again && shown(main) instanceof AppDetailsFragment, 10000);
        AppDetailsFragment racer = (AppDetailsFragment) shown(main);
        idleUntil(() -> page(racer, 1) != null, 20000);
        idleFor(1000);
        ((EditText) page(racer, 1).commentInput).setText("پیست‌های تازه بیاورید.");
        page(racer, 1).submitLayout.performClick();
        // Polls for any stored comment and then checks it exactly: the leading 0 shows the chess
        // rate was not carried over to this app.
        idleUntil(() -> server().commentOf(phone, "com.example.racer") != null, 10000);
        assertEquals("0|پیست‌های تازه بیاورید.", server().commentOf(phone, "com.example.racer"));
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
    }
}
