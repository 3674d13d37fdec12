/*
 * Opens the about page from the launcher's drawer and checks what it shows. On success the
 * server's page HTML goes into a WebView through loadDataWithBaseURL and includes the installed
 * version. With the server down, the caption shows the failure text and a toast appears, while the
 * version line is still filled in.
 */
package com.hrm.android.market.preference.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.hrm.android.market.R;
import com.hrm.android.market.main.view.MainActivity;
import com.hrm.android.market.testing.ProgramTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AboutUsFragmentTest extends ProgramTestBase {

    @Test
    public void theDrawersAboutItemShowsTheServersPageWithTheVersion() {
        MainActivity activity = startAtHome();
        ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.about_us, 0);
        // Waits for both the fragment on top and the WebView load, since the page data arrives
        // after the fragment appears.
        idleUntil(() -> topScreen(activity) instanceof AboutUsFragment
                && shadowOf((WebView) activity.findViewById(R.id.webView_aboutus)).getLastLoadDataWithBaseURL() != null, 10000);
        String page = shadowOf((WebView) activity.findViewById(R.id.webView_aboutus)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("support@example.com"));
        assertTrue(page.contains(activity.getString(R.string.version) + " 6.1.0"));
    }

    @Test
    public void whenTheServerFailsTheScreenSaysSoAndStillShowsTheVersion() {
        MainActivity activity = startAtHome();
        // Taken down before the drawer tap so the page's own request fails.
        server().setDown(true);
        try {
            ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.about_us, 0);
            String failed = activity.getString(R.string.call_failed);
            idleUntil(() -> topScreen(activity) instanceof AboutUsFragment
                    && failed.equals(((TextView) activity.findViewById(R.id.textView_about_us_caption)).getText().toString()), 10000);
            assertEquals(activity.getString(R.string.version) + " 6.1.0",
                    ((TextView) activity.findViewById(R.id.textView_about_us_version)).getText().toString());
            assertEquals(failed, ShadowToast.getTextOfLatestToast());
        } finally {
            // Restored in finally so a failed wait still brings the server back for other tests.
            server().setDown(false);
        }
    }
}
