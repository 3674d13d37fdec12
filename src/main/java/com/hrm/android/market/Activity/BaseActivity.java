/*
 * A base activity that switches the app's resources to the Farsi locale each time an activity
 * starts. onStart calls setFarsiLocale, which sets the locale on the current resource
 * configuration and writes it back to the resources.
 */
package com.hrm.android.market.Activity;

import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    /**
     * Builds a Farsi configuration and applies it to the activity's resources.
     */
    public final void setFarsiLocale() {
        Configuration config = getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            config.setLocale(new Locale("fa"));
        // Below API 17 neither step runs, so the device keeps its current locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    @Override
    public void onStart() {
        super.onStart();
        setFarsiLocale();
    }
}
