/*
 * Drives MainActivity under Robolectric through an app's details screen and the screens reached
 * from it. Each test checks what the screen shows and which requests reach server() from
 * MarketTestBase. Most tests enter through openByLink, which starts the activity with a market
 * details link and waits for the contact and badge views. The first test instead enters from home
 * by tapping an app's name. Intents the screen starts are read back through ProgramUser.started
 * and checked for action, data, extras and component.
 */
package com.hrm.android.market.app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.hrm.android.market.R;
import com.hrm.android.market.main.view.MainActivity;
import com.hrm.android.market.main.view.ShamadActivity;
import com.hrm.android.market.testing.MarketTestBase;
import com.hrm.android.market.testing.ProgramUser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/** An app's details and what is reached from them. */
public class AppDetailFragmentTest extends MarketTestBase {

    /**
     * JUnit runs this before every Test method, not once per class, so each test begins from a
     * fresh ProgramUser.newProcess call rather than from what the previous test left.
     */
    @Before
    public void newProcess() {
        ProgramUser.newProcess();
    }

    @Test
    public void homeItemOpensDetailsWithScreenshotsNewFeaturesInfoAndDeveloperContact() {
        // No intent is given, so the activity opens on home rather than on a details link; setup()
        // takes it through create, start and resume.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> showsText(activity, "یادداشت سریع"), 20000);
        idleFor(5500);
        clickText(activity, "یادداشت سریع");
        // The developer's name appearing is the sign that the details have loaded; everything
        // below is read only after it.
        idleUntil(() -> showsText(activity, "نرم‌افزار نوآوران"), 20000);

        // The logged request ties the tapped name to com.example.notes and to the "new" endpoint
        // that details are fetched from.
        assertTrue(server().requestLog().contains("GET /api/apps/com.example.notes/new"));
        assertTrue(showsText(activity, "یادداشت‌هایتان را سریع بنویسید"));
        assertTrue(showsText(activity, "• جستجوی سریع‌تر"));
        assertTrue(showsText(activity, "• رفع چند ایراد"));
        assertEquals("2.3", text(activity, R.id.AppVersionValue));
        // The version is compared exactly but the size only by its "4.2" prefix, so a unit or
        // further digits after it still pass.
        assertTrue(text(activity, R.id.AppSizeValue).startsWith("4.2"));

        // The strip holds one child per screenshot, four here; each child wraps the tappable image
        // as its first child, hence the two getChildAt calls.
        ViewGroup strip = activity.findViewById(R.id.screenShots);
        assertEquals(4, strip.getChildCount());
        ((ViewGroup) strip.getChildAt(1)).getChildAt(0).performClick();
        // Tapping index 1 must fetch mobile/2.jpg, so strip index i maps to file i+1; once that
        // request is logged, an image_pager fragment is expected.
        idleUntil(() -> server().requestLog().contains("GET /api/apps/com.example.notes/screenshot/mobile/2.jpg"), 10000);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("image_pager"));
        // Back closes the pager so the contact views underneath can be tapped; the short idle lets
        // the fragment transaction finish first.
        activity.onBackPressed();
        idleFor(500);

        activity.findViewById(R.id.textView_app_email_value).performClick();
        // The mail intent is read back with no class filter, so it must be the latest one the tap
        // started; the address is the first entry of the EXTRA_EMAIL array.
        Intent mail = ProgramUser.started(activity, null);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("notes@noavaran.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        activity.findViewById(R.id.textView_app_website_value).performClick();
        Intent site = ProgramUser.started(activity, null);
        // The website goes out as ACTION_VIEW with the URL as the intent's data string, not as an
        // extra.
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://noavaran.example", site.getDataString());
    }

    @Test
    public void relatedAppsAndTheDevelopersOtherAppsOpenTheirLists() {
        MainActivity activity = openByLink("com.example.notes");
        idleUntil(() -> showsText(activity, "گفتگوی خانوادگی"), 10000);

        activity.findViewById(R.id.relatedAppscontinueButton).performClick();
        // The related list's fragment is tagged "relatedApps" followed by the package id, so
        // finding it under that tag proves the list belongs to this app.
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("relatedAppscom.example.notes") != null, 5000);
        View related = activity.findViewById(R.id.otherApps_recycler_view);
        idleUntil(() -> viewWithText(related, "آشپزی خانگی") != null && viewWithText(related, "دیکشنری فارسی") != null, 10000);
        activity.onBackPressed();
        idleFor(500);

