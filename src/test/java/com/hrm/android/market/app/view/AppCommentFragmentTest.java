package com.hrm.android.market.app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hrm.android.market.R;
import com.hrm.android.market.login.LoginActivity;
import com.hrm.android.market.main.view.MainActivity;
import com.hrm.android.market.testing.MarketTestBase;
import com.hrm.android.market.testing.ProgramUser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Locale;

/** Comments with the rating chart, likes, and posting a rated comment. */
public class AppCommentFragmentTest extends MarketTestBase {

    /**
     * rowOf finds rows by this text, so it has to equal the content of a comment the test server
     * returns for com.example.notes, character for character.
     */
    private static final String REZAS_COMMENT = "کاش همگام‌سازی هم داشت.";
    private static final String SARAS_COMMENT = "خیلی کاربردی است، ممنون.";

    @Before
    public void newProcess() {
        // Runs before every test in this class, ahead of any activity being built.
        ProgramUser.newProcess();
    }

    @Test
    public void signedInUserReadsCommentsUnderTheChartAndLikesAndUnlikesOne() {
        install("com.example.notes", 12, "2.3");
        MainActivity activity = signedInDetails("9121111111", "com.example.notes");
        JsonObject app = serverDetails("com.example.notes").getAsJsonObject("app");
        // The expected raters count is the sum of the five star counts from the server's own
        // details JSON. For example, counts 1, 0, 2, 3 and 4 give "10".
        long raters = 0;
        for (String star : new String[]{"oneStar", "twoStar", "threeStar", "fourStar", "fiveStar"}) {
            raters += app.get(star).getAsLong();
        }
        assertEquals(String.valueOf(raters), text(activity.findViewById(R.id.ratersCount)));
        // Locale.ENGLISH keeps the expected text in ASCII digits with a dot whatever the default
        // locale is, so a rate of 4.1 is expected as "4.10".
        assertEquals(String.format(Locale.ENGLISH, "%.2f", app.get("rate").getAsFloat()), text(activity.findViewById(R.id.average)));

        // commentList waits both for the dialog and for laid-out rows, because rowOf can only
        // search rows that are attached children.
        activity.findViewById(R.id.button_continueComments).performClick();
        ListView comments = commentList();
        // The first fetch asks for page 1 with 30 items and carries the numeric id the server
        // holds for the account named here.
        assertTrue(server().requestLog().contains("GET /api/apps/com.example.notes/comments?page=1&pageSize=30&id="
                + server().userId("sara@example.com")));
        View row = rowOf(comments, REZAS_COMMENT);
        assertEquals("0", text(row.findViewById(R.id.textView_count)));

        row.findViewById(R.id.imageView_liked).performClick();
        // The row is looked up again inside the wait instead of reusing row, since the list may
        // rebind its child views when the like answer updates the adapter.
        idleUntil(() -> "1".equals(text(rowOf(comments, REZAS_COMMENT).findViewById(R.id.textView_count))), 10000);
        // 2 is the server's id for the REZAS_COMMENT comment, the same id the unlike request below
        // uses.
        assertTrue(server().requestLog().contains("POST /api/apps/com.example.notes/comments/2/like"));

        // A second tap on the heart of a row the user already likes sends an unlike, which brings
        // the count back to 0.
        rowOf(comments, REZAS_COMMENT).findViewById(R.id.imageView_liked).performClick();
        idleUntil(() -> "0".equals(text(rowOf(comments, REZAS_COMMENT).findViewById(R.id.textView_count))), 10000);
        assertTrue(server().requestLog().contains("POST /api/apps/com.example.notes/comments/2/unlike"));
    }

