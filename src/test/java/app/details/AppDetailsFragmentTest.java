/*
 * End-to-end tests of the app details screen against the test server. They start signed in, either
 * on home with a null link or straight on an app's page via an app link. They then drive the
 * buttons and check the fragments shown, the started intents, the downloaded file and the server's
 * counters. Counters are read before an action and compared afterwards, so earlier tests' traffic
 * doesn't matter.
 */
package app.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.hrm.android.market.Activity.MainActivity;
import com.hrm.android.market.Activity.WebViewDialogActivity;
import com.hrm.android.market.R;
import com.hrm.android.market.testing.SignedInNewerTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Collections;

import app.dialog.CreditPaymentDialog;
import app.util.AppHelper;
import app.util.FileOpener;

public class AppDetailsFragmentTest extends SignedInNewerTestBase {

    /**
     * The fragment currently in the main placeholder, which is the screen the user sees.
     */
    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
    }

    @Test
    public void anAppTappedOnHomeShowsItsDetails() {
        // A null link starts on the home screen, so the test reaches the details by tapping an app
        // there.
        MainActivity main = startSignedIn("09121210001", null);
        idleUntil(() -> showsText(main, "استاد سودوکو"), 20000);
        clickText(main, "استاد سودوکو");
        idleUntil(() -> showsText(main, main.getString(R.string.other_apps)), 20000);

        assertTrue(shown(main) instanceof AppDetailsFragment);
        assertTrue(showsText(main, "استودیو بازی پارس"));
        assertTrue(showsText(main, "هزاران جدول سودوکو در چهار سطح."));
        assertTrue(showsText(main, "9.5" + main.getString(R.string.megabyte)));
        assertTrue(showsText(main, main.getString(R.string.install)));
        // three screenshots, and the developer's other games
        assertEquals(3, ((RecyclerView) main.findViewById(R.id.screenshotRecycler)).getAdapter().getItemCount());
        assertTrue(showsText(main, "مسابقه در کویر"));
        assertTrue(showsText(main, "شطرنج ایرانی"));
    }

    @Test
    public void theDetailsPageLeadsToScreenshotsShamadSimilarAppsAndTheDevelopersApps() {
        // An app link opens that app's details page directly.
        MainActivity main = startSignedIn("09121210002", link("https://appstore.example/apps/com.example.notes"));
        idleUntil(() -> showsText(main, "یادداشت سریع") && showsText(main, "هواشناسی آسمان"), 20000);
        AppDetailsFragment details = (AppDetailsFragment) shown(main);

        // The Shamad badge must start the web dialog activity with the verify link as an extra.
        details.shamadLayout.performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewDialogActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://logo.saramad.ir/verify.aspx?CodeShamad=1100234", web.getStringExtra("shamadLink"));

        RecyclerView screenshots = main.findViewById(R.id.screenshotRecycler);
        // Tapping the second screenshot must open the pager at index 1. The pager holds all four
        // screenshots of this app.
        screenshots.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img).performClick();
        idleUntil(() -> shown(main) instanceof ScreenshotsFragment, 10000);
        assertEquals(4, ScreenshotsFragment.getViewPager().getAdapter().getCount());
        assertEquals(1, ScreenshotsFragment.getViewPager().getCurrentItem());

        main.onBackPressed();
        idleUntil(() -> shown(main) instanceof AppDetailsFragment, 10000);
        details.similarAppsLayout.performClick();
        // the other tool of the same category
        idleUntil(() -> shown(main) instanceof SimilarAppsFragment
                && ((SimilarAppsFragment) shown(main)).recyclerView.getAdapter() != null, 20000);
        // Gives the list time to lay out, so the item count and text are final.
        idleFor(300);
        assertEquals(1, ((SimilarAppsFragment) shown(main)).recyclerView.getAdapter().getItemCount());
        assertTrue(showsText(main, "چراغ قوه روشن"));

        main.onBackPressed();
        idleUntil(() -> shown(main) instanceof AppDetailsFragment, 10000);
        clickText(main, "هواشناسی آسمان");
        idleUntil(() -> showsText(main, main.getString(R.string.other_apps)) && showsText(main, "6.4" + main.getString(R.string.megabyte)), 20000);
        assertEquals("com.example.weather", ((AppDetailsFragment) shown(main)).packageId);
    }

    @Test
    public void installingAFreeAppDownloadsItThroughTheServiceOpensTheInstallerAndReportsTheDownload() {
        MainActivity main = startSignedIn("09121210003", link("https://appstore.example/apps/com.example.flashlight"));
        idleUntil(() -> showsText(main, main.getString(R.string.other_apps)), 20000);
        AppDetailsFragment details = (AppDetailsFragment) shown(main);
        assertEquals(main.getString(R.string.install), details.actionButton.getText().toString());
        // Baseline count, so that the check afterwards expects exactly one more download.
        long downloads = server().downloadCount("com.example.flashlight");

        details.actionButton.performClick();
        Intent[] installer = new Intent[1];
        // A one-slot array, because the lambda can't assign to a local variable. startedWith
        // drains the started intents until it finds the installer.
        idleUntil(() -> (installer[0] = startedWith(Intent.ACTION_INSTALL_PACKAGE)) != null, 20000);
        assertEquals(FileOpener.APK_MIME_TYPE, installer[0].getType());
        // The APK is saved under the app's title in the storage folder AppHelper returns, and it
        // must not be empty.
        File apk = new File(AppHelper.getStoragePath(main), "چراغ قوه روشن");
        assertTrue(apk.length() > 0);
        idleUntil(() -> server().downloadCount("com.example.flashlight") == downloads + 1, 10000);
        // the download ran under the service's own notification (gone once done); tapping it opens
        // the app's page
        Notification notification = service.notificationBuilder.build();
        assertEquals("در حال دانلود چراغ قوه روشن", shadowOf(notification).getContentText().toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("com.example.flashlight", tap.getStringExtra("packageId"));
        assertTrue(server().requestLog().contains("POST /api/apps/checksdk"));
    }

    @Test
    public void leavingTheDetailsBeforeTheDownloadLinkArrivesStartsNothing() {
        MainActivity main = startSignedIn("09121210006", link("https://appstore.example/apps/com.example.flashlight"));
        idleUntil(() -> showsText(main, main.getString(R.string.other_apps)), 20000);
        AppDetailsFragment details = (AppDetailsFragment) shown(main);
        long downloads = server().downloadCount("com.example.flashlight");
        // Baseline number of checksdk posts; leaving the page must still add exactly one.
        int checks = Collections.frequency(server().requestLog(), "POST /api/apps/checksdk");

        details.actionButton.performClick();
        // Goes back at once, before the answer that carries the download link arrives.
        main.onBackPressed();
        idleUntil(() -> !(shown(main) instanceof AppDetailsFragment)
                && Collections.frequency(server().requestLog(), "POST /api/apps/checksdk") == checks + 1, 10000);
        // Gives any late answer two seconds, so a download started afterwards would be caught.
        idleFor(2000);
        assertEquals(null, startedWith(Intent.ACTION_INSTALL_PACKAGE));
        assertEquals(downloads, server().downloadCount("com.example.flashlight"));
    }

    @Test
    public void aPricedAppOffersToBuyUntilTheServerHoldsThePurchase() {
        String phone = "09121210004";
        MainActivity main = startSignedIn(phone, link("https://appstore.example/apps/com.example.dictionary"));
        // The action button shows the price followed by the install_app text while the app is not
        // bought.
        String buy = "15000" + main.getString(R.string.install_app);
        idleUntil(() -> showsText(main, buy), 20000);
        AppDetailsFragment details = (AppDetailsFragment) shown(main);

        details.actionButton.performClick();
        Dialog payment = ShadowDialog.getLatestDialog();
        assertTrue(payment instanceof CreditPaymentDialog);
        assertTrue(payment.isShowing());

        // Marks the purchase on the server before closing the dialog, so the refresh that follows
        // finds it and the button turns to install.
        server().markPurchased(phone, "com.example.dictionary");
        payment.findViewById(R.id.relativeLayoutCloseButton).performClick();
        idleUntil(() -> details.actionButton.getText().toString().equals(main.getString(R.string.install)), 20000);
    }

    @Test
    public void anInstalledAppOffersAnUpdateWhenTheServerHasANewerVersionElseOpensIt() {
        // Installs the first app with a version code the server's version is higher than, so its
        // page offers an update. The second app stands installed for the open case.
        install("com.example.weather", 14);
        install("com.example.recipes", 21);
        MainActivity main = startSignedIn("09121210005", link("https://appstore.example/apps/com.example.weather"));
        idleUntil(() -> showsText(main, main.getString(R.string.other_apps)), 20000);
        assertEquals(main.getString(R.string.update), ((AppDetailsFragment) shown(main)).actionButton.getText().toString());

        // the other app of the same category, from the similar apps list
        ((AppDetailsFragment) shown(main)).similarAppsLayout.performClick();
        idleUntil(() -> find(main.getWindow().getDecorView(), "آشپزی خانگی") != null && shown(main) instanceof SimilarAppsFragment, 20000);
        idleFor(300);
        ((SimilarAppsFragment) shown(main)).recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnInstall).performClick();
        idleUntil(() -> shown(main) instanceof AppDetailsFragment && showsText(main, main.getString(R.string.open)), 20000);
        ((AppDetailsFragment) shown(main)).actionButton.performClick();
        Intent launch = startedWith(Intent.ACTION_MAIN);
        assertEquals("com.example.recipes", launch.getComponent().getPackageName());
    }

    /**
     * Takes started intents off the application's queue until one has the action, and returns null
     * if none does. Non-matching intents are consumed, so a later call won't see them.
     */
    private Intent startedWith(String action) {
        Intent next;
        while ((next = shadowOf((Application) context()).getNextStartedActivity()) != null) {
            if (action.equals(next.getAction())) {
                return next;
            }
        }
        return null;
    }
}
