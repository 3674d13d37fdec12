package com.hrm.android.market.main.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.hrm.android.market.R;
import com.hrm.android.market.login.LoginActivity;
import com.hrm.android.market.testing.MarketTestBase;
import com.hrm.android.market.testing.ProgramUser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Another app's market://rate link opens the comment dialog, after a login. */
public class RateActivityTest extends MarketTestBase {

    @Before
    public void newProcess() {
        // Resets the simulated process so a login from an earlier test does not carry over.
        ProgramUser.newProcess();
    }

    @Test
    public void rateLinkFromAnotherAppAsksForLoginThenPostsTheStarsAndComment() {
        Intent fromOtherApp = rateLink("com.example.flashlight");
        // Checks that the manifest routes the rate link to this activity, not only that the
        // activity works when built directly.
        ResolveInfo handler = context().getPackageManager().resolveActivity(fromOtherApp, 0);
        assertEquals(RateActivity.class.getName(), handler.activityInfo.name);
        RateActivity link = Robolectric.buildActivity(RateActivity.class, fromOtherApp).setup().get();
        assertEquals(link.getString(R.string.must_login_for_comment), ShadowToast.getTextOfLatestToast());
        assertTrue(link.isFinishing());
        Intent login = ProgramUser.started(link, LoginActivity.class);
        // The "rate" marker tells the login screen where to return after sign-in.
        assertEquals("rate", login.getStringExtra(LoginActivity.CURRENT_ACTIVITY));

        Intent back = ProgramUser.signIn(login, "9122222222");
        RateActivity rate = Robolectric.buildActivity(RateActivity.class, back).setup().get();
        Dialog dialog = ProgramUser.dialogWith(R.id.commentRatingBar);
        assertEquals("چراغ قوه روشن", ((TextView) dialog.findViewById(R.id.textView_app_name)).getText().toString());

        ((RatingBar) dialog.findViewById(R.id.commentRatingBar)).setRating(5);
        ((EditText) dialog.findViewById(R.id.editTextComment)).setText("نور خوبی دارد");
        dialog.findViewById(R.id.ButtonSend).performClick();
        // The test server reports stars and text joined by a bar, so 5 stars with this comment
        // reads back as the expected string.
        idleUntil(() -> "5|نور خوبی دارد".equals(server().commentOf("reza@example.com", "com.example.flashlight")), 10000);
        // After posting, the activity closes itself.
        idleUntil(rate::isFinishing, 10000);
    }

    @Test
    public void rateLinkWithALanguageParameterRatesThatApp() {
        // The hl parameter is appended to the id value, yet the dialog below still shows the chess
        // app's title, so the id is read without it.
        RateActivity link = Robolectric.buildActivity(RateActivity.class, rateLink("com.example.chess&hl=fa")).setup().get();
        Intent back = ProgramUser.signIn(ProgramUser.started(link, LoginActivity.class), "9121111111");
        Robolectric.buildActivity(RateActivity.class, back).setup();
        Dialog dialog = ProgramUser.dialogWith(R.id.commentRatingBar);
        assertEquals("شطرنج ایرانی", ((TextView) dialog.findViewById(R.id.textView_app_name)).getText().toString());
    }

    @Test
    public void rateLinkOfAnUnknownAppSaysItWasNotFound() {
        RateActivity link = Robolectric.buildActivity(RateActivity.class, rateLink("com.example.nothing")).setup().get();
        Intent back = ProgramUser.signIn(ProgramUser.started(link, LoginActivity.class), "9121111111");
        RateActivity rate = Robolectric.buildActivity(RateActivity.class, back).setup().get();
        // An unknown package ends the activity with the not-found toast instead of showing a
        // dialog.
        idleUntil(rate::isFinishing, 10000);
        assertEquals(rate.getString(R.string.caption_app_not_found), ShadowToast.getTextOfLatestToast());
    }

    private static Intent rateLink(String packageId) {
        // The package id is concatenated as is, so any extra query text such as hl stays in the
        // URI.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://rate?id=" + packageId));
    }
}