    @Test
    public void aFailedLikeOrUnlikeKeepsTheCountAndAnAnswerAfterClosingIsIgnored() {
        install("com.example.notes", 12, "2.3");
        MainActivity activity = signedInDetails("9121111111", "com.example.notes");
        activity.findViewById(R.id.button_continueComments).performClick();
        ListView comments = commentList();
        rowOf(comments, REZAS_COMMENT).findViewById(R.id.imageView_liked).performClick();
        // The comment is liked first so the failing unlike below has a like to undo.
        idleUntil(() -> "1".equals(text(rowOf(comments, REZAS_COMMENT).findViewById(R.id.textView_count))), 10000);

        // The finally block brings the server back up even when an assertion fails, so the rest of
        // this test and later tests see a working server.
        server().setDown(true);
        try {
            rowOf(comments, REZAS_COMMENT).findViewById(R.id.imageView_liked).performClick();
            idleUntil(() -> activity.getString(R.string.failed_to_unlike).equals(ShadowToast.getTextOfLatestToast()), 10000);
            // After the failed unlike the count still reads 1, so no change is kept once the
            // request fails.
            assertEquals("1", text(rowOf(comments, REZAS_COMMENT).findViewById(R.id.textView_count)));
            rowOf(comments, SARAS_COMMENT).findViewById(R.id.imageView_liked).performClick();
            idleUntil(() -> activity.getString(R.string.failed_to_like).equals(ShadowToast.getTextOfLatestToast()), 10000);
            // SARAS_COMMENT already shows a count of 1 here, and the failed like leaves it at 1.
            assertEquals("1", text(rowOf(comments, SARAS_COMMENT).findViewById(R.id.textView_count)));
        } finally {
            server().setDown(false);
        }

        // a double tap asks twice; the comments are closed before the first answer arrives
        Dialog dialog = ProgramUser.dialogWith(R.id.listView_comments);
        String unlike = "POST /api/apps/com.example.notes/comments/2/unlike";
        // This baseline counts exactly matching log lines, so the condition below only fires on an
        // unlike sent by the double tap.
        int unlikes = java.util.Collections.frequency(server().requestLog(), unlike);
        // The heart is captured once so both taps land on the same view, even if the list rebinds
        // in between.
        View heart = rowOf(comments, REZAS_COMMENT).findViewById(R.id.imageView_liked);
        answerAfterLeaving(() -> {
            heart.performClick();
            heart.performClick();
        }, () -> java.util.Collections.frequency(server().requestLog(), unlike) > unlikes, dialog::onBackPressed);
        // The dialog stays closed and the test gets this far, which shows that the late answer is
        // dropped after leaving.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void likingNeedsASignedInUserAndTheAppInstalled() {
        // No install and no sign-in, so the guest case is tested on its own.
        MainActivity guest = details("com.example.notes");
        guest.findViewById(R.id.button_continueComments).performClick();
        ListView comments = commentList();
        rowOf(comments, REZAS_COMMENT).findViewById(R.id.imageView_liked).performClick();
        idleFor(300);
        // The sign-in prompt is looked for as a view anywhere under the list's root rather than as
        // a toast.
        assertTrue(viewWithText(comments.getRootView(), guest.getString(R.string.must_login_for_like_comment)) != null);

        // This user is signed in but com.example.sudoku was never installed, so the only missing
        // condition is the install.
        MainActivity signedIn = signedInDetails("9122222222", "com.example.sudoku");
        signedIn.findViewById(R.id.button_continueComments).performClick();
        ListView sudoku = commentList();
        rowOf(sudoku, "تبلیغاتش زیاد است.").findViewById(R.id.imageView_liked).performClick();
        assertEquals(signedIn.getString(R.string.must_install_for_like_comment), ShadowToast.getTextOfLatestToast());
        // 4 is the server id of the sudoku comment tapped above. No like request may reach the
        // server for it.
        assertFalse(server().requestLog().contains("POST /api/apps/com.example.sudoku/comments/4/like"));
    }

