/*
 * Covers the first start of the market: the intro screen, the welcome dialog with the version, and
 * the single home-screen shortcut broadcast. A second start must not repeat any of these, and a
 * HUAWEI manufacturer must get the welcome but no shortcut. It also walks the intro pager and the
 * button that finishes the intro.
 */
package com.hrm.android.market.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.hrm.android.market.R;
import com.hrm.android.market.main.view.MainActivity;
import com.hrm.android.market.testing.ProgramTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;
import java.util.stream.Collectors;

public class IntroActivityTest extends ProgramTestBase {

    @Test
    public void theFirstStartShowsTheIntroTheWelcomeDialogAndAddsAHomeScreenShortcutOnce() {
        MainActivity activity = startAtHome();
        // On a first start, the intro is the first activity the launcher starts.
        assertEquals(IntroActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(activity.getString(R.string.version) + " ۶.۱.۰",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Shortcuts are found among all broadcasts the application sent, by the launcher's
        // install-shortcut action; exactly one, carrying the market's name, is expected.
        List<Intent> shortcuts = shadowOf(activity.getApplication()).getBroadcastIntents().stream()
                .filter(intent -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction()))
                .collect(Collectors.toList());
        assertEquals(1, shortcuts.size());
        assertEquals(activity.getString(R.string.avval_market), shortcuts.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));

        // The first launcher is paused and stopped and the dialog record is reset, so anything
        // seen after the next start belongs to that start alone.
        homeController.pause().stop();
        ShadowAlertDialog.reset();
        MainActivity again = startAtHome();
        // Drains every activity the second start launched; implicit intents have no component and
        // are compared as "null".
        for (Intent next = shadowOf(again).getNextStartedActivity(); next != null; next = shadowOf(again).getNextStartedActivity()) {
            assertNotEquals(IntroActivity.class.getName(), String.valueOf(next.getComponent() == null ? null : next.getComponent().getClassName()));
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theIntroPagesTellTheStoryAndItsButtonEntersTheMarket() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.pager);
        String[] titles = intro.getResources().getStringArray(R.array.titles);
        assertEquals(titles.length, pager.getAdapter().getCount());
        assertTrue(showsText(intro, titles[0]));
        // Moves to the third page; the short idle lets the pager lay it out before its title is
        // looked for.
        pager.setCurrentItem(2);
        idleFor(300);
        assertTrue(showsText(intro, titles[2]));

        intro.findViewById(R.id.home).performClick();
        assertTrue(intro.isFinishing());
    }

    @Test
    public void onAHuaweiDeviceTheFirstStartWelcomesButAddsNoShortcut() {
        ShadowBuild.setManufacturer("HUAWEI");
        MainActivity activity = startAtHome();
        assertEquals(activity.getString(R.string.version) + " ۶.۱.۰",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().stream()
                .noneMatch(intent -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())));
    }
}
