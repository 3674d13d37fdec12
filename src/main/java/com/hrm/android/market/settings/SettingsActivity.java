/*
 * Builds the settings screen from the R.xml.preference resource and attaches click handlers to
 * single entries: clearing the cache directory, showing release notes, opening the system
 * app-details page, starting an update check, replaying the intro, and seeding the language list's
 * default. The host-URL entry has its summary filled from stored config and is then removed from
 * the screen, so it can be reached only through getPreferenceHost. While the activity is resumed,
 * an accelerometer listener filters the change in acceleration magnitude. When that value crosses
 * a threshold, the listener copies the string stored under "gcm_token" to the clipboard. The
 * listener is registered in onResume and removed in onPause, so it runs only while this screen is
 * in the foreground.
 */
package com.hrm.android.market.settings;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.hrm.android.market.R;
import com.hrm.android.market.app.view.UpdateListAppsFragment;
import com.hrm.android.market.core.GetUpdateAppsListService;
import com.hrm.android.market.core.utility.SharePrefUtility;
import com.hrm.android.market.core.utility.Utility;
import com.hrm.android.market.intro.IntroActivity;
import com.hrm.android.market.settings.controls.MyEditTextPreference;

import java.io.File;

public class SettingsActivity extends PreferenceActivity {
	private Preference clearHistoryPreference = null;
	private Preference urlPreference;
	private Preference versionPreference;
	private Preference releaseNotePreference;
	private Preference insettingPreference;
	private Preference tutorialPreference = null;
	private Preference updateNotificationPreference = null;
	private Preference languagePreference;
	/**
	 * Returns the URL entry, which onCreate has already taken off the screen but this field still
	 * holds.
	 */
	public Preference getPreferenceHost() {
		return urlPreference;
	}

    /**
     * Magnitude of the last two accelerometer readings and the decaying sum of their differences;
     * only the shake listener writes these.
     */
    private float previousAccel;
    private float currentAccel;
    private float filteredAccel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the preference XML is inflated, so anything it sets on this context is in
		// place when the entry titles are loaded.
		Utility.setLocale(this);

		addPreferencesFromResource(R.xml.preference);
		