    @Test
    public void guestIsSentToLoginThenPostsACommentWithStarsThatZeroStarsCannotSend() {
        install("com.example.recipes", 21, "3.2");
        MainActivity guest = details("com.example.recipes");
        // A guest tapping this button starts LoginActivity and passes the package id, so the login
        // can lead back to these details.
        guest.findViewById(R.id.button_showComments).performClick();
        Intent login = ProgramUser.started(guest, LoginActivity.class);
        assertEquals("com.example.recipes", login.getStringExtra("current-fragment-package-id"));

        Intent back = ProgramUser.signIn(login, "9121111111");
        // The intent returned after sign-in carries this action, which makes the rebuilt
        // MainActivity reopen the app details.
        assertEquals("APP_DETAIL_FRAGMENT", back.getAction());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        // The details reload from the server after the new activity is built, so the wait is as
        // long as in details.
        idleUntil(() -> activity.findViewById(R.id.button_showComments) != null, 20000);
        activity.findViewById(R.id.button_showComments).performClick();
        Dialog dialog = commentDialog();

        ((EditText) dialog.findViewById(R.id.editTextComment)).setText("دستورهای خوبی دارد");
        dialog.findViewById(R.id.ButtonSend).performClick();
        idleFor(300);
        // Sending without stars shows a message inside the dialog and no comment request is
        // logged.
        assertTrue(viewWithText(dialog.getWindow().getDecorView(), activity.getString(R.string.enter_app_rate_for_comment)) != null);
        assertFalse(server().requestLog().contains("POST /api/apps/com.example.recipes/comments"));

        // The text is typed again after this tap, because the form it opens is filled from
        // scratch.
        dialog.findViewById(R.id.buttonAddComment).performClick();
        idleFor(300);
        ((EditText) dialog.findViewById(R.id.editTextComment)).setText("دستورهای خوبی دارد");
        ((RatingBar) dialog.findViewById(R.id.commentRatingBar)).setRating(4);
        dialog.findViewById(R.id.ButtonSend).performClick();
        // The server stores a comment as rating and text joined by "|", so 4 stars with this text
        // read "4|دستورهای خوبی دارد".
        idleUntil(() -> "4|دستورهای خوبی دارد".equals(server().commentOf("sara@example.com", "com.example.recipes")), 10000);
        // The posted comment also shows up in the same dialog's list without reopening it.
        idleUntil(() -> viewWithText(dialog.findViewById(R.id.listView_comments), "دستورهای خوبی دارد") != null, 10000);
    }

    @Test
    public void commentsOpenedAgainAfterPostingAreFetchedAnew() {
        install("com.example.chat", 88, "5.4.2");
        MainActivity activity = signedInDetails("9121111111", "com.example.chat");
        activity.findViewById(R.id.button_showComments).performClick();
        Dialog dialog = commentDialog();
        ListView first = dialog.findViewById(R.id.listView_comments);
        // The list has to be filled once before posting, so that the later reopening is a second
        // fetch.
        idleUntil(() -> first.getAdapter() != null && first.getAdapter().getCount() > 0, 10000);
        ((EditText) dialog.findViewById(R.id.editTextComment)).setText("گفتگوی گروهی خوبی دارد");
        ((RatingBar) dialog.findViewById(R.id.commentRatingBar)).setRating(3);
        dialog.findViewById(R.id.ButtonSend).performClick();
        idleUntil(() -> "3|گفتگوی گروهی خوبی دارد".equals(server().commentOf("sara@example.com", "com.example.chat")), 10000);
        dialog.onBackPressed();
        // This lets the dialog finish closing before the comments are opened again.
        idleFor(300);

        activity.findViewById(R.id.button_continueComments).performClick();
        ListView comments = commentList();
        // The reopened list is checked for a comment that the server returns for com.example.chat.
        assertTrue(viewWithText(comments, "گاهی اعلان‌ها دیر می‌رسد") != null);
    }