        activity.findViewById(R.id.developerAppscontinueButton).performClick();
        // Waiting on the recycler view alone is not enough: findViewById returns null until the
        // list fragment is attached, and the list is empty until a known name appears.
        idleUntil(() -> activity.findViewById(R.id.developer_recycler_view) != null
                && viewWithText(activity.findViewById(R.id.developer_recycler_view), "هواشناسی آسمان") != null, 10000);
        View developerApps = activity.findViewById(R.id.developer_recycler_view);
        assertTrue(viewWithText(developerApps, "گفتگوی خانوادگی") != null);
        assertTrue(viewWithText(developerApps, "چراغ قوه روشن") != null);
        // The query carries developerId 501, the current package id, page 1 and pageSize 100; the
        // current app must be absent from the results, as the last assertion checks.
        assertTrue(server().requestLog().contains("GET /api/apps?developerId=501&packageId=com.example.notes&page=1&pageSize=100"));
        assertNull(viewWithText(developerApps, "یادداشت سریع"));
    }

    @Test
    public void aSecondDevelopersListLoadsAfterTheFirstOneEnded() {
        MainActivity activity = openByLink("com.example.notes");
        activity.findViewById(R.id.developerAppscontinueButton).performClick();
        idleUntil(() -> activity.findViewById(R.id.developer_recycler_view) != null
                && viewWithText(activity.findViewById(R.id.developer_recycler_view), "هواشناسی آسمان") != null, 10000);
        // The first developer list is opened and closed here so that the second one below loads
        // after a previous list has already ended.
        activity.onBackPressed();
        idleFor(500);

        // From the related list of the first app, another developer's app and its "more" list.
        View relatedRow = activity.findViewById(R.id.showRelated);
        // Tapping a name in the related row opens another app's details on top of the first, whose
        // screen stays behind it.
        clickText(relatedRow, "دیکشنری فارسی");
        idleUntil(() -> showsText(activity, "گروه آموزشی دانا"), 10000);
        // visibleView is used because the first app's details stay in the fragment manager with
        // their own developer button, which activity.findViewById could return instead.
        idleUntil(() -> visibleView(activity, R.id.developerAppscontinueButton) != null, 10000);
        visibleView(activity, R.id.developerAppscontinueButton).performClick();
        // The second list must be asked for with the new app's developerId 503 and package id, not
        // with the first app's values.
        idleUntil(() -> server().requestLog().contains("GET /api/apps?developerId=503&packageId=com.example.dictionary&page=1&pageSize=100"), 10000);
        idleUntil(() -> viewWithText(visibleView(activity, R.id.developer_recycler_view), "پل کلمات") != null, 10000);
    }

    @Test
    public void aDetailsLinkWithALanguageParameterOpensThatApp() {
        // The language parameter is appended after the id; the details must still be those of
        // com.example.notes, shown by the 2.3 version.
        MainActivity activity = openByLink("com.example.notes&hl=fa");
        idleUntil(() -> showsText(activity, "نرم‌افزار نوآوران"), 10000);
        assertEquals("2.3", text(activity, R.id.AppVersionValue));
    }

    @Test
    public void shamadBadgeOpensTheLicencePageOfTheAppsCode() throws Exception {
        MainActivity activity = openByLink("com.example.notes");
        activity.findViewById(R.id.rel_shamad).performClick();
        // The badge tap starts ShamadActivity; that same intent then builds a new ShamadActivity
        // so the URL its WebView loads can be inspected.
        Intent intent = ProgramUser.started(activity, null);
        assertEquals(ShamadActivity.class.getName(), intent.getComponent().getClassName());

        ShamadActivity shamad = Robolectric.buildActivity(ShamadActivity.class, intent).setup().get();
        // The Robolectric shadow records the last URL given to the WebView; the app's code must
        // appear as the CodeShamad query value.
        String url = shadowOf((WebView) shamad.findViewById(R.id.web_view_shamad)).getLastLoadedUrl();
        assertEquals("http://logo.saramad.ir/verify.aspx?CodeShamad=1100234", url);
        // The host's part: the licence host answers from the stand-in server.
        Uri loaded = Uri.parse(url);
        // Only the path and query of the loaded URL are kept and replayed against
        // server().baseUrl(); the page that comes back must name both the code and the app.
        try (InputStream in = new URL(server().baseUrl() + loaded.getPath() + "?" + loaded.getQuery()).openStream()) {
            // With the \A delimiter the Scanner returns the whole stream as one token.
            String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            assertTrue(page.contains("1100234") && page.contains("یادداشت سریع"));
        }
    }

    @Test
    public void anAppWithoutShamadCodeShowsNoBadge() {
        MainActivity activity = openByLink("com.example.flashlight");
        // An app with no code must hide the badge with GONE, so it also takes no space in the
        // layout.
        assertEquals(View.GONE, activity.findViewById(R.id.rel_shamad).getVisibility());
    }

    @Test
    public void appIsSharedAsItsStoreLinkAndTheMarketApkThroughTellAFriend() throws Exception {
        // A messenger on the device that takes shared text.
        ComponentName share = new ComponentName("com.example.messenger", "com.example.messenger.ShareActivity");
        // The package gets a label so the share dialog can list it as "Messenger"; the activity
        // plus an ACTION_SEND filter for text/plain make it resolve as a share target.
        PackageInfo messenger = new PackageInfo();
        messenger.packageName = share.getPackageName();
        messenger.applicationInfo = new ApplicationInfo();
        messenger.applicationInfo.packageName = share.getPackageName();
        messenger.applicationInfo.nonLocalizedLabel = "Messenger";
        ShadowPackageManager packages = shadowOf(context().getPackageManager());
        packages.installPackage(messenger);
        packages.addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("text/plain");
        packages.addIntentFilterForActivity(share, filter);

        MainActivity activity = openByLink("com.example.notes");
        activity.findViewById(R.id.share).performClick();
        // The idle lets the share dialog appear before its list is looked up by AppCompat's
        // select_dialog_listview id.
        idleFor(300);
        ListView targets = ((AlertDialog) ProgramUser.dialogWith(androidx.appcompat.R.id.select_dialog_listview)).getListView();
        assertTrue(viewWithText(targets, "Messenger") != null);
        // Position 0 is taken as the messenger, the only share target this test adds to the
        // package manager.
        targets.performItemClick(targets.getChildAt(0), 0, 0);
        Intent shared = ProgramUser.started(activity, null);
        assertEquals("com.example.messenger.ShareActivity", shared.getComponent().getClassName());
        // The shared text is the app's store page address ending in its package id.
        assertEquals("https://www.market.example/frontpage/apps/com.example.notes", shared.getStringExtra(Intent.EXTRA_TEXT));

        NavigationView drawer = activity.findViewById(R.id.navigation_view);
        // Tell a friend starts a chooser whose EXTRA_INTENT wraps the real share: the APK MIME
        // type with a stream extra holding the file.
        drawer.getMenu().performIdentifierAction(R.id.tell_friend, 0);
        Intent chooserIntent = ProgramUser.started(activity, null);
        Intent apk = chooserIntent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/vnd.android.package-archive", apk.getType());
        assertNotNull(apk.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private MainActivity openByLink(String packageId) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageId));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        idleUntil(() -> activity.findViewById(R.id.rel_shamad) != null && activity.findViewById(R.id.textView_app_email_value) != null, 20000);
        idleFor(500);
        return activity;
    }

    private static String text(MainActivity activity, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if no
        // view has it.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The shown view with this id (screens further back keep theirs). */
    private static View visibleView(MainActivity activity, int id) {
        View found = null;
        // Every fragment is checked and a later match overwrites an earlier one, so with several
        // visible matches the one latest in getFragments wins; null when none match.
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && f.isVisible() && f.getView().findViewById(id) != null) {
                found = f.getView().findViewById(id);
            }
        }
        return found;
    }

    /** Taps the nearest clickable view around the text, as a finger on it would. */
    static void clickText(MainActivity activity, String text) {
        clickText(activity.getWindow().getDecorView(), text);
    }

    static void clickText(View root, String text) {
        View view = find(root, text);
        // Climbs from the view holding the text through its parents to the first one with a click
        // listener, so text inside a clickable row taps the row; if find returns null, the assert
        // fails naming the text.
        while (view != null && !view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        assertNotNull("nothing to tap on " + text, view);
        view.performClick();
    }

}