		clearHistoryPreference = (Preference) findPreference(SettingsManager.KEY_CLEAR_HISTORY);
		clearHistoryPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference arg0) {
				// Returns true only when both clearing and the toast finish; any exception is
				// swallowed and returns false, and no message is shown.
				try {
					clearApplicationData();
					Utility.toast(getApplicationContext(), R.string.history_cleared);
					return true;
				} catch (Exception ex) {
				}
				return false;
			}
		});


		// The cast on the next line requires the "key-url" entry in the XML to be a
		// MyEditTextPreference; its summary shows the stored host, or the fixed default when none
		// is saved.
		urlPreference = (Preference) findPreference("key-url");
        ((MyEditTextPreference)urlPreference).setSummary(SharePrefUtility.getConfig("key-url", "https://www.storefront.example"));
        SharePrefUtility.getConfig("developer-mode", "false");
        // Removed only after the summary is set; the field keeps the detached entry for
        // getPreferenceHost.
        getPreferenceScreen().removePreference(urlPreference);
		versionPreference = (Preference) findPreference("key-version");

        // If the lookup of this app's own package fails, the trace is printed and the version
        // summary keeps whatever the XML defines.
        PackageInfo pinfo = null;
        try {
            pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (pinfo != null)
            versionPreference.setSummary(pinfo.versionName);

		releaseNotePreference = (Preference) findPreference("settingReleaseNote");
		// Captures the activity so the anonymous listener below can hand the activity itself, not
		// the listener, to the dialog helper.
		final SettingsActivity activity = this;
		releaseNotePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference arg0) {
                Utility.wellComeDialog((Activity) activity);
                return true;
            }
        });
		
		insettingPreference = (Preference) findPreference("seeInsetting");
		insettingPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference arg0) {
            	try {
            		// Opens the system details page for the hard-coded package name; if nothing
            		// handles that intent, it falls back to the general application list and
            		// reports false.
            		Intent intent = new Intent( Settings.ACTION_APPLICATION_DETAILS_SETTINGS );
            		intent.setData( Uri.parse( "package:" + "com.hrm.android.market") );
            		startActivity( intent );
            	} 
            	catch ( ActivityNotFoundException e ) {
            		Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            		startActivity(intent);
            		return false;
            	}
                return true;
            }
        });
		
		updateNotificationPreference = (Preference) findPreference(SettingsManager.KEY_UPDATE_NOTIFICATION);
		updateNotificationPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference arg0) {
                final Resources res = getResources();
                // Reads the flag under the key taken from the string resource, and treats an
                // unsaved flag as true.
                final boolean result =
                        updateNotificationPreference.getSharedPreferences().getBoolean(
                                res.getString(R.string.settings_key_update_notification), true);
                if(result == true) {
                    // When enabled, starts the update-list service for apps and, if a fragment
                    // instance exists, rebinds its list at once; the click counts as handled
                    // either way.
                    GetUpdateAppsListService.startActionGetUpdateAppsList(getApplicationContext(), GetUpdateAppsListService.UpdateType.APPS);
                    final UpdateListAppsFragment fragment = UpdateListAppsFragment.getInstanse();
                    if (fragment != null)
                        fragment.bindApps();
                }
                return true;
            }
        });
		
		tutorialPreference = (Preference) findPreference(SettingsManager.SETTING_KEY_TUTORIAL);
		tutorialPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference arg0) {
            	Intent i = new Intent(SettingsActivity.this, IntroActivity.class);
    			startActivity(i);
                return true;
            }
        });

		// The stored language (default "fa-IR") is matched by substring: a value containing "en"
		// sets "en-US" as the list default, else one containing "fa" sets "fa-IR", and any other
		// value leaves the default alone.
		final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		final String preferedLanguage = sharedPreferences.getString(SettingsManager.KEY_LANGUAGE, "fa-IR");
        languagePreference = (Preference) findPreference(SettingsManager.KEY_LANGUAGE);
        if(preferedLanguage.contains("en")){
            languagePreference.setDefaultValue("en-US");
        }
        else if(preferedLanguage.contains("fa")){
            languagePreference.setDefaultValue("fa-IR");
        }
		
	}

    /**
     * Deletes every top-level entry of the cache directory except one named "lib", each one
     * recursively through deleteDir; the result of deleteDir is ignored, so a partial failure
     * still leads to the "cleared" toast.
     */
    public void clearApplicationData() {
		File cache = getCacheDir();
		if (cache.exists()) {
			String[] children = cache.list();
			for (String s : children) {
				if (!s.equals("lib")) {
					deleteDir(new File(cache, s));
					Log.e("TAG", "**************** File /data/data/APP_PACKAGE/" + s + " DELETED *******************");
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// Registers for the default accelerometer at normal delay; onPause removes the same
		// listener instance.
		sensorManager.registerListener(shakeListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onPause() {
		super.onPause();
		((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(shakeListener);
	}

	/**
	 * Deletes children before their directory because File.delete removes only empty directories,
	 * and stops with false at the first child it cannot remove, leaving the rest. A plain file
	 * skips the loop and is deleted directly.
	 */
	public static boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}

	int counter = 0;
	private final SensorEventListener shakeListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            float x = sensorEvent.values[0];
            float y = sensorEvent.values[1];
            float z = sensorEvent.values[2];

            // Update the accelerometer values
            previousAccel = currentAccel;
            // Worked example: at rest the magnitude is about 9.8 from gravity. On the first event
            // previousAccel is still 0, so delta is about 9.8 and stays under the threshold. A
            // jump from 9.8 to 23 gives delta 13.2, and the filter goes from 0 to 13.2, which
            // counts as a shake.
            currentAccel = (float)Math.sqrt(x*x + y*y + z*z);
            float delta = currentAccel - previousAccel;
            // Each event keeps 90% of the old value and adds the new delta. Holding steady after
            // the shake above gives 13.2 → 11.88, so that jump triggers on only one event.
            filteredAccel = filteredAccel * 0.9f + delta;

            Log.d("Sensor", "Accel: " + filteredAccel);

            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
            // If the acceleration is above this threshold we say it was a shake.
            if (filteredAccel > 12) {
                // The android.content clipboard API exists from Honeycomb on, and older systems
                // use the android.text one; both copy the same stored string, which is empty when
                // nothing is saved.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    android.content.ClipData clip = android.content.ClipData.newPlainText("token", sharedPreferences.getString("gcm_token", ""));
                    clipboard.setPrimaryClip(clip);
                } else {
                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    clipboard.setText(sharedPreferences.getString("gcm_token", ""));
                }
                // Runs on every event above the threshold, so a long shake can copy and show the
                // toast several times.
                Toast.makeText(SettingsActivity.this, "Token copied to clipboard", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    };
}