    @Test
    public void commentingNeedsTheAppInstalled() {
        // com.example.english is never installed in this test.
        MainActivity activity = signedInDetails("9122222222", "com.example.english");
        activity.findViewById(R.id.button_showComments).performClick();
        idleFor(300);
        assertTrue(showsText(activity, activity.getString(R.string.must_install_for_comment)));
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // Any dialog still showing must lack the rating bar, meaning no comment form was
            // opened.
            assertTrue(!shown.isShowing() || shown.findViewById(R.id.commentRatingBar) == null);
        }
    }

    @Test
    public void aUserWithoutFirstNameIsAskedForOneAndANumberIsRefused() {
        install("com.example.weather", 15, "2.0");
        // This account has no first name on the server, so tapping the comments button asks for
        // one first.
        MainActivity activity = signedInDetails("9350000412", "com.example.weather");
        activity.findViewById(R.id.button_showComments).performClick();
        Dialog nameDialog = ProgramUser.dialogWith(R.id.name);
        EditText name = nameDialog.findViewById(R.id.name);

        name.setText("12345");
        nameDialog.findViewById(R.id.ok).performClick();
        // A name made only of digits is refused with a toast, and the name dialog stays open for
        // another try.
        assertEquals(activity.getString(R.string.fill_correct), ShadowToast.getTextOfLatestToast());

        name.setText("مینا");
        nameDialog.findViewById(R.id.ok).performClick();
        // This returns only once the comment form with its rating bar is shown, which happens
        // after the name is accepted.
        ProgramUser.dialogWith(R.id.commentRatingBar);
        // The server keys this user by the number with a leading zero, unlike the number typed at
        // sign-in.
        long id = server().userId("09350000412");
        assertTrue(server().requestLog().contains("POST /api/users/" + id));
        // After the name is saved to the user record, the current user is fetched again.
        assertTrue(server().requestLog().contains("GET /api/users/current"));
        assertFalse(nameDialog.isShowing());
    }

    // ---- the user's steps ----

    private MainActivity details(String packageId) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageId));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        // Up to 20 s of looper time is allowed for the server details to load. The extra 300 ms
        // lets views bound after that button settle.
        idleUntil(() -> activity.findViewById(R.id.button_continueComments) != null, 20000);
        idleFor(300);
        return activity;
    }

    /** Signs in from the drawer header, then opens the app's details by its link. */
    private MainActivity signedInDetails(String phone, String packageId) {
        // This first activity is only used to reach the drawer header; the details shown at the
        // end come from a fresh activity.
        MainActivity first = details(packageId);
        ((NavigationView) first.findViewById(R.id.navigation_view)).getHeaderView(0).performClick();
        Intent login = ProgramUser.started(first, LoginActivity.class);
        // The intent returned by sign-in is set up in a MainActivity so the activity receives the
        // result, and the activity itself is not used afterwards.
        Robolectric.buildActivity(MainActivity.class, ProgramUser.signIn(login, phone)).setup();
        // Opening the details again after sign-in means the screen is built with the signed-in
        // account.
        return details(packageId);
    }

    private static Dialog commentDialog() {
        Dialog dialog = ProgramUser.dialogWith(R.id.listView_comments);
        // This gives the dialog time to start its first fetch before callers look at its list.
        idleFor(300);
        return dialog;
    }

    private static ListView commentList() {
        ListView list = commentDialog().findViewById(R.id.listView_comments);
        // The adapter needs data and the ListView needs laid-out children, because rowOf only
        // walks getChildAt.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && list.getChildCount() > 0, 10000);
        return list;
    }

    private static View rowOf(ListView list, String content) {
        // Only child views currently attached are searched, so a comment scrolled out of view is
        // not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (viewWithText(list.getChildAt(i).findViewById(R.id.textView_content), content) != null) {
                return list.getChildAt(i);
            }
        }
        // Failing with the content text makes a missing row show which comment was expected.
        throw new AssertionError("no comment " + content);
    }

    /** The details the server sends for the app. */
    private static JsonObject serverDetails(String packageId) {
        // The details are fetched straight from the server, so expected values always match what
        // the app was sent.
        try (InputStream in = new URL(server().baseUrl() + "/api/apps/" + packageId + "/new").openStream()) {
            return JsonParser.parseReader(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
        } catch (IOException e) {
            // The IOException becomes an AssertionError, which fails the test without a throws
            // clause on callers.
            throw new AssertionError(e);
        }
    }

    /**
     * The package is registered with the shadow PackageManager, so the app under test sees
     * packageId as installed with this version code and name.
     */
    private void install(String packageId, int versionCode, String versionName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageId;
        info.versionCode = versionCode;
        info.versionName = versionName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageId;
        shadowOf(context().getPackageManager()).installPackage(info);
    }

    private static String text(View view) {
        // The view must be a TextView; anything else fails with a ClassCastException.
        return ((TextView) view).getText().toString();
    }

}
