/*
 * Tests the video details screen for a signed-in user in three ways: buying and then playing a
 * video opened from the videos page, leaving the screen before its details arrive, and a link to a
 * video the server does not know. Each test polls with idleUntil, reading the current screen
 * through shown, and drives the test server through server() to change purchases and read its
 * request log.
 */
package app.details;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.hrm.android.market.Activity.MainActivity;
import com.hrm.android.market.Activity.PlayerActivity;
import com.hrm.android.market.R;
import com.hrm.android.market.testing.NewerScreens;
import com.hrm.android.market.testing.SignedInNewerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.dialog.CreditPaymentDialog;

public class VideoDetailsFragmentTest extends SignedInNewerTestBase {

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
    }

    @Test
    public void aVideoFromTheVideosPageIsBoughtThenPlayed() {
        String phone = "09121210041";
        MainActivity main = startSignedIn(phone, null);
        idleUntil(() -> showsText(main, main.getString(R.string.more_videos)), 20000);
        clickText(main, main.getString(R.string.more_videos));
        // The videos page counts as loaded only once all four movies are in its list.
        idleUntil(() -> shown(main) instanceof MoviesFragment && ((MoviesFragment) shown(main)).movies.size() == 4, 20000);
        // Gives the list time to lay out its rows before clickText searches them for the title.
        idleFor(300);
        clickText(((MoviesFragment) shown(main)).moviesList, "چراغ‌های شهر");
        // The details count as arrived only when the price with its currency label is on screen.
        idleUntil(() -> shown(main) instanceof VideoDetailsFragment
                && showsText(main, "15000 " + main.getString(R.string.tooman)), 20000);
        VideoDetailsFragment video = (VideoDetailsFragment) shown(main);

        // not bought: the play button offers to pay
        NewerScreens.tapAndDraw(video.playButton, () -> ShadowDialog.getLatestDialog() instanceof CreditPaymentDialog);
        Dialog payment = ShadowDialog.getLatestDialog();
        assertEquals("چراغ‌های شهر", ((TextView) payment.findViewById(R.id.textViewName)).getText().toString());
        // The dialog shows the price with a different currency string than the details page does.
        assertEquals("15000 " + main.getString(R.string.toman_currency), ((TextView) payment.findViewById(R.id.textViewPrice)).getText().toString());

        // The purchase is recorded on the server before the dialog is closed; the test then waits
        // for the screen's purchased flag to turn true.
        server().markPurchased(phone, "city-lights");
        payment.findViewById(R.id.relativeLayoutCloseButton).performClick();
        idleUntil(() -> video.purchased, 10000);
        // Once bought, the price label is replaced by the play label and the purchased badge
        // shows.
        assertEquals(main.getString(R.string.play), video.priceText.getText().toString());
        assertEquals(View.VISIBLE, video.purchasedBadge.getVisibility());

        // The second tap starts an activity rather than opening a dialog; the peek leaves the
        // intent for getNextStartedActivity to take.
        NewerScreens.tapAndDraw(video.playButton, () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("city-lights", player.getStringExtra("videoSlug"));

        // The player is built from the very intent the details screen started, so it sees the same
        // slug extra.
        ActivityController<PlayerActivity> screen = Robolectric.buildActivity(PlayerActivity.class, player).setup();
        assertEquals("چراغ‌های شهر", ((TextView) screen.get().findViewById(R.id.video_title)).getText().toString());
        // Playback counts as started once the player has asked the server for the video's
        // playlist.
        idleUntil(() -> server().requestLog().contains("GET /videos/city-lights/master.m3u8"), 20000);
        // the player may fail to decode the media here, and an error leaves it stopped with a toast;
        // closing the screen releases it
        screen.pause().stop().destroy();
    }

    @Test
    public void leavingAVideoBeforeItsDetailsArriveIsQuiet() {
        MainActivity main = startSignedIn("09121210043", null);
        idleUntil(() -> showsText(main, main.getString(R.string.more_videos)), 20000);
        clickText(main, main.getString(R.string.more_videos));
        idleUntil(() -> shown(main) instanceof MoviesFragment && ((MoviesFragment) shown(main)).movies.size() == 4, 20000);
        idleFor(300);
        // Earlier requests for the same video are counted first, so the condition below holds only
        // after a new details request has gone out.
        int asked = java.util.Collections.frequency(server().requestLog(), "GET /api/v2/movies/city-lights");
        answerAfterLeaving(() -> clickText(((MoviesFragment) shown(main)).moviesList, "چراغ‌های شهر"), () -> shown(main) instanceof VideoDetailsFragment
                && java.util.Collections.frequency(server().requestLog(), "GET /api/v2/movies/city-lights") > asked, main::onBackPressed);
        // After back is pressed while the request is still unanswered, the videos page is shown
        // again and the late answer changes nothing.
        assertEquals(true, shown(main) instanceof MoviesFragment);
    }

    @Test
    public void aLinkToAVideoTheServerDoesNotKnowSaysSo() {
        MainActivity main = startSignedIn("09121210042", link("https://appstore.example/movies/no-such-video"));
        idleUntil(() -> shown(main) instanceof VideoDetailsFragment
                && ((VideoDetailsFragment) shown(main)).errorText.getVisibility() == View.VISIBLE, 20000);
        // An unknown slug shows the connection error text and hides the loading progress.
        assertEquals(main.getString(R.string.connection_error), ((VideoDetailsFragment) shown(main)).errorText.getText().toString());
        assertEquals(View.GONE, ((VideoDetailsFragment) shown(main)).loadingProgress.getVisibility());
    }
}
