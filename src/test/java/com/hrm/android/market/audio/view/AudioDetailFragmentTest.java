/*
 * Drives the audio-book details screen. openBook walks from home through audio categories and a
 * category's card list, then waits until the details fragment and its install button are on top.
 * Downloads are finished by pulling started services from the activity's shadow and running
 * DownloadService commands directly, after which the execute button appears. Tests cover the
 * details content, a free download and track choice, a paid book gated on the server's purchase
 * record, bookmarks, posting a comment and liking a comment, with results checked through server()
 * helpers. Tests that need an account sign in a new phone user each time, so server records don't
 * overlap.
 */
package com.hrm.android.market.audio.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.hrm.android.market.R;
import com.hrm.android.market.audio.ChooserFragment;
import com.hrm.android.market.billing.PurchaseFragment;
import com.hrm.android.market.core.download_manager.services.DownloadService;
import com.hrm.android.market.main.view.MainActivity;
import com.hrm.android.market.testing.ProgramTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class AudioDetailFragmentTest extends ProgramTestBase {

    /** Home, audio categories, the category, then the book's card: the book's details. */
    private MainActivity openBook(String category, String title) {
        // Each call starts again from home, so a second call yields a second activity, as the
        // paid-book test uses.
        MainActivity activity = startAtHome();
        activity.findViewById(R.id.sounds).performClick();
        // Waits until the category list has at least one row, since tapRow can only find rendered
        // rows.
        idleUntil(() -> activity.findViewById(R.id.listview) != null && ((ListView) activity.findViewById(R.id.listview)).getChildCount() > 0, 10000);
        tapRow(activity.findViewById(R.id.listview), category);
        idleUntil(() -> topScreen(activity) != null && viewWithText(topScreen(activity).getView(), title) != null, 10000);
        tapItem(topScreen(activity).getView(), title);
        // Waits for the install button as well as the fragment type, because the button sits in
        // the header child fragment, which is inflated after the details fragment.
        idleUntil(() -> topScreen(activity) instanceof AudioDetailFragment
                && topScreen(activity).getView().findViewById(R.id.buttonAppDetailInstall) != null, 10000);
        return activity;
    }

    /** Runs the download service the header started, as the system would, until the book's button reads "run". */
    private void runTheDownload(MainActivity activity) {
        // Drains every service start queued on the activity but runs only DownloadService intents,
        // each with create and one startCommand using start id 1.
        for (Intent started = shadowOf(activity).getNextStartedService(); started != null; started = shadowOf(activity).getNextStartedService()) {
            if (DownloadService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
            }
        }
        // The execute button turns visible once the download is complete; up to 20 seconds is
        // allowed.
        idleUntil(() -> ((Button) activity.findViewById(R.id.buttonAppDetailExecute)).getVisibility() == View.VISIBLE, 20000);
    }

    @Test
    public void aBooksDetailsShowItsHeaderDescriptionInfoCommentsAndContact() {
        MainActivity activity = openBook("داستان", "شازده کوچولو");
        List<String> texts = textsIn(topScreen(activity).getView());
        assertTrue(texts.containsAll(Arrays.asList("شازده کوچولو", "انتشارات صدا", "داستان کلاسیک با صدای گوینده.",
                "صدای گوینده دلنشین است.", "books@seda.example")));
        // The title, publisher, description, comment and contact shown above all come from this
        // one book request.
        assertTrue(requests("GET /api/books/101") > 0);
    }

    @Test
    public void aSignedInUserDownloadsAFreeBookAndPicksATrackToPlay() {
        signInNewPhoneUser("09190001801");
        MainActivity activity = openBook("داستان", "شازده کوچولو");
        activity.findViewById(R.id.buttonAppDetailInstall).performClick();
        runTheDownload(activity);
        // The free book's download fetched archive 2.zip of book 101.
        assertTrue(requests("GET /api/books/101/2.zip") > 0);

        activity.findViewById(R.id.buttonAppDetailExecute).performClick();
        // The chooser is a DialogFragment found by tag, and its dialog's decor view holds the
        // track list.
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("ChooserFragment") != null, 10000);
        Dialog chooser = ((ChooserFragment) activity.getSupportFragmentManager().findFragmentByTag("ChooserFragment")).getDialog();
        assertTrue(textsIn(chooser.getWindow().getDecorView()).containsAll(Arrays.asList("track-01.mp3", "track-05.mp3")));
        tapItem(chooser.getWindow().getDecorView(), "track-02.mp3");
        // Picking a track starts an ACTION_VIEW activity with type audio/mpeg, passing playback to
        // another activity.
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("audio/mpeg", play.getType());
    }

    /** Whether the header got the server's purchase answer (the button's text stays as it was until a resume). */
    private static boolean heldAsPurchased(Fragment header) {
        // Reads the private audioData field of ShowDetailHeaderAudio by reflection. A reflection
        // failure becomes an AssertionError, so the caller fails at once.
        try {
            java.lang.reflect.Field field = ShowDetailHeaderAudio.class.getDeclaredField("audioData");
            field.setAccessible(true);
            return ((com.hrm.android.market.audio.AudioDetailDto) field.get(header)).isPurchased();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aPaidBookAsksForPaymentUntilTheServerSaysItWasBought() {
        signInNewPhoneUser("09190001802");
        MainActivity activity = openBook("داستان", "رستم و سهراب");
        activity.findViewById(R.id.buttonAppDetailInstall).performClick();
        Fragment header = topScreen(activity).getChildFragmentManager().findFragmentById(R.id.appHeader);
        // For a book not yet bought, the install tap adds a PurchaseFragment to the header's child
        // manager instead of downloading. The button then reads purchase and no archive request is
        // made.
        idleUntil(() -> header.getChildFragmentManager().findFragmentByTag("PurchaseFragment") instanceof PurchaseFragment, 10000);
        assertEquals(activity.getString(R.string.purchase), ((Button) activity.findViewById(R.id.buttonAppDetailInstall)).getText().toString());
        assertEquals(0, requests("GET /api/books/102/1.zip"));

        // Once the server marks the book bought for this user, reopening the book loads fresh
        // details. The wait is on the held flag because the button text stays the same until a
        // resume.
        server().markPurchased("09190001802", "102");
        MainActivity again = openBook("داستان", "رستم و سهراب");
        Fragment againHeader = topScreen(again).getChildFragmentManager().findFragmentById(R.id.appHeader);
        idleUntil(() -> heldAsPurchased(againHeader), 10000);
        again.findViewById(R.id.buttonAppDetailInstall).performClick();
        runTheDownload(again);
        assertTrue(requests("GET /api/books/102/1.zip") > 0);
    }

    @Test
    public void aSignedInUserBookmarksABookOnTheServerAndTakesTheBookmarkBack() {
        signInNewPhoneUser("09190001803");
        MainActivity activity = openBook("داستان", "داستان‌های کوتاه");
        activity.findViewById(R.id.bookmark).performClick();
        // Each tap toggles the bookmark; state is read from the server, so the wait covers the
        // request's round trip.
        idleUntil(() -> server().bookBookmarksOf("09190001803").contains("104"), 10000);
        activity.findViewById(R.id.bookmark).performClick();
        idleUntil(() -> !server().bookBookmarksOf("09190001803").contains("104"), 10000);
    }

    @Test
    public void aCommentNeedsTheBookDownloadedThenANameThenItIsPosted() {
        signInNewPhoneUser("09190001804");
        MainActivity activity = openBook("داستان", "شازده کوچولو");
        activity.findViewById(R.id.button_showComments).performClick();
        // Without a downloaded book, the comments button only shows this toast.
        assertEquals(activity.getString(R.string.must_install_for_comment), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.buttonAppDetailInstall).performClick();
        runTheDownload(activity);
        activity.findViewById(R.id.button_showComments).performClick();
        // After a download, the first tap asks for a display name in a plain dialog. Its ok button
        // opens the comment form as a DialogFragment tagged dialog in the details fragment's child
        // manager.
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.name)).setText("نیما");
        name.findViewById(R.id.ok).performClick();
        idleUntil(() -> topScreen(activity).getChildFragmentManager().findFragmentByTag("dialog") != null, 10000);
        View form = ((DialogFragment) topScreen(activity).getChildFragmentManager().findFragmentByTag("dialog")).getDialog().getWindow().getDecorView();
        ((EditText) form.findViewById(R.id.editTextComment)).setText("داستان زیبایی بود");
        ((RatingBar) form.findViewById(R.id.commentRatingBar)).setRating(4);
        form.findViewById(R.id.ButtonSend).performClick();
        // The server keeps the comment as rating and text joined by a bar, so this checks that
        // both arrived.
        idleUntil(() -> "4|داستان زیبایی بود".equals(server().commentOf("09190001804", "101")), 10000);
    }

    /** The "more comments" list of the book on screen: the row that shows the text. */
    private View commentRow(MainActivity activity, String text) {
        // Opens the more-comments dialog on each call and waits until a row showing the text is
        // rendered. It returns the list child holding that text, or throws if no rendered row has
        // it.
        activity.findViewById(R.id.button_continueComments).performClick();
        idleUntil(() -> topScreen(activity).getChildFragmentManager().findFragmentByTag("dialog") != null, 10000);
        ListView list = ((DialogFragment) topScreen(activity).getChildFragmentManager().findFragmentByTag("dialog"))
                .getDialog().findViewById(R.id.listView_comments);
        idleUntil(() -> viewWithText(list, text) != null, 10000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (viewWithText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no comment shows " + text);
    }

    @Test
    public void likingACommentNeedsTheBookDownloadedThenTheServerCountsTheLikeAndItsTakingBack() {
        signInNewPhoneUser("09190001805");
        MainActivity activity = openBook("داستان", "شازده کوچولو");
        // Liking before a download shows a notice inside the dialog rather than a toast. The
        // dialog is then dismissed so the later commentRow call opens a fresh one.
        View notYet = commentRow(activity, "صدای گوینده دلنشین است.");
        notYet.findViewById(R.id.imageView_liked).performClick();
        idleUntil(() -> viewWithText(notYet.getRootView(), activity.getString(R.string.must_install_for_like_comment)) != null, 5000);
        ((DialogFragment) topScreen(activity).getChildFragmentManager().findFragmentByTag("dialog")).dismiss();

        activity.findViewById(R.id.buttonAppDetailInstall).performClick();
        runTheDownload(activity);
        View row = commentRow(activity, "صدای گوینده دلنشین است.");
        // The first tap raises the row's count by one and the second returns it to the starting
        // value, sending a POST to an unlike path.
        int before = Integer.parseInt(((TextView) row.findViewById(R.id.textView_count)).getText().toString());
        row.findViewById(R.id.imageView_liked).performClick();
        idleUntil(() -> (before + 1 + "").equals(((TextView) row.findViewById(R.id.textView_count)).getText().toString()), 10000);
        row.findViewById(R.id.imageView_liked).performClick();
        idleUntil(() -> (before + "").equals(((TextView) row.findViewById(R.id.textView_count)).getText().toString()), 10000);
        assertTrue(server().requestLog().stream().anyMatch(line -> line.startsWith("POST /api/books/101/comments/") && line.contains("/unlike")));
    }
}
