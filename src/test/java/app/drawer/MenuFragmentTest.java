/*
 * Drives the menu reached from the home screen's More tab: the about, FAQ and news pages, the
 * support message form, and logout. openMore runs before each test, signing in and opening
 * MenuFragment, and back returns there and waits for it, so every section in a test starts from
 * the menu's buttons. Page contents are checked as texts from the test server, and the form test
 * reads what the server received.
 */
package app.drawer;

import static com.hrm.android.market.testing.NewerScreens.clickText;
import static com.hrm.android.market.testing.NewerScreens.shown;
import static com.hrm.android.market.testing.NewerScreens.tapAndDraw;
import static com.hrm.android.market.testing.MarketTestBase.textsIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.hrm.android.market.Activity.LoginActivity;
import com.hrm.android.market.Activity.MainActivity;
import com.hrm.android.market.R;
import com.hrm.android.market.testing.MarketTestBase;
import com.hrm.android.market.testing.NewerScreens;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.drawer.news.NewsDetailFragment;
import app.drawer.news.NewsListFragment;

public class MenuFragmentTest extends MarketTestBase {

    /**
     * Set afresh by openMore before each test.
     */
    private MainActivity main;

    @Before
    public void openMore() {
        main = NewerScreens.mainAs("09121111111");
        // Waits for the home screen's content before tapping More, so the tap lands on a loaded
        // screen.
        idleUntil(() -> showsText(main, "پرفروش‌ها"), 20000);
        clickText(main, "بیشتر");
        idleUntil(() -> shown(main) instanceof MenuFragment, 5000);
    }

    private void back() {
        main.onBackPressed();
        // Waiting for the menu again lets the next tapAndDraw find the menu's buttons.
        idleUntil(() -> shown(main) instanceof MenuFragment, 5000);
    }

    @Test
    public void aboutFaqAndNewsShowTheServersPages() {
        tapAndDraw(main.findViewById(R.id.about_us_btn), () -> shown(main) instanceof AboutFragment);
        idleUntil(() -> showsText(main, "این فروشگاه برنامه‌ها، بازی‌ها"), 10000);
        back();

        tapAndDraw(main.findViewById(R.id.faq_btn), () -> shown(main) instanceof FaqFragment);
        idleUntil(() -> showsText(main, "خرید و پرداخت"), 10000);
        // The FAQ opens in two levels: a category shows its questions and a question shows its
        // answer; each assertFalse before a click proves the text was hidden until then.
        assertFalse(showsText(main, "چگونه اعتبار بخرم؟"));
        clickText(main, "خرید و پرداخت");
        idleUntil(() -> showsText(main, "چگونه اعتبار بخرم؟"), 5000);
        assertFalse(showsText(main, "از پنل کاربری، افزایش اعتبار را بزنید."));
        clickText(main, "چگونه اعتبار بخرم؟");
        idleUntil(() -> showsText(main, "از پنل کاربری، افزایش اعتبار را بزنید."), 5000);
        back();

        tapAndDraw(main.findViewById(R.id.news_btn), () -> shown(main) instanceof NewsListFragment);
        idleUntil(() -> showsText(main, "بازی‌های تازه این هفته") && showsText(main, "برندگان مسابقه اردیبهشت"), 10000);
        clickText(main, "بازی‌های تازه این هفته");
        idleUntil(() -> shown(main) instanceof NewsDetailFragment && showsText(main, "پنج بازی تازه به فروشگاه آمد."), 10000);

        // a news page left before it arrives
        main.onBackPressed();
        // Back from a news page returns to the list, which must still hold the second item to
        // click.
        idleUntil(() -> shown(main) instanceof NewsListFragment && showsText(main, "برندگان مسابقه اردیبهشت"), 5000);
        // Single-news requests made so far are counted, so the condition only holds once the new
        // page has asked for its item.
        long asked = server().requestLog().stream().filter(r -> r.startsWith("GET /api/v2/news/single/")).count();
        answerAfterLeaving(() -> clickText(main, "برندگان مسابقه اردیبهشت"), () -> shown(main) instanceof NewsDetailFragment
                && server().requestLog().stream().filter(r -> r.startsWith("GET /api/v2/news/single/")).count() > asked, main::onBackPressed);
        // Leaving before the news item arrives keeps the list on screen.
        assertTrue(shown(main) instanceof NewsListFragment);
    }

    @Test
    public void feedbackIsRefusedUntilTheRequiredFieldsAreFilledAndTheEmailMayStayEmpty() {
        tapAndDraw(main.findViewById(R.id.contact_us_btn), () -> shown(main) instanceof FeedbackFragment);
        clickText(main, "ارسال پیام به پشتیبانی");
        Dialog form = ShadowDialog.getLatestDialog();
        // The phone field is filled in with the signed-in user's number.
        assertEquals("09121111111", ((EditText) form.findViewById(R.id.phone_edittext)).getText().toString());
        ((EditText) form.findViewById(R.id.first_name_edittext)).setText("سارا");
        ((EditText) form.findViewById(R.id.subject_edittext)).setText("دانلود");
        ((EditText) form.findViewById(R.id.message_edittext)).setText("دانلود نیمه‌کاره می‌ماند");
        // The feedback count taken before the submit shows whether the refused submit sent
        // anything.
        int sent = server().feedback().size();
        form.findViewById(R.id.button_submit).performClick();
        // With the last name left empty, the form shows the validation message inside the dialog
        // and nothing reaches the server.
        idleFor(500);
        assertTrue(textsIn(form.getWindow().getDecorView()).contains(main.getString(R.string.fields_validation)));
        assertEquals(sent, server().feedback().size());

        ((EditText) form.findViewById(R.id.last_name_edittext)).setText("احمدی");
        form.findViewById(R.id.button_submit).performClick();
        // With every required field filled, the dialog closes itself once the message is sent.
        idleUntil(() -> !form.isShowing(), 10000);
        assertEquals("پیام شما رسید", ShadowToast.getTextOfLatestToast());
        String body = server().feedback().get(server().feedback().size() - 1);
        // The last body received holds the message and an empty email, so the email is optional;
        // the body is the failure message.
        assertTrue(body, body.contains("دانلود نیمه‌کاره می‌ماند") && body.contains("\"email\":\"\""));
    }

    @Test
    public void logoutLeadsToLogin() {
        tapAndDraw(main.findViewById(R.id.logout_btn), () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // getBoolean defaults to true here, so the assertion passes only if logout stored false
        // under the login key.
        assertFalse(main.getSharedPreferences("login_shared", 0).getBoolean("login_key", true));
    }
}
