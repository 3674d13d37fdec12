/*
 * Drives SettingsActivity one preference at a time. tap finds a row by its preference key in the
 * list adapter and calls the screen's onItemClick for it. chooseInTheLatestDialog picks a row in
 * the latest AlertDialog's list. Both idle briefly so the handlers run. Tests cover cache
 * clearing, the language change and restart, notification and network choices, the info rows, the
 * hidden server-address preference, and the shake gesture that copies the push token to the
 * clipboard.
 */
package com.hrm.android.market.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.material.navigation.NavigationView;
import com.hrm.android.market.R;
import com.hrm.android.market.core.GetUpdateAppsListService;
import com.hrm.android.market.core.push_notification.RegistrationIntentService;
import com.hrm.android.market.core.utility.SharePrefUtility;
import com.hrm.android.market.intro.IntroActivity;
import com.hrm.android.market.main.view.MainActivity;
import com.hrm.android.market.settings.controls.MyEditTextPreference;
import com.hrm.android.market.settings.helpers.DownloadNetworkTypes;
import com.hrm.android.market.testing.DeviceHost;
import com.hrm.android.market.testing.ProgramTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

public class SettingsActivityTest extends ProgramTestBase {

    private SettingsActivity openSettings() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * Finds the row by key instead of by position, so a reordered screen still works; throws
     * AssertionError when the key is not listed.
     */
    private static void tap(SettingsActivity settings, String key) {
        ListView list = settings.getListView();
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (key.equals(((Preference) rows.getItem(i)).getKey())) {
                // Calls the preference screen's click handler directly, with a null view and the
                // position also used as the id.
                settings.getPreferenceScreen().onItemClick(list, null, i, i);
                idleFor(200);
                return;
            }
        }
        throw new AssertionError("the settings screen shows no " + key);
    }

    private static void chooseInTheLatestDialog(int row) {
        ListView options = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
        // Builds the row view from the adapter and clicks it, which runs the dialog's choice
        // handler for that row.
        options.getAdapter().getView(row, null, options).performClick();
        idleFor(200);
    }

    /** The settings screen's start as the drawer's setting item makes it. */
    private static Intent settingsFromTheDrawer(MainActivity activity) {
        ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.setting, 0);
        // Returns the drawer's intent so the test builds SettingsActivity from the same intent the
        // app started.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void theDrawerOpensSettingsWhichClearsTheCacheButItsLibFolder() throws IOException {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, settingsFromTheDrawer(startAtHome())).setup().get();
        File cached = new File(settings.getCacheDir(), "icons/a.png");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        File lib = new File(settings.getCacheDir(), "lib");
        // Passes whether the folder was just made or already existed.
        assertTrue(lib.mkdirs() || lib.isDirectory());
        tap(settings, SettingsManager.KEY_CLEAR_HISTORY);
        // The whole icons folder is removed, not only the file, while lib under the same cache dir
        // survives.
        assertFalse(cached.getParentFile().exists());
        assertTrue(lib.exists());
        assertEquals(settings.getString(R.string.history_cleared), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void choosingEnglishRestartsTheMainScreenOnceWhichThenAsksForEnglishPages() {
        SettingsActivity settings = openSettings();
        tap(settings, SettingsManager.KEY_LANGUAGE);
        // Row 1 of the language dialog is English.
        chooseInTheLatestDialog(1);
        assertEquals(SettingsManager.LanguageType.english, SettingsManager.getLanguageType(settings));
        assertTrue(settings.isFinishing());
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(settings.getString(R.string.Navigate2Home), restart.getAction());
        // Exactly one restart: a second started activity would mean the main screen was restarted
        // twice.
        assertNull(shadowOf(settings).getNextStartedActivity());

        // Baseline of English competition requests, so only the restarted main screen's request
        // counts.
        long englishPages = requests("GET /api/common/competition?ln=EN");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        idleUntil(() -> requests("GET /api/common/competition?ln=EN") > englishPages, 10000);
        assertEquals("en", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void updateNotificationsAndTheDownloadNetworkAreKept() {
        SettingsActivity settings = openSettings();
        tap(settings, SettingsManager.KEY_UPDATE_NOTIFICATION);
        // The first tap turns the preference off and starts no service; the second turns it back
        // on and starts the update check.
        assertFalse(SettingsManager.isUpdateNotificationEnable(settings));
        assertNull(shadowOf(settings).getNextStartedService());
        tap(settings, SettingsManager.KEY_UPDATE_NOTIFICATION);
        assertTrue(SettingsManager.isUpdateNotificationEnable(settings));
        Intent check = shadowOf(settings).getNextStartedService();
        assertEquals(GetUpdateAppsListService.class.getName(), check.getComponent().getClassName());

        tap(settings, settings.getString(R.string.settings_key_download_network));
        // Row 0 in both network dialogs is the Wi-Fi option.
        chooseInTheLatestDialog(0);
        assertEquals(DownloadNetworkTypes.WIFI, SettingsManager.getDownLoadApps(settings));
        tap(settings, SettingsManager.KEY_UPDATE_APPS);
        chooseInTheLatestDialog(0);
        assertEquals(SettingsManager.UpdateNetworkTypes.wifi, SettingsManager.getUpdateAppsNetwork(settings));
        assertFalse(settings.isFinishing());
    }

    @Test
    public void tutorialReleaseNotesAppInfoAndVersionRows() {
        SettingsActivity settings = openSettings();
        tap(settings, SettingsManager.SETTING_KEY_TUTORIAL);
        assertEquals(IntroActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        tap(settings, "settingReleaseNote");
        // The release note shows the version in Persian digits, unlike the plain version summary
        // checked below.
        assertEquals(settings.getString(R.string.version) + " ۶.۱.۰",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        tap(settings, "seeInsetting");
        Intent appInfo = shadowOf(settings).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, appInfo.getAction());
        assertEquals("package:com.hrm.android.market", appInfo.getDataString());
        assertEquals("6.1.0", settings.findPreference("key-version").getSummary().toString());
    }

    @Test
    public void theServerAddressIsHiddenAndAConfirmedAddressIsKeptAndRestartsHome() {
        SettingsActivity settings = openSettings();
        MyEditTextPreference host = (MyEditTextPreference) settings.getPreferenceHost();
        // The address preference is not on the screen itself; it is reached through
        // getPreferenceHost instead.
        assertNull(settings.getPreferenceScreen().findPreference(SettingsManager.SETTING_KEY_URL));
        assertEquals(server().programHost(), host.getSummary().toString());

        // Entering the address and pressing the positive button stores it under key-url and
        // restarts MainActivity.
        host.getEditText().setText(server().baseUrl() + "/");
        host.onClick(null, android.content.DialogInterface.BUTTON_POSITIVE);
        assertEquals(server().baseUrl() + "/", SharePrefUtility.getConfig("key-url", ""));
        assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void shakingTheSettingsScreenCopiesThePushTokenUntilItIsPaused() {
        SensorManager sensors = (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = SensorBuilder.newBuilder().setType(Sensor.TYPE_ACCELEROMETER).build();
        shadowOf(sensors).addSensor(accelerometer);
        MainActivity activity = startAtHome();
        // Runs the registration service once so a push token is stored before settings opens.
        assertEquals(1, new DeviceHost().runIntentService(RegistrationIntentService.class));
        String token = PreferenceManager.getDefaultSharedPreferences(activity).getString(RegistrationIntentService.GCM_TOKEN, null);
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, settingsFromTheDrawer(activity)).setup();
        int toasts = ShadowToast.shownToastCount();

        // Gravity alone along z is a device at rest and must not count as a shake.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, SensorManager.GRAVITY_EARTH}).build());
        assertEquals(toasts, ShadowToast.shownToastCount());
        // Large readings on all three axes count as a shake.
        SensorEvent shake = SensorEventBuilder.newBuilder(accelerometer, new float[] {25, 10, 5}).build();
        shadowOf(sensors).sendSensorEventToListeners(shake);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(token, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Token copied to clipboard", ShadowToast.getTextOfLatestToast());

        // After pause the same shake adds no toast, so the count stays at one more than before,
        // the one from the earlier shake.
        settings.pause();
        shadowOf(sensors).sendSensorEventToListeners(shake);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }
}
