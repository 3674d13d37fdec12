package com.hrm.android.market.preference.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.google.android.material.navigation.NavigationView;
import com.hrm.android.market.R;
import com.hrm.android.market.main.view.MainActivity;
import com.hrm.android.market.testing.ProgramTestBase;

import org.junit.Test;

public class AboutUsFragmentTest extends ProgramTestBase {

    @Test
    public void theDrawersAboutItemShowsTheServersPageWithTheVersion() {
        MainActivity activity = startAtHome();
        ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.about_us, 0);
        idleUntil(() -> topScreen(activity) instanceof AboutUsFragment
                && shadowOf((WebView) activity.findViewById(R.id.webView_aboutus)).getLastLoadData() != null, 10000);
        String page = shadowOf((WebView) activity.findViewById(R.id.webView_aboutus)).getLastLoadData().data;
        assertTrue(page.contains("support@example.com"));
        assertTrue(page.contains(activity.getString(R.string.version) + " 6.1.0"));
    }
}
