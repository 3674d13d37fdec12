/*
 * Checks how the FAQ screen reacts when the connection drops and returns. Going offline must raise
 * a dialog; reconnecting must close it and load the FAQ list exactly once more. The test reaches
 * the FAQ through the more tab and its menu, fakes a task list with MainActivity on top, and
 * switches the network through connection(). Counting FAQ list requests in the server log before
 * and after the reconnect proves a single reload.
 */
package app.dialog;

import static com.hrm.android.market.testing.NewerScreens.clickText;
import static com.hrm.android.market.testing.NewerScreens.shown;
import static com.hrm.android.market.testing.NewerScreens.tapAndDraw;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.hrm.android.market.Activity.MainActivity;
import com.hrm.android.market.R;
import com.hrm.android.market.testing.MarketTestBase;
import com.hrm.android.market.testing.NewerScreens;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Collections;

import app.drawer.FaqFragment;

public class NetworkLoadingDialogTest extends MarketTestBase {

    /**
     * A null active network means offline. Sending CONNECTIVITY_ACTION lets registered receivers
     * see the change, and the 200 ms idle gives them time to run before the caller asserts.
     */
    private void connection(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleFor(200);
    }

    @Test
    public void theOfflineDialogClosesAndTheScreenReloadsWhenTheConnectionReturns() {
        MainActivity main = NewerScreens.mainAs("09121111111");
        idleUntil(() -> showsText(main, "پرفروش‌ها"), 20000);
        clickText(main, "بیشتر");
        idleUntil(() -> shown(main) instanceof app.drawer.MenuFragment, 5000);
        tapAndDraw(main.findViewById(R.id.faq_btn), () -> shown(main) instanceof FaqFragment);
        idleUntil(() -> showsText(main, "خرید و پرداخت"), 10000);
        // the host's part: the task list a device gives the app (its own task, MainActivity on top)
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(main, MainActivity.class);
        // One task whose top activity is MainActivity becomes the only entry the ActivityManager
        // reports.
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        connection(false);
        Dialog offline = ShadowDialog.getLatestDialog();
        assertTrue(offline.isShowing());
        // The count is taken while offline, so the later wait needs exactly one additional
        // request.
        long faqLoads = server().requestLog().stream().filter("GET /api/v2/faq/list"::equals).count();

        connection(true);
        assertFalse(offline.isShowing());
        // Both parts must hold: exactly one new list request, and the group title drawn again.
        idleUntil(() -> server().requestLog().stream().filter("GET /api/v2/faq/list"::equals).count() == faqLoads + 1
                && showsText(main, "خرید و پرداخت"), 10000);
        assertTrue(shown(main) instanceof FaqFragment);
    }
}
