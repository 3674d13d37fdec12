/*
 * Drives the feedback screen from end to end: each test opens it from the drawer of a launched
 * main activity, fills the email and message fields and taps send. It then reads the outcome from
 * the test server's log, its stored feedback bodies or the fragment on top. Success pops the
 * screen, invalid input is refused before any request, and a server outage keeps the form open
 * with a failure caption.
 */
package com.hrm.android.market.feedback.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.google.android.material.navigation.NavigationView;
import com.hrm.android.market.R;
import com.hrm.android.market.main.view.MainActivity;
import com.hrm.android.market.testing.ProgramTestBase;

import org.junit.Test;

public class FeedbackSubmissionFragmentTest extends ProgramTestBase {

    /**
     * Fires the drawer's feedback item directly through the menu, then waits up to five seconds
     * for the feedback fragment to be the top screen.
     */
    private MainActivity openFeedbackFromTheDrawer() {
        MainActivity activity = startAtHome();
        ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.feedback, 0);
        idleUntil(() -> topScreen(activity) instanceof FeedbackSubmissionFragment, 5000);
        return activity;
    }

    @Test
    public void aMessageWithAnEmailIsSentAndTheScreenCloses() {
        MainActivity activity = openFeedbackFromTheDrawer();
        ((EditText) activity.findViewById(R.id.edit_text_email)).setText("nima@example.com");
        ((EditText) activity.findViewById(R.id.edit_text_feedback)).setText("لطفاً کتاب‌های صوتی بیشتری بگذارید");
        activity.findViewById(R.id.button_send_feedback).performClick();
        // The screen is expected to pop after a successful send, leaving no fragment on top.
        idleUntil(() -> topScreen(activity) == null, 10000);
        // Both values must appear in the same stored body, so a request that carries only one of
        // them does not count.
        assertTrue(server().feedback().stream().anyMatch(body -> body.contains("nima@example.com")
                && body.contains("لطفاً کتاب‌های صوتی بیشتری بگذارید")));
    }

    @Test
    public void anEmptyMessageOrABadEmailIsRefusedOnTheFormAndNothingIsSent() {
        MainActivity activity = openFeedbackFromTheDrawer();
        // Baseline count of feedback posts; comparing against it at the end shows this test sent
        // nothing, whatever earlier tests did.
        long sent = requests("POST /api/common/contactus");
        EditText email = activity.findViewById(R.id.edit_text_email);
        EditText text = activity.findViewById(R.id.edit_text_feedback);
        activity.findViewById(R.id.button_send_feedback).performClick();
        assertEquals(activity.getString(R.string.error_email_format), email.getError().toString());
        assertEquals(activity.getString(R.string.error_message_not_empty), text.getError().toString());

        // Errors are cleared before the second tap so the assertions below see only what that tap
        // sets.
        email.setText("nima@example");
        email.setError(null);
        text.setText("سلام");
        text.setError(null);
        activity.findViewById(R.id.button_send_feedback).performClick();
        // Gives any asynchronous send time to reach the server before the request count is
        // compared.
        idleFor(500);
        assertEquals(activity.getString(R.string.error_email_format), email.getError().toString());
        assertNull(text.getError());
        assertEquals(sent, requests("POST /api/common/contactus"));
    }

    @Test
    public void whenTheServerFailsTheFormStaysAndSaysSo() {
        MainActivity activity = openFeedbackFromTheDrawer();
        ((EditText) activity.findViewById(R.id.edit_text_email)).setText("nima@example.com");
        ((EditText) activity.findViewById(R.id.edit_text_feedback)).setText("سلام");
        server().setDown(true);
        try {
            activity.findViewById(R.id.button_send_feedback).performClick();
            idleUntil(() -> showsText(activity, activity.getString(R.string.caption_feedback_submission_failed)), 10000);
        } finally {
            // Restored in finally so a failed wait cannot leave the shared server down for later
            // tests.
            server().setDown(false);
        }
        assertTrue(topScreen(activity) instanceof FeedbackSubmissionFragment);
    }
}
