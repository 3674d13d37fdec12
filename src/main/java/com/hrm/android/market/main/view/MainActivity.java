/*
 * Hosts the store app's single main screen. It shows a splash, picks the first screen from the
 * launch intent or a store link, and swaps fragments into the container through navigate; the
 * back-stack entry names navigate assigns drive updateToolbar. On each resume it registers four
 * broadcast receivers on the application context and starts LoadAppsTask, which reconciles the
 * stored installed, uninstalled and update lists with the package manager, reports finished
 * installs to the server and refreshes the update-count badge; onPause and onDestroy unregister
 * the receivers again. Remote calls go through AsyncRestCaller for the notification interval,
 * device build properties, payment gateways and install counts. The store's own self-update is
 * handled by showUpdateDialog together with MarketUpdateReceiver and DownloadReceiver, which share
 * the isUpdate and downloadCompleted preference flags.
 */
package com.hrm.android.market.main.view;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import androidx.annotation.Nullable;
import com.google.android.material.internal.NavigationMenuView;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.navigation.NavigationView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.hrm.android.core.network.AsyncCallback;
import com.hrm.android.core.network.AsyncRestCaller;
import com.hrm.android.core.network.CallCommand;
import com.hrm.android.core.utility.NetworkUtil;
import com.hrm.android.market.R;
import com.hrm.android.market.app.App;
import com.hrm.android.market.app.AvailableGateways;
import com.hrm.android.market.app.UninstallAndInstallAppsDto;
import com.hrm.android.market.app.UpdateIntervalDto;
import com.hrm.android.market.app.utils.AnswersInitiator;
import com.hrm.android.market.app.utils.BookmarkManager;
import com.hrm.android.market.app.utils.ConfigUtils;
import com.hrm.android.market.app.view.AppDetailFragment;
import com.hrm.android.market.app.view.BestSellersAppsFragment;
import com.hrm.android.market.app.view.CallServerFailedFragment;
import com.hrm.android.market.app.view.DeveloperApps;
import com.hrm.android.market.app.view.EditorChoiceAppsFragment;
import com.hrm.android.market.app.view.EditorChoiceGamesFragment;
import com.hrm.android.market.app.view.ImagePagerFragment;
import com.hrm.android.market.app.view.IranianAppsFragment;
import com.hrm.android.market.app.view.NewAppsFragment;
import com.hrm.android.market.app.view.PopularAppsFragment;
import com.hrm.android.market.app.view.RelatedAppsListFragment;
import com.hrm.android.market.app.view.TopAppsFragment;
import com.hrm.android.market.app.view.UpdateListAppsFragment;
import com.hrm.android.market.audio.view.AudioDetailFragment;
import com.hrm.android.market.billing.PurchaseUtil;
import com.hrm.android.market.category.view.CategoryListFragment;
import com.hrm.android.market.core.AFC;
import com.hrm.android.market.core.ASFIDDto;
import com.hrm.android.market.core.Config;
import com.hrm.android.market.core.GenericScalarResult;
import com.hrm.android.market.core.GetUpdateAppsListService;
import com.hrm.android.market.core.InstalledApp;
import com.hrm.android.market.core.InstalledAppDto;
import com.hrm.android.market.core.NetworkChangedReciever;
import com.hrm.android.market.core.NotificationBuilder;
import com.hrm.android.market.core.cache.LocalCache;
import com.hrm.android.market.core.cache.MemoryLruCache;
import com.hrm.android.market.core.device.DeviceUtils;
import com.hrm.android.market.core.device.ScreenSize;
import com.hrm.android.market.core.download_manager.Download;
import com.hrm.android.market.core.download_manager.services.DownloadService;
import com.hrm.android.market.core.download_manager.utils.DownloadUtils;
import com.hrm.android.market.core.download_manager.utils.StorageUtils;
import com.hrm.android.market.core.download_manager.view.DownloadingAppsFragment;
import com.hrm.android.market.core.push_notification.RegistrationIntentService;
import com.hrm.android.market.core.utility.SharePrefUtility;
import com.hrm.android.market.core.utility.Utility;
import com.hrm.android.market.core.view.FragmentFactory;
import com.hrm.android.market.core.view.ManagerActivity;
import com.hrm.android.market.core.view.ParentFragment;
import com.hrm.android.market.feedback.view.FeedbackSubmissionFragment;
import com.hrm.android.market.home.view.ShowGroupingAppsFragment;
import com.hrm.android.market.intro.IntroActivity;
import com.hrm.android.market.login.AccountManager;
import com.hrm.android.market.login.LoginActivity;
import com.hrm.android.market.login.LoginDTO;
import com.hrm.android.market.preference.view.AboutUsFragment;
import com.hrm.android.market.preference.view.CompetitionFragment;
import com.hrm.android.market.profile.view.ProfileFragment;
import com.hrm.android.market.search.view.SearchedAppsFragment;
import com.hrm.android.market.settings.SettingsActivity;
import com.hrm.android.market.settings.SettingsManager;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialIcons;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the main activity for application
 * Main activity main class for handling module and calling them
 *
 */
public class MainActivity extends ManagerActivity implements View.OnClickListener {
    public static final int MY_APPLICATIONS_GROUP = 0;
    /**
     * Extra keys for an intent whose action is CURRENT_FRAGMENT: onCreate reads a layout id and a
     * bundle under these keys and passes them to navigate. openLoginOrProfile puts the id and the
     * current bundle into the login intent under the same keys, and the package and book id keys
     * carry the target for the detail actions.
     */
    public static final String CURRENT_BUNDLE = "current-bundle";
    public static final String CURRENT_FRAGMENT = "CURRENT_FRAGMENT";
    public static final String CURRENT_FRAGMENT_ID = "current-fragment-id";
    public static final String CURRENT_FRAGMENT_PACKAGE_ID = "current-fragment-package-id";
    public static final String CURRENT_FRAGMENT_BOOK_ID = "current-fragment-book-id";
    public static final String SHOW_FRAGMENT = "SHOW_FRAGMENT";
    /**
     * Intent action strings that onCreate compares with getIntent().getAction() and onNewIntent
     * compares with the new intent's action, to choose which screen to open first.
     */
    public static final String FRAGMENT_DOWNLOADING_APPS = "DOWNLOADING_APPS_FRAGMENT";
    public static final String FRAGMENT_UPDATE_APPS = "UPDATE_APPS_FRAGMENT";
    public static final String FRAGMENT_AVAL_MARKET_UPDATE_APPS = "AVAL_MARKET_UPDATE_APPS_FRAGMENT";
    public static final String FRAGMENT_APP_DETAIL = "APP_DETAIL_FRAGMENT";
    public static final String FRAGMENT_BOOK_DETAIL = "BOOK_DETAIL_FRAGMENT";
    public static final String FRAGMENT_EDITOR_CHOICE_APPS = "EDITOR_CHOICE_APPS_FRAGMENT";
    public static final String FRAGMENT_EDITOR_CHOICE_GAMES = "EDITOR_CHOICE_GAMES_FRAGMENT";
    public static final String RESTART = "restart";
    public static final String RELATED_APPS_KEY_PREF = "pref-related-apps-key";
    public static final String DEVELOPER_OTHER_APPS_KEY_PREF = "pref-developer--apps-key";
    public static final String ASFID_KEY = "ASFID_KEY";
    public static final String BUILD_PROP_KEY = "BUILD_PROP_SENT";
    public static final String CURRENTSTATE = "from-login-activity";
    /**
     * Keys for LocalCache entries and preferences. CACHE_INSTALLED_APPS and CACHE_UPDATE_APPS_LIST
     * are written by cleanInstalledList and LoadAppsTask below, and addInstalledCount2 writes the
     * same string as CACHE_INSTALLED_APPS as a literal.
     */
    public static final String CACHE_INSTALLED_APPS_DTO_LIST = "install-apps-dto-list";
    public static final String CACHE_CURRENT_DELETING_APPS_LIST = "current-deleting-apps-list";
    public static final String CACHE_CURRENT_INSTALLING_APPS_LIST = "current-installing-apps-list";
    public static final String CACHE_CURRENT_UPDATING_APPS_LIST = "current-updating-apps-list";
    public static final String CACHE_CURRENT_DELETING_APPS_LIST_PREF = "current-deleting-apps-list-pref";
    public static final String CACHE_CURRENT_INSTALLING_APPS_LIST_PREF = "current-installing-apps-list-pref";
    public static final String CACHE_CURRENT_UPDATING_APPS_LIST_PREF = "current-updating-apps-list-pref";
    public static final String CACHE_INSTALLED_APPS_DTO_LIST_PREF = "install-apps-dto-list-pref";
    public static final String CACHE_NORMALS_APPS_LIST = "normal-apps-list";
    public static final String CACHE_IGNORED_APPS_LIST = "ignored-apps-list";
    public static final String CACHE_UPDATE_APPS_LIST = "update-apps-list";
    public static final String CACHE_ABOUT_US = "about-us-caption";
    public static final String CACHE_COMPETITION = "cache-competition";
    public static final String CACHE_PAUSING_STOPING_APPS_LIST = "current-pausing-stoping-apps-list";
    public static final String CACHE_PAUSING_STOPING_APPS_LIST_PREF = "current-pausing-stoping-apps-list-pref";
    public static final String CACHE_IGNORED_APPS_LIST_HEIGHT = "ignored-apps-list-height";
    public static final String CACHE_NORMAL_APPS_LIST_HEIGHT = "normal-apps-list-height";
    public static final String CACHE_INSTALLED_APPS = "install-app-list";
    public static final String CACHE_INSTALLED_AUDIO = "installed-audio";
    public static final String CACHE_UNINSTALLED_AUDIO = "uninstalled-audio";
    /**
     * Preference key for the randomized update-notification interval in milliseconds, stored by
     * the GetUpdateNotificationTimeInterval callback in onCreate.
     */
    public static final String UPDATE_NOTIFICATION_INTERVAL_KEY = "UpdateNotificationInterval";
    /**
     * Package id of the store app itself. It is kept out of the synced installed apps, its
     * completed download is matched against market-update-version, and it is the package for every
     * self-update download started here.
     */
    public static final String MARKET_PACKAGE_ID = "com.hrm.android.market";
    /***
     * Represent whether the current activity is in front of the user or behind something e.g. another activity
     */
    private static boolean mainActivityInFront = false;
    /**
     * Reset to false in onCreate; no other code in this class changes it.
     */
    public static boolean isSettingChanghed;
    static int pendingIndex = -1;
    /**
     * Static flag read by the update dialog's cancel listener. showUpdateDialog sets it to true,
     * so cancelling that dialog finishes the activity.
     */
    private static boolean finishOnCancel = false;
    /**
     * Starts true. onPause sets it to false when the isUpdate flag is stored, and later onResume
     * calls then show the update dialog again. Because it is static, it keeps its value across
     * activity instances in the same process.
     */
    private static boolean resumeUpdateCheck = true;
    /**
     * Server-assigned id. sendBuildProp fills it from the server, or with DEFAULT after the last
     * failed retry, and onCreate restores it from preferences once the build properties were sent.
     */
    public static String ASFID;
    /**
     * Monitor object created in onCreate; it must exist before onResume starts LoadAppsTask, which
     * synchronizes on it while editing the updating and update lists.
     */
    public static Object UpdatingAppsCacheLock;
    /**
     * Preference names for download state and the update bypass. PREFERENCE_BYPASS_VERSION is read
     * as a Boolean from LocalCache in showUpdateDialog and as an int preference in
     * MarketUpdateReceiver.
     */
    public static final String DOWNLOADS_PREFERENCE_KEY_DOWNLOADING = "currentDownloadsList";
    public static final String PREFERENCE_NAME_DOWNLOADING = "com.hrm.android.market.core.download_manager.downloading";
    public static final String PREFERENCE_BYPASS_VERSION = "preference_bypass_version";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    /**
     * Values stored under PARAM_MY_APPS_DEFAULT in the bundle for the my-apps screen.
     * MyAppsFragment.getCurrentTabFromBundle turns them into a tab index, and navigate uses that
     * index to switch tabs when the screen is already shown.
     */
    public static final String PARAM_TAB_BOOKMARKS_MY_APPS = "param-tab-bookmarks-my-apps";
    public static final String PARAM_TAB_INSTALLED_MY_APPS = "param-tab-installed-my-apps";
    public static final String PARAM_TAB_UNINSTALLED_MY_APPS = "param-tab-uninstalled-my-apps";
    public static final String PARAM_TAB_UPDATE_MY_APPS = "param-tab-update-my-apps";
    public static final String PARAM_TAB_PURCHASED_MY_APPS = "param-tab-purchased-my-apps";
    public static final String PARAM_TAB_DOWNLOAD_MY_APPS = "param-tab-download-my-apps";
    public static final String PREFERENCE_APPRELATEDAPPS = "pref-AppRelatedApp";
    public static final String PARAM_MY_APPS_DEFAULT = "param-my-apps-default";
    /***
     * The broadcast intent that triggers the scheduled update-list check.
     */
    private PendingIntent updateAlarmIntent;
    /***
     * The alarm manager used to schedule the periodic update-list check.
     */
    private AlarmManager alarmManager;
    private Toolbar toolbar;

    /***
     * The receiver which will handle processing messages about update count changes.
     */
    private BroadcastReceiver updateCountReceiver;
    private NavigationView navigationView;
    /**
     * References to the fragments last created by selectFragment, exposed through the getters
     * below. navigate builds its own local fragments and does not update these fields.
     */
    private ImagePagerFragment imagePagerFragment;
    private DownloadingAppsFragment downloadingAppsFragment;
    private AppDetailFragment appDetailFragment;
    private SearchedAppsFragment searchedAppsFragment;
    private EditorChoiceAppsFragment editorChoiceAppsFragment;
    private EditorChoiceGamesFragment editorChoiceGamesFragment;
    private DeveloperApps developerApps;
    private RelatedAppsListFragment relatedAppsFragment;
    private CategoryListFragment categoryListFragment;
    private MyAppsFragment myAppsFragment;
    private CallServerFailedFragment callServerFailedFragment;
    private MainFragment mainFragment;
    private CategoryFragment categoryFragment;
    private DrawerLayout drawerLayout;
    /**
     * Bundle of the last fragment chosen by selectFragment or passed with a CURRENT_FRAGMENT
     * intent; openLoginOrProfile hands it to the login screen.
     */
    private Bundle currentBundle;
    private SearchView searchView;
    /**
     * Installed-app records that addInstalledCount2 loads and extends before saving them back to
     * LocalCache and preferences.
     */
    private CopyOnWriteArrayList<InstalledAppDto> installedAppDtos;
    /**
     * Completed downloads not yet matched to an install; addInstalledCount2 replaces this list
     * from Utility.getAvailableDownloadCount on each run.
     */
    private CopyOnWriteArrayList<InstalledApp> downloadedApps = new CopyOnWriteArrayList<InstalledApp>();
    private ImageView refreshButton;
    private ImageView indicator;
    private RelativeLayout actionBarIndicatorLayout;
    /**
     * Layout id of the screen shown last, or -1 before the first navigate. navigate compares
     * against it to skip a repeated request or only change tabs. selectFragment,
     * setCurrentFragmentId and the home branch of updateToolbar also overwrite it.
     */
    private int currentFragmentId = -1;
    /**
     * Holds the transaction most recently begun by navigate.
     */
    private FragmentTransaction transaction;
    private BroadcastReceiver marketUpdateReceiver;
    private BroadcastReceiver updateAppsReceiver;
    private BroadcastReceiver downloadReceiver;
    private ImageView searchButton;
    private TextView backButton;
    private CollapsingToolbarLayout collapsingToolbar;
    private ImageView logo;
    private ImageView logoAnimation;
    /**
     * Taken from the RESTART extra, default true. When it is true, onCreate shows the splash and a
     * handler hides it five seconds later. onBackPressed also sets it to true.
     */
    private boolean restart;
    /**
     * Counts automatic restarts of a failed self-update download in DownloadReceiver; after three
     * restarts the next error finishes the activity.
     */
    private int downloadRetryCount = 0;
    TextView notifyCountText;
    /**
     * Set by MarketUpdateReceiver once an update check was handled; elsewhere it is only logged in
     * onBackPressed.
     */
    private boolean marketUpdateChecked = false;
    /**
     * True until the first updateToolbar call after a splash start. That call hides the toolbar
     * once and clears the flag; onCreate clears it directly when no splash is shown.
     */
    private boolean toolbarPendingHide = true;
    /**
     * Lets updateToolbar switch to the inner-screen toolbar only once after leaving home. The home
     * branch sets it to true, and the other branch clears it after use, so deeper screens keep the
     * toolbar as it is.
     */
    private boolean toolbarNeedsReset = true;
    private Dialog marketUpdateDialog;
    private Dialog phoneNumberDialog;
    /**
     * Set when onCreate already opened a specific screen from the intent or a store link; the
     * startup self-update check runs only while it is still false.
     */
    private boolean contentNavigated = false;
    /**
     * Read from AccountManager by showIntroIfFirstTime; showFirstTimeDialogs uses it to decide on
     * the welcome dialog.
     */
    private boolean isFirstTime = false;
    /**
     * Handles to pending requests so onDestroy can cancel them; installCountRequest keeps only the
     * most recent install-count call.
     */
    private Request installCountRequest;
    private Request gatewaysRequest;
    private SaveGatewaysTask gatewaysTask;
    /**
     * Version code from the last CHECK_MARKET_UPDATE broadcast, or -1 when the extra is missing.
     */
    private int marketVersionCode = -1;
    /**
     * The CURRENTSTATE extra. When it equals login and a user is logged in, LoadAppsTask fetches
     * bookmarks once and then empties it.
     */
    private String loginSource = "";
    TextView splashVersionText;
    /**
     * Starts at 1, and sendBuildProp retries while it is at most 3, so a failing server gets four
     * attempts in all.
     */
    private int buildPropRetries = 1;
    /**
     * Toggles the drawer anchored on the right. updateToolbar installs it on the indicator area
     * for the home screen, and onDestroy drops it.
     */
    View.OnClickListener drawerToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                drawerLayout.closeDrawer(Gravity.RIGHT);
            } else {
                drawerLayout.openDrawer(Gravity.RIGHT);
            }
        }
    };
    View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };
    /**
     * Runs after every back-stack change and passes the top entry's name to updateToolbar. The
     * names are the ones navigate gives to addToBackStack, such as main or image_pager; with an
     * empty stack nothing happens.
     */
    FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
        public void onBackStackChanged() {
            int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
            if (backStackCount >= 1) {
                String name = getSupportFragmentManager().getBackStackEntryAt(backStackCount - 1).getName();
                Log.d("memory_Check", "onBackStackChanged, name: " + name);
                updateToolbar(name);
            }
        }
    };
    /**
     * Decides whether the splash may give way to the home screen. The delayed handler in onCreate
     * hides the splash only while it is true, and showFirstTimeDialogs requires it. The
     * self-update paths and MarketUpdateReceiver set it to false when an update is pending.
     */
    private boolean navigateToHome;
    private boolean isLoaded;

    public ImageView getIndicator() {
        return indicator;
    }

    /**
     * Tries to read the packageId from a previously specified URL
     * just removes the URL and returns the rest
     *
     * @param url    is the uri to read the package from
     * @param appStr is the uri portion that comes before the packageId
     * @return the packageId from the url specified
     */
    public String getPackageFromURL(String url, String appStr) {
        if (!TextUtils.isEmpty(url)) {
            // With no '/', '?' or '&' the whole remainder is returned; a url that equals the prefix yields an
            // empty string, not null.
            String pack = "";
            String packageUrl = url.substring(appStr.length());
            for (int i = 0; i < packageUrl.length(); i++) {
                char c = packageUrl.charAt(i);
                if (c == '/' || c == '?' || c == '&') {
                    // the packageId ends at the first '/', '?' or '&'
                    break;
                }
                pack += c;
            }
            return pack;
        }
        return null;
    }

    /**
     * Closes all open drawers.
     */
    public void closeDrawer() {
        drawerLayout.closeDrawers();
    }

    /**
     * Re-applies the activity title after a configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("OnConfigurationChangedTest", "MainActivity onConfigurationChanged");
        // Two equal literals are compared, so the condition is always true and the title is always
        // R.string.app_name_hamrah.
        if ("carrier".equalsIgnoreCase("carrier")) {
            setTitle(R.string.app_name_hamrah);
        } else {
            setTitle(R.string.app_name);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d("lifecycle>", "MainActivity onRestart ");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On API 23 and newer, asks for phone-state and external-storage permission together when
        // either one is missing. requestPermissions does not wait for the answer, so the rest of
        // onCreate runs before the user decides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

        // Clears the first-time state when AccountManager asks for it, before showIntroIfFirstTime
        // later reads isFirstTime.
        if (AccountManager.getInstance().doClearFirstTime()) {
            AccountManager.getInstance().clearFirstTime();
        }
        mainActivityInFront = true;
        Log.d("lifecycle>", "MainActivity onCreate " + getSupportFragmentManager());
        Log.d("OnConfigurationChangedTest", "MainActivity onCreate");
        // Fetches the update-notification interval from the server. On success the callback stores
        // a randomized delay and reschedules the repeating alarm whose broadcast goes to
        // NetworkChangedReciever with the UPDATE_APPS_LIST_SCHEDULE action. A failure only prints
        // the stack trace, so any earlier alarm stays as it was.
        CallCommand getUpdateIntervalCommand = new CallCommand("GetUpdateNotificationTimeInterval", null);
        AsyncRestCaller.getInstance().invoke(getUpdateIntervalCommand, new AsyncCallback() {
            @Override
            public void onPreCall() {
            }

            @Override
            public void onCallSuccess(Object result) {
                if (result instanceof UpdateIntervalDto) {
                    UpdateIntervalDto intervalDto = (UpdateIntervalDto) result;
                    int randomRangeHours = 12;
                    // getDelay is in hours, and delay converts it to milliseconds. newDelay is
                    // drawn uniformly from delay minus 12 hours to delay plus 12 hours, inclusive.
                    // Example: getDelay 24 gives delay 86,400,000, a nextInt bound of 86,400,001
                    // and an offset of 43,200,000, so newDelay lies between 43,200,000 (12 h) and
                    // 129,600,000 (36 h). All arithmetic is int, which keeps the sum in range for
                    // getDelay up to 584; for getDelay of 12 or more the result is never negative.
                    int delay = (intervalDto.getDelay() * 60 * 60) * 1000;
                    int newDelay = new Random().nextInt((delay + (randomRangeHours * 60 * 60 * 1000)) - (delay - (randomRangeHours * 60 * 60 * 1000)) + 1) + (delay - (randomRangeHours * 60 * 60 * 1000));
                    //Save Update Notification Interval Time in SharedPreference
                    PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putInt(UPDATE_NOTIFICATION_INTERVAL_KEY, newDelay).apply();

                    final Intent intent = new Intent(MainActivity.this, NetworkChangedReciever.class);
                    intent.setAction("com.hrm.android.market.core.action.UPDATE_APPS_LIST_SCHEDULE");
                    // Request code 0 and no flags means a later call with an equal intent matches
                    // this PendingIntent. The cancel on the next line therefore removes an alarm
                    // set by an earlier run before the new one is scheduled.
                    updateAlarmIntent = PendingIntent.getBroadcast(MainActivity.this, 0, intent, 0);
                    //Reschedule UpdateAlarmTime With the New Delay Time..
                    alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    alarmManager.cancel(updateAlarmIntent);
                    // The first fire comes the randomized delay after now, and every repeat uses
                    // the same delay.
                    alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + newDelay, newDelay, updateAlarmIntent);
                } else {
                    Log.d("BuildProp", "Wrong result object");
                }
            }

            @Override
            public void onCallFailure(VolleyError error) {
                error.printStackTrace();
            }
        });
        // Reset here; the intent handling below and MarketUpdateReceiver decide its final value.
        navigateToHome = false;
        Log.d("Device type: ", getResources().getString(R.string.screen));
        Utility.setLocale(this);
        Log.d("DownloadTest > MainActivity", "onCreate called");
        // If the download service runs in foreground mode, notification 100 is cancelled and the
        // service is taken out of foreground mode.
        if ("mode-foreground".equalsIgnoreCase(DownloadService.getCurrentOperationMode())) {
            NotificationBuilder.getInstance(getApplicationContext()).cancelNotification(100);
            DownloadUtils.stopServiceForeground(getApplicationContext());
        }
        UpdatingAppsCacheLock = new Object();
        // Registers the activity for component callbacks such as onTrimMemory and onLowMemory;
        // onDestroy unregisters it under the same API check.
        if (Build.VERSION_CODES.ICE_CREAM_SANDWICH <= Build.VERSION.SDK_INT) {
            registerComponentCallbacks(this);

        }
        if ("carrier".equalsIgnoreCase("carrier")) {
            setTitle(R.string.app_name_hamrah);
        } else {
            setTitle(R.string.app_name);
        }
        setContentView(R.layout.activity_main);
        String locale = getApplicationContext().getResources().getConfiguration().locale.getDisplayName();
        // Config.isEn is true when the display name of the current locale contains English or
        // Persian.
        Config.isEn = locale.contains("English") || locale.contains("Persian");
        initToolbar();
        // RESTART defaults to true, so a normal launch shows the splash; only an intent carrying
        // RESTART false skips it.
        this.restart = getIntent().getBooleanExtra(RESTART, true);
        this.loginSource = getIntent().getStringExtra(CURRENTSTATE);
        Log.d("lifecycle>", "MainActivity onCreate, restart = " + restart);
        final RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relative_layout_loading);
        // To block click on activity in being started and prevent any action
        relativeLayout.setOnClickListener(null);
        // Fetch all avaliable paymentGateways of the user
        fetchAvailableGateways();
        // The main fragment is committed first, under the back-stack name main. onBackPressed
        // treats a stack of one entry as the home screen and finishes the activity instead of
        // popping it.
        navigate(R.layout.fragment_main_swipe, null, null);
        // Splash path: the loading overlay gets the intro colour, logo and version name, and the
        // collapsing toolbar is hidden.
        if (this.restart) {
            relativeLayout.setBackgroundColor(getResources().getColor(R.color.green_intro));
            logoAnimation = (ImageView) findViewById(R.id.logo_animation);
            splashVersionText = (TextView) findViewById(R.id.splash_version_text_view);
            logoAnimation.setImageResource(R.drawable.intro_img);
            collapsingToolbar.setVisibility(View.GONE);
            try {
                String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                // Shows versionName after a fixed prefix. If the package lookup fails, only the
                // stack trace is printed and the text stays as laid out.
                splashVersionText.setText("نسخه " + version);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        } else {
            // No splash: the loading overlay is removed at once, the first updateToolbar call must
            // not hide the toolbar, and the collapsing toolbar is shown.
            hideSplash(relativeLayout);
            toolbarPendingHide = false;
            collapsingToolbar.setVisibility(View.VISIBLE);
        }
        getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);
        if ("carrier".equalsIgnoreCase("carrier")) {
            getSupportActionBar().setLogo(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            getSupportActionBar().setIcon(R.drawable.logo_icon);
        }
        // Looks up the platform action bar title view by name. With the support Toolbar this view
        // may be absent, so the styling runs only when findViewById returns it.
        int actionBarTitleId = getResources().getIdentifier("action_bar_title", "id", "android");
        TextView actionBarTitleTextView = ((TextView) findViewById(actionBarTitleId));
        if (actionBarTitleTextView != null) {
            Typeface yekan = Utility.getYekanFont(getApplicationContext());
            actionBarTitleTextView.setTypeface(yekan);
            actionBarTitleTextView.setPaintFlags(actionBarTitleTextView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            actionBarTitleTextView.setTextSize(16);
            actionBarTitleTextView.setGravity(Gravity.CENTER_VERTICAL);
        }
        boolean isNotificationVisible = NotificationBuilder.getInstance(getApplicationContext()).isNotificationVisible();
        Log.e("isDownloadNotificationVisible", "" + isNotificationVisible);
        ScreenSize.getInstance().setConfiguration(this);

        // Starts IntroActivity on top when AccountManager reports a first run; this activity keeps
        // initializing underneath it.
        showIntroIfFirstTime();

        // A store link in the intent data opens the app detail screen directly, tagged details_
        // plus the package id, and contentNavigated then skips the startup self-update check.
        final String packageId = getPackageId(getIntent().getDataString());
        if (packageId != null) {
            toolbar.setVisibility(View.VISIBLE);
            contentNavigated = true;
            Bundle bundle = new Bundle();
            bundle.putString("packageId", packageId);
            navigate(R.layout.fragment_app_detail, bundle, packageId);
        }

        // Writes the default values from R.xml.preference. With readAgain true they are applied on
        // every start, but values the user already set are not overwritten.
        PreferenceManager.setDefaultValues(this, R.xml.preference,
                true);
        // Receivers are only created here; onResume registers them and onPause unregisters them.
        createReceivers();
        String showingFragment = getIntent().getAction();

        Log.d("lifecycle>", "MainActivity getAction: " + showingFragment);
        // Both branches set navigateToHome to true; only the self-update action below clears it
        // again.
        if (showingFragment == null || showingFragment.equalsIgnoreCase(Intent.ACTION_MAIN)) {
            navigateToHome = true;
        } else {
            navigateToHome = true;
            Log.d(SHOW_FRAGMENT, showingFragment);
            // Downloads action: cancels notification 100 and opens my apps on the download tab.
            if (FRAGMENT_DOWNLOADING_APPS.equals(showingFragment)) {
                NotificationBuilder.getInstance(getApplicationContext()).cancelNotification(100);
                Log.e("download notification canceled", "main Activity------FRAGMENT_DOWNLOADING_APPS.equals(showingFragment)");
                Bundle bundle = new Bundle();
                bundle.putString(PARAM_MY_APPS_DEFAULT, PARAM_TAB_DOWNLOAD_MY_APPS);
                toolbar.setVisibility(View.VISIBLE);
                navigate(R.layout.fragment_my_apps_swipe, bundle, null);
                contentNavigated = true;
            } else if (FRAGMENT_UPDATE_APPS.equals(showingFragment)) {
                if ("CLICKED".equals(SharePrefUtility.getConfig("110", ""))) {
                    NotificationBuilder.getInstance(getApplicationContext()).cancelNotification(110);
                    Log.e("update notification canceled", "main Activity------RAGMENT_UPDATE_APPS.equals(showingFragment)");
                    Bundle bundle = new Bundle();
                    bundle.putString(PARAM_MY_APPS_DEFAULT, PARAM_TAB_UPDATE_MY_APPS);
                    navigate(R.layout.fragment_my_apps_swipe, bundle, null);
                    SharePrefUtility.SaveConfig("110", "");
                    toolbar.setVisibility(View.VISIBLE);
                    contentNavigated = true;
                }
            } else if (FRAGMENT_AVAL_MARKET_UPDATE_APPS.equals(showingFragment)) {
                navigateToHome = false;
                NotificationBuilder.getInstance(getApplicationContext()).cancelNotification(110);
                Log.e("market update notification canceled", "main Activity------FRAGMENT_AVAL_MARKET_UPDATE_APPS.");
                boolean complete = SharePrefUtility.getConfigBoolean("downloadCompleted", true);
                if (complete) {
                    showUpdateDialog(true);
                } else {
                    showUpdateDialog(false);
                }
                relativeLayout.setBackgroundColor(getResources().getColor(R.color.white));
                return;
            } else if (FRAGMENT_APP_DETAIL.equals(showingFragment)) {
                final String app_app = getIntent().getExtras().getString(CURRENT_FRAGMENT_PACKAGE_ID);
                Bundle bundle = new Bundle();
                bundle.putString("packageId", app_app);
                toolbar.setVisibility(View.VISIBLE);
                navigate(R.layout.fragment_app_detail, bundle, app_app);
                relativeLayout.setBackgroundColor(getResources().getColor(R.color.white));
                contentNavigated = true;
            } else if (FRAGMENT_BOOK_DETAIL.equals(showingFragment)) {
                final String app_app = getIntent().getExtras().getString(CURRENT_FRAGMENT_BOOK_ID);
                Bundle bundle = new Bundle();
                bundle.putString("id", app_app);
                toolbar.setVisibility(View.VISIBLE);
                navigate(R.layout.fragment_audio_detail, bundle, packageId);
                relativeLayout.setBackgroundColor(getResources().getColor(R.color.white));
                contentNavigated = true;
            } else if (CURRENT_FRAGMENT.equals(showingFragment)) {
                currentFragmentId = getIntent().getExtras().getInt(CURRENT_FRAGMENT_ID);
                currentBundle = getIntent().getExtras().getBundle(CURRENT_BUNDLE);
                toolbar.setVisibility(View.VISIBLE);
                navigate(currentFragmentId, currentBundle, null);
                contentNavigated = true;
                Log.d("lifecycle>", "MainActivity getAction: CURRENT_FRAGMENT"+"currentfragmentId= " +currentFragmentId);
            } else if (savedInstanceState == null && (packageId == null || packageId.length() == 0)) {
                navigateToHome = true;
            }
        }
        // Clears the action so that the same Intent object, if handed to this activity again, no
        // longer matches any action above.
        getIntent().setAction("");
        CopyOnWriteArrayList<App> updateList = Utility.getAvailableUpdateList();
        int numberOfUpdates = updateList != null ? updateList.size() : 0;

        // The self-update check (AVAL_MARKET) is requested at startup only when no specific screen
        // was opened.
        if (!contentNavigated)
            GetUpdateAppsListService.startActionGetUpdateAppsList(this, GetUpdateAppsListService.UpdateType.AVAL_MARKET);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Build properties are uploaded once. BUILD_PROP_KEY is set after a success or after the
        // last failed retry, and later starts only reload ASFID from preferences.
        boolean isSent = sharedPreferences.getBoolean(BUILD_PROP_KEY, false);
        if (!isSent)
            sendBuildProp();
        else
            ASFID = sharedPreferences.getString(ASFID_KEY, "");
        isSettingChanghed = false;
        // After five seconds the splash is hidden, but only if navigateToHome is still true. When
        // MarketUpdateReceiver has reported an update by then, the flag is false and the splash
        // stays; Glide's memory cache is cleared either way.
        if (restart) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d("lifecycle>", "MainActivity handler running, shouldNavigate2Home = " + navigateToHome);
                    Log.d("dismissWaitDialog", "onCreate mainActivity handler");
                    if (navigateToHome) {
                        relativeLayout.setBackgroundColor(getResources().getColor(R.color.white));
                        logoAnimation.setVisibility(View.INVISIBLE);
                        hideSplash(relativeLayout);
                    }
                    Glide.get(MainActivity.this).clearMemory();
                }
            }, 5000);

        }
        // Push registration starts only when Google Play services report SUCCESS; otherwise
        // checkGooglePlayServices may show a snackbar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && checkGooglePlayServices()) {
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }

    }

    /**
     * Uploads the device build properties and, when available, the GSF Android id. A success
     * stores the returned ASFID, or DEFAULT when it is null or empty, and marks the upload done.
     * Each failure calls sendBuildProp again until buildPropRetries passes 3, and then DEFAULT is
     * stored and the upload is marked done.
     */
    private void sendBuildProp() {
        HashMap<String, Object> params = new HashMap<>();
        String buildProp = DeviceUtils.getBuildProp();
        params.put("buildProb", buildProp);
        String gsfId = DeviceUtils.getGsfAndroidId(this);
        if (gsfId != null)
            params.put("gsfId", gsfId);
        CallCommand buildPropCommand = new CallCommand("sendBuildProp", params);
        AsyncRestCaller.getInstance().invoke(buildPropCommand, new AsyncCallback() {
            @Override
            public void onPreCall() {

            }

            @Override
            public void onCallSuccess(Object result) {
                if (result instanceof ASFIDDto) {
                    String asfid = ((ASFIDDto) result).getASFID();
                    Log.i("BuildProp", "Build prop sent to server with result: " + asfid);
                    if (asfid == null || asfid.isEmpty())
                        asfid = "DEFAULT";
                    PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit()
                            .putBoolean(BUILD_PROP_KEY, true).putString(ASFID_KEY, asfid).apply();
                    ASFID = asfid;
                } else {
                    Log.d("BuildProp", "Wrong result object");
                }
            }

            @Override
            public void onCallFailure(VolleyError error) {
                error.printStackTrace();
                // buildPropRetries goes 1→2→3→4 over three retries; on the fourth failure it is 4,
                // so the fallback branch runs.
                if (buildPropRetries <= 3) {
                    buildPropRetries++;
                    sendBuildProp();
                } else {
                    ASFID = "DEFAULT";
                    PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit()
                            .putBoolean(BUILD_PROP_KEY, true).putString(ASFID_KEY, ASFID).apply();
                }
            }
        });
    }

    private void createReceivers() {

        marketUpdateReceiver = new MarketUpdateReceiver();
        updateCountReceiver = new UpdateCountReceiver();
        updateAppsReceiver = new UpdatesReceiver();
        downloadReceiver = new DownloadReceiver();
    }

    /**
     * Requests the available payment gateways. AvailableGateWaysCallback saves a non-null result
     * through SaveGatewaysTask, and onDestroy cancels the request while it is still held.
     */
    private void fetchAvailableGateways() {
        CallCommand command = new CallCommand("GetAvailableGateways", null);
        AvailableGateWaysCallback callback = new AvailableGateWaysCallback();
        gatewaysRequest = AsyncRestCaller.getInstance().invoke(command, callback);
    }


    /**
     * Maps a store link to a package id: the first matching known prefix is chosen and
     * getPackageFromURL removes it. Null input or a link with no known prefix gives null.
     */
    @Nullable
    public String getPackageId(String packageId) {

        if (packageId!=null) {
            String appStr = "";

            // Order matters where one prefix starts with another. The ?id= form is tested before
            // the plain app/ form, and frontpage/apps/ before frontpage/ on the https www host.
            // With the shorter prefix the remainder would start with ?, and the loop in
            // getPackageFromURL would return an empty id.
            if (packageId.startsWith("http://cafebazaar.ir/app/?id=")) {
                appStr = "http://cafebazaar.ir/app/?id=";
            } else if (packageId.startsWith("http://cafebazaar.ir/app/")) {
                appStr = "http://cafebazaar.ir/app/";
            } else if (packageId.startsWith("https://cafebazaar.ir/app/")) {
                appStr = "https://cafebazaar.ir/app/";
            } else if (packageId.startsWith("http://www.cafebazaar.ir/app/")) {
                appStr = "http://www.cafebazaar.ir/app/";
            } else if (packageId.startsWith("https://www.cafebazaar.ir/app/")) {
                appStr = "https://www.cafebazaar.ir/app/";
            }



            else if (packageId.startsWith("http://play.google.com/store/apps/details?id=")) {
                appStr = "http://play.google.com/store/apps/details?id=";
            } else if (packageId.startsWith("https://play.google.com/store/apps/details?id=")) {
                appStr = "https://play.google.com/store/apps/details?id=";
            } else if (packageId.startsWith("http://www.play.google.com/store/apps/details?id=")) {
                appStr = "http://www.play.google.com/store/apps/details?id=";
            } else if (packageId.startsWith("https://www.play.google.com/store/apps/details?id=")) {
                appStr = "https://www.play.google.com/store/apps/details?id=";
            } else if (packageId.startsWith("market://rate?id=")) {
                appStr = "market://rate?id=";
            } else if (packageId.startsWith("market://details?id=")) {
                appStr = "market://details?id=";
            }


            else if (packageId.startsWith("http://shop.example/api/apps/")) {
                appStr = "http://shop.example/api/apps/";
            } else if (packageId.startsWith("https://shop.example/api/apps/")) {
                appStr = "https://shop.example/api/apps/";
            } else if (packageId.startsWith("https://www.shop.example/api/apps/")) {
                appStr = "https://www.shop.example/api/apps/";
            } else if (packageId.startsWith("http://www.shop.example/api/apps/")) {
                appStr = "http://www.shop.example/api/apps/";
            } else if (packageId.startsWith("http://storage.shop.example/api/apps/")) {
                appStr = "http://storage.shop.example/api/apps/";
            }




            else if (packageId.startsWith("https://www.shop.example/frontpage/apps/")) {
                appStr = "https://www.shop.example/frontpage/apps/";
            } else if (packageId.startsWith("https://www.shop.example/frontpage/")) {
                appStr = "https://www.shop.example/frontpage/";
            } else if (packageId.startsWith("http://www.shop.example/frontpage/")) {
                appStr = "http://www.shop.example/frontpage/";
            } else if (packageId.startsWith("http://shop.example/frontpage/")) {
                appStr = "http://shop.example/frontpage/";
            } else if (packageId.startsWith("https://shop.example/frontpage/")) {
                appStr = "https://shop.example/frontpage/";
            }

            if (!com.hrm.android.market.core.download_manager.utils.TextUtils.isEmpty(appStr)) {
                return getPackageFromURL(packageId, appStr);
            }
        }
        return null;
    }

    /**
     * Reveals the content: shows the toolbar, possibly shows the first-run dialogs, then hides the
     * loading overlay.
     */
    private void hideSplash(RelativeLayout relativeLayout) {
        toolbar.setVisibility(View.VISIBLE);
        showFirstTimeDialogs();
        relativeLayout.setVisibility(View.GONE);
    }

    private void showIntroIfFirstTime() {
        isFirstTime = AccountManager.getInstance().isFirstTime();
        if (isFirstTime) {
            Intent intent = new Intent(this, IntroActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Switches the toolbar between the home look (logo, search, badge, drawer toggle) and the
     * inner-screen look (back arrow, locked drawer), based on the back-stack name.
     * backStackListener calls it, so it runs after each navigate commit and each pop.
     */
    public void updateToolbar(String name) {

        // Every name except image_pager first makes the collapsing toolbar and action bar visible;
        // the image pager keeps whatever state they had.
        if (!name.equalsIgnoreCase("image_pager")) {
            collapsingToolbar.setVisibility(View.VISIBLE);
            getSupportActionBar().show();

        }
        // On a splash start, the first call, triggered by the main fragment's commit, hides the
        // collapsing toolbar and action bar once; hideSplash later makes the toolbar visible
        // again.
        if (toolbarPendingHide) {
            collapsingToolbar.setVisibility(View.GONE);
            getSupportActionBar().hide();
            toolbarPendingHide = false;
        }
        // Home screen: currentFragmentId becomes the main layout, and toolbarNeedsReset is set so
        // that the next inner screen rebuilds its toolbar.
        if (!TextUtils.isEmpty(name) && name.equalsIgnoreCase("main")) {
            currentFragmentId = R.layout.fragment_main_swipe;
            toolbarNeedsReset = true;
            Log.d("updateToolbar", "called: main" + name);
            logo.setVisibility(View.VISIBLE);
            collapsingToolbar.setVisibility(View.VISIBLE);
            indicator.setImageDrawable(getResources().getDrawable(R.drawable.menu));
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            // The stored count must be an integer string. The default -1, meaning no count stored
            // yet, starts an update-list request for apps.
            int availableCount = Integer.parseInt(SharePrefUtility.getConfig(Utility.AVAILABLE_UPDATES_COUNT, "-1"));
            if (availableCount == -1)
                GetUpdateAppsListService.startActionGetUpdateAppsList(this, GetUpdateAppsListService.UpdateType.APPS);

            actionBarRelativeLayout.setVisibility(View.VISIBLE);

            searchView.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
            actionBarIndicatorLayout.setOnClickListener(null);
            actionBarIndicatorLayout.setOnClickListener(drawerToggleListener);
        } else {
            // Applied only to the first inner screen after home; screens opened from there keep
            // the toolbar unchanged.
            if (toolbarNeedsReset) {
                Log.d("updateToolbar", "called" + name);
                actionBarRelativeLayout.setVisibility(View.GONE);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                searchView.setVisibility(View.GONE);
                searchView.onActionViewCollapsed();
                logo.setVisibility(View.GONE);
                indicator.setImageDrawable(new IconDrawable(getApplicationContext(), MaterialIcons.md_arrow_forward).colorRes(R.color.white).actionBarSize());
                backButton.setVisibility(View.VISIBLE);
                actionBarIndicatorLayout.setOnClickListener(null);
                actionBarIndicatorLayout.setOnClickListener(backListener);
                // The image pager hides the collapsing toolbar, and every other inner screen shows
                // it together with the action bar.
                if (name.equalsIgnoreCase("image_pager")) {
                    collapsingToolbar.setVisibility(View.GONE);

                } else {

                    getSupportActionBar().show();
                    collapsingToolbar.setVisibility(View.VISIBLE);
                }
            }
            toolbarNeedsReset = false;
        }

    }

    /**
     * Trims the stored installed-apps map to packages the package manager still reports, and drops
     * the store itself. Nothing happens when either source is null; otherwise the result is
     * written, even an empty map. Example: stored {a, b, store} with only a and store on the
     * device leaves {a}.
     */
    private void syncInstalledApps() {
        UninstallAndInstallAppsDto installedApps = ConfigUtils.getInstalledApps(getApplicationContext());
        CopyOnWriteArrayList<InstalledAppDto> installedAppsDto = null;
        if (getPackageManager() != null) {
            installedAppsDto = Utility.getInstalledAppsFromPackageManager(getPackageManager());
        }
        List<App> packageIds = new ArrayList<App>();
        if (installedApps != null && installedApps.getList() != null && installedAppsDto != null) {

            Map<String, App> newList = installedApps.getList();
            Set<String> packageIdLookupList = newList.keySet();
            for (String packageIdLookup : packageIdLookupList) {
                boolean packageIdExists = false;
                for (InstalledAppDto appDto : installedAppsDto) {
                    if (appDto.getPackageId().equals(packageIdLookup)) {
                        packageIdExists = true;
                        break;
                    }
                }
                if (packageIdExists && !MARKET_PACKAGE_ID.equalsIgnoreCase(packageIdLookup)) {
                    packageIds.add(newList.get(packageIdLookup));
                }
            }
            HashMap<String, App> newMap = null;
            newMap = new HashMap<String, App>();
            for (App app : packageIds) {
                newMap.put(app.getPackageId(), app);
            }
            ConfigUtils.setInstalledApps(getApplicationContext(), new UninstallAndInstallAppsDto(newMap));
        }

    }

    /**
     * Keeps only stored uninstalled apps that the package manager no longer reports. The new map
     * is saved only when it has at least one entry, so when every entry is installed again, or the
     * installed list is empty, the stored map stays unchanged.
     */
    private void syncUninstalledApps() {
        List<App> unStallpackageIds = new ArrayList<App>();
        UninstallAndInstallAppsDto uninstallApps = ConfigUtils.getUninstalledApps(getApplicationContext());

        if (uninstallApps != null && uninstallApps.getList() != null) {

            Map<String, App> uninstallAppsMap = uninstallApps.getList();
            CopyOnWriteArrayList<InstalledAppDto> installedApps = Utility.getInstalledAppsFromPackageManager(getPackageManager());

            if (null != installedApps && installedApps.size() > 0) {
                Set<String> packageIdLookupList = uninstallAppsMap.keySet();
                for (String packageIdLookup : packageIdLookupList) {

                    // isUninstalled becomes true when the package is found among the installed
                    // apps, so only packages not found are kept.
                    boolean isUninstalled = false;
                    for (InstalledAppDto installedAppDto : installedApps) {
                        if (installedAppDto.getPackageId()
                                .equals(packageIdLookup)) {
                            isUninstalled = true;
                            break;
                        }
                    }

                    if (!isUninstalled) {

                        unStallpackageIds.add(uninstallAppsMap.get(packageIdLookup));
                    }
                }
            }

            HashMap<String, App> mapUnStalledApps = null;
            if (null != unStallpackageIds && unStallpackageIds.size() > 0) {

                mapUnStalledApps = new HashMap<String, App>();
                for (App app : unStallpackageIds) {

                    mapUnStalledApps.put(app.getPackageId(), app);
                }
                ConfigUtils.setUninstalledApps(getApplicationContext(), new UninstallAndInstallAppsDto(mapUnStalledApps));
            }

        }
    }

    /**
     * Removes from the stored installed list each app in the deleting list that
     * Utility.isAppInstalled reports as absent, and saves the list to LocalCache and preferences
     * after each removal. When the first entry is null or has no package id, the list is replaced
     * by an empty one and saved.
     */
    private void cleanInstalledList() {

        List<App> availableDeletingApp = null;
        CopyOnWriteArrayList<InstalledAppDto> installedApps = null;
        try {
            availableDeletingApp = Utility.getAvailableDeletingApp();
            installedApps = Utility.getInstalledApps();

            if (availableDeletingApp != null && installedApps != null && installedApps.size() > 0) {
                InstalledAppDto installedAppDto = installedApps.get(0);
                if (installedAppDto == null || installedAppDto.getPackageId() == null) {
                    installedApps = new CopyOnWriteArrayList<>();
                    Utility.saveInstalledAppsToPref(installedApps);
                }

                for (int i = 0; i < availableDeletingApp.size(); i++) {

                    // A return of -1 means not installed; any other value is the installed version
                    // code, which addInstalledCount2 compares with download version codes.
                    boolean isUninstalled = Utility.isAppInstalled(
                            getApplicationContext(),
                            availableDeletingApp.get(i).getPackageId()) == -1 ? true
                            : false;

                    if (isUninstalled) {

                        for (int j = 0; j < installedApps.size(); j++) {
                            if (installedApps.get(j)
                                    .getPackageId()
                                    .equalsIgnoreCase(
                                            availableDeletingApp.get(i)
                                                    .getPackageId())) {

                                installedApps.remove(j);
                                LocalCache.put(CACHE_INSTALLED_APPS, installedApps);
                                Utility.saveInstalledAppsToPref(installedApps);
                            }
                        }

                    }

                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {

            e.printStackTrace();
        }

    }

    /**
     * Handles the notification actions for an activity that is already running: downloads and
     * updates open my apps on the matching tab, and the self-update action shows the update
     * dialog. Other actions, including store links and CURRENT_FRAGMENT, are not handled here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Log.d("lifecycle>", "MainActivity onNewIntent ");
        if (FRAGMENT_DOWNLOADING_APPS.equals(intent.getAction())) {
            Bundle bundle = new Bundle();
            bundle.putString(PARAM_MY_APPS_DEFAULT, PARAM_TAB_DOWNLOAD_MY_APPS);
            navigate(R.layout.fragment_my_apps_swipe, bundle, null);
        } else if (FRAGMENT_UPDATE_APPS.equals(intent.getAction())) {
            Bundle bundle = new Bundle();
            bundle.putString(PARAM_MY_APPS_DEFAULT, PARAM_TAB_UPDATE_MY_APPS);
            navigate(R.layout.fragment_my_apps_swipe, bundle, null);
            NotificationBuilder.getInstance(getApplicationContext()).cancelNotification(110);
        } else if (FRAGMENT_AVAL_MARKET_UPDATE_APPS.equals(intent.getAction())) {
            navigateToHome = false;
            Log.e("market update notification canceled", "main Activity------FRAGMENT_AVAL_MARKET_UPDATE_APPS.");
            boolean complete = SharePrefUtility.getConfigBoolean("downloadCompleted", true);
            if (complete) {
                showUpdateDialog(true);
            } else {
                showUpdateDialog(false);
            }
            NotificationBuilder.getInstance(getApplicationContext()).cancelNotification(110);

        }
    }

    /**
     * On each resume: when offline, shows the connection-error screen and cancels all downloads;
     * registers the receivers that onPause removes; and starts LoadAppsTask. If the download
     * service is idle but notification 100 is still visible, the notification is cancelled.
     */
    public void onResume() {
        super.onResume();
        Log.d("lifecycle>", "MainActivity onResume ");
        boolean connected = NetworkUtil.isNetworkAvailable(this);
        if (!connected) {
            navigate(R.layout.fragment_connection_error, null, null);
            DownloadUtils.cancelAllDownload(this);
        }
        mainActivityInFront = true;

        Log.d("onReceive : Main Activity all reciever registered", "reciever registered");
        getApplicationContext().registerReceiver(marketUpdateReceiver, new IntentFilter(
                "com.hrm.android.market.core.action.CHECK_MARKET_UPDATE"));
        getApplicationContext().registerReceiver(updateCountReceiver, new IntentFilter(
                "com.hrm.android.market.core.action.UPDATE_APPS_COUNT"));
        getApplicationContext().registerReceiver(updateAppsReceiver, new IntentFilter("com.hrm.android.market.core.action.UPDATE_APPS"));
        getApplicationContext().registerReceiver(downloadReceiver, new IntentFilter("com.hrm.android.market.core.download_manager.services.IDownloadService"));
        Log.d("postToServerTest", "Activity onResume, excuting doInBackground");
        new LoadAppsTask().execute();
        Log.d("DownloadTest > MainActivity", "onResume called");
        boolean detached = !DownloadService.isDownloading();
        if (detached && NotificationBuilder.getInstance(getApplicationContext()).isNotificationVisible()) {
            Log.d("DownloadTest > MainActivity", "isNotificationVisible visible!");
            NotificationBuilder.getInstance(getApplicationContext()).cancelNotification(100);
        }
        // resumeUpdateCheck is false only after a pause while isUpdate was set. The update dialog
        // then comes back, in install mode only if downloadCompleted is true (default false here).
        if (!resumeUpdateCheck) {
            if (SharePrefUtility.getConfigBoolean("isUpdate", false)) {

                boolean complete = SharePrefUtility.getConfigBoolean("downloadCompleted", false);
                if (complete) {
                    showUpdateDialog(true);
                } else {
                    showUpdateDialog(false);
                }
            }

        }
    }

    /**
     * Matches completed downloads against installed versions. Each match is reported with
     * postDownloadCount and removed from the pending list, and both lists are saved at the end.
     * The store's own package matches when its installed version equals market-update-version and
     * also marks its AFC records installed; any other package matches when the downloaded version
     * code equals the installed one.
     */
    private void addInstalledCount2(Context context) {
        downloadedApps = Utility.getAvailableDownloadCount();
        Log.d("postToServerTest", "MainActivity addInstalledCount() called");
        // A null list becomes an empty one, so the size check below skips the loop.
        if (null == downloadedApps) {
            downloadedApps = new CopyOnWriteArrayList<InstalledApp>();
        }


        if (downloadedApps != null && downloadedApps.size() > 0) {
            Log.d("postToServerTest", "MainActivity  size>0");
            this.installedAppDtos = Utility.getInstalledApps();

            for (int i = 0; i < downloadedApps.size(); i++) {
                InstalledApp completedDownload = downloadedApps.get(i);
                    Log.d("postToServerTest", "MainActivity  completedDownload, " + completedDownload.getPackageId() + "versionCode = " + completedDownload.getVersionCode());
                if (completedDownload.getPackageId().equalsIgnoreCase(MARKET_PACKAGE_ID)) {
                    int installedVersionCode = Utility.isAppInstalled(
                            MainActivity.this,
                            completedDownload.getPackageId());
                    // market-update-version is saved by MarketUpdateReceiver when an update is
                    // offered. Without it, the current store version code is used.
                    int shareVersionCode = SharePrefUtility.getConfigInt(
                            "market-update-version", Utility.getMarketVersionCode(MainActivity.this));
                    if (installedVersionCode == shareVersionCode) {
                        Log.d("postToServerTest", "MainActivity addInstalledCount(), Market PackageId = " + completedDownload.getPackageId());
                        postDownloadCount(completedDownload);
                        downloadedApps.remove(completedDownload);
                        List<AFC> mciApps = Utility.getMciApps();
                        if (mciApps != null && mciApps.size() > 0) {
                            for (AFC record : mciApps) {
                                if (record.getPackageId().equalsIgnoreCase(MARKET_PACKAGE_ID)) {
                                    record.setIsInstalled(true);
                                }
                            }
                            Utility.saveMciApps(mciApps);
                        }
                    }
                } else if (completedDownload.getVersionCode() == Utility.isAppInstalled(this, completedDownload.getPackageId())) {
                    // Downloaded APK files are deleted after install unless backup is enabled in
                    // settings.
                    if(!SettingsManager.isBackUpEnable(getApplicationContext())){
                        StorageUtils.deleteFileWithPackageId(completedDownload.getPackageId());
                    }
                    Log.d("postToServerTest", "MainActivity addInstalledCount(), PackageId = " + completedDownload.getPackageId());
                    InstalledAppDto dto = new InstalledAppDto();
                    dto.setPackageId(completedDownload.getPackageId());
                    dto.setVersionCode(completedDownload.getVersionCode());
                    // installedAppDtos comes from Utility.getInstalledApps at the start of this
                    // branch and must be non-null here.
                    installedAppDtos.add(dto);
                    postDownloadCount(completedDownload);
                    downloadedApps.remove(completedDownload);
                    LocalCache.put("add-download-count", downloadedApps);
                }
            }
            Utility.saveDownLoadCountToPref(downloadedApps);
            LocalCache.put("install-app-list", installedAppDtos);
            Utility.saveInstalledAppsToPref(installedAppDtos);
        }

    }


    /**
     * Reports one install to the server: the package id goes in the parameters, and the file size,
     * converted by Utility.convertToMegabyte, goes inside a JSON body under bodyAsJson. A
     * JSONException only prints the trace, and no request is sent.
     */
    private void postDownloadCount(InstalledApp completedDownload) {
        Log.d("postToServerTest", "postDownLoadCount() called, packageId = " + completedDownload.getPackageId());
        Map<String, Object> installCountParams = new HashMap<String, Object>();
        installCountParams.put("packageId", completedDownload.getPackageId());
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("size", Utility.convertToMegabyte(completedDownload.getFileSize()));
            String jsonStr = jsonObject.toString();
            Log.d("postToServerTest", ""+jsonStr);
            installCountParams.put("bodyAsJson", jsonStr);
            CallCommand installCountCommand = new CallCommand("appsInstallCount", installCountParams);
            AddInstallCountCallback installCountCallback = new AddInstallCountCallback();
            installCountRequest = AsyncRestCaller.getInstance().invoke(installCountCommand, installCountCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes children depth first, because File.delete removes a directory only when it is empty.
     */
    public static void DeleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles())
                DeleteRecursive(child);
        }

        fileOrDirectory.delete();

    }

    /**
     * Adds or replaces one app in the stored installed map, keyed by package id, and creates the
     * holder when none is stored.
     */
    private void saveInstalledApp(App completedApp) {


        UninstallAndInstallAppsDto installedApps = ConfigUtils
                .getInstalledApps(getApplicationContext());
        if (null == installedApps) {
            installedApps = new UninstallAndInstallAppsDto();
        }
        installedApps.getList()
                .put(completedApp.getPackageId(),
                        completedApp);
        ConfigUtils.setInstalledApps(getApplicationContext(), installedApps);
    }

    /**
     * Unregisters the four receivers registered in onResume; any exception is only printed. If a
     * self-update download was started (isUpdate), the dialog is set to reappear on the next
     * onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        AccountManager.getInstance().clearFirstTimeDone();
        mainActivityInFront = false;
        try {
            getApplicationContext().unregisterReceiver(marketUpdateReceiver);
            getApplicationContext().unregisterReceiver(updateCountReceiver);
            getApplicationContext().unregisterReceiver(downloadReceiver);
            getApplicationContext().unregisterReceiver(updateAppsReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("DownloadTest > MainActivity", "onPause called, DownloadService.isDownloading()=" + DownloadService.isDownloading());
        if (SharePrefUtility.getConfigBoolean("isUpdate", false)) {
            resumeUpdateCheck = false;
        }


    }

    /**
     * Clears the menu on every call, so the action bar shows no option items; the toolbar's own
     * views carry the actions.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        return true;
    }

    public void collapseSearchView() {

    }

    /**
     * Hides the keyboard and opens the search screen with the query and newSearch true. The query
     * is also passed as appPackageId, but the search case in navigate uses the fixed tag
     * searchApps.
     */
    private void searchFor(String str, SearchView searchView) {
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        Bundle bundle = new Bundle();
        bundle.putString("searchWords", str);
        bundle.putBoolean("newSearch", true);
        navigate(R.layout.fragment_search, bundle, str);
    }

    /**
     * Only the search item is reported as handled. The home item toggles the right drawer but is
     * still passed to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean isHandled = false;
        switch (item.getItemId()) {

            case R.id.action_search:
                isHandled = true;

                if ("carrier".equalsIgnoreCase("carrier")) {
                    getSupportActionBar().setIcon(R.drawable.logo_icon);
                }
                break;
        }

        if (item != null && item.getItemId() == android.R.id.home) {
            if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                drawerLayout.closeDrawer(Gravity.RIGHT);
            } else {
                drawerLayout.openDrawer(Gravity.RIGHT);
            }
        }
        return isHandled || super.onOptionsItemSelected(item);
    }

    @Override
    public int getMainContainerResourceId() {
        return R.id.container;
    }

    /**
     * Layout ids that serve as navigate keys for the connection-error, server-failure and home
     * screens.
     */
    public int getNetworkConnectionUnavailableFragmentId() {
        return R.layout.fragment_connection_error;
    }

    public int getServerFailedFragmentId() {
        return R.layout.fragment_call_server_failed;
    }

    public int getHomeFragmentId() {
        return R.layout.fragment_main_swipe;
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    /**
     * Returns the fragment for a layout id from FragmentFactory without committing it, remembers
     * it in the matching field, and records the id and bundle as current. An unknown id falls back
     * to a new main fragment without setting mainFragment.
     */
    @Override
    public ParentFragment selectFragment(int layoutResId, Bundle bundle) {
        ParentFragment toReturn = null;
        switch (layoutResId) {
            case R.layout.fragment_about_us:
                toReturn = FragmentFactory.getInstance()
                        .getAboutUsFragment(bundle);
                break;

            case R.layout.fragment_app_detail:
                appDetailFragment = FragmentFactory.getInstance()
                        .getAppDetailFragment(bundle);
                toReturn = appDetailFragment;
                break;

            case R.layout.fragment_call_server_failed:
                callServerFailedFragment = FragmentFactory.getInstance()
                        .getCallServerFailedFragment(bundle);
                toReturn = callServerFailedFragment;
                break;

            case R.layout.fragment_category_list:
                categoryListFragment = FragmentFactory.getInstance()
                        .getCategoryList(bundle);
                toReturn = categoryListFragment;
                break;

            case R.layout.fragment_category_swipe:
                categoryFragment = FragmentFactory.getInstance()
                        .getCategoryFragment(bundle);
                toReturn = categoryFragment;
                break;

            case R.layout.fragment_connection_error:
                toReturn = FragmentFactory.getInstance()
                        .getNetworkConnectionCheckFragment(bundle);
                break;

            case R.layout.fragment_contact_us:
                toReturn = FragmentFactory.getInstance()
                        .getFeedbackSubmissionFragment(bundle);
                break;

            case R.layout.fragment_developer_apps:
                developerApps = FragmentFactory.getInstance()
                        .getDeveloperApps(bundle);
                toReturn = developerApps;
                break;

            case R.layout.fragment_editor_choice_apps:
                editorChoiceAppsFragment = FragmentFactory.getInstance()
                        .getEditorChoiceAppsFragment(bundle);
                toReturn = editorChoiceAppsFragment;
                break;

            case R.layout.fragment_editor_choice_games:
                editorChoiceGamesFragment = FragmentFactory
                        .getInstance().getEditorChoiceGamesFragment(bundle);
                toReturn = editorChoiceGamesFragment;
                break;

            case R.layout.fragment_main_swipe:
                mainFragment = FragmentFactory.getInstance()
                        .getMainFragment(bundle);
                toReturn = mainFragment;
                break;

            case R.layout.fragment_my_apps_swipe:
                myAppsFragment = FragmentFactory.getInstance()
                        .getMyAppsFragment(bundle);
                toReturn = myAppsFragment;
                break;

            case R.layout.fragment_profile:
                toReturn = FragmentFactory.getInstance()
                        .getProfileFragment(bundle);
                break;

            case R.layout.fragment_related_apps:
                relatedAppsFragment = FragmentFactory.getInstance()
                        .getRelatedApps(bundle);
                toReturn = relatedAppsFragment;
                break;

            case R.layout.fragment_search:
                searchedAppsFragment = FragmentFactory
                        .getInstance().getSearchAppsFragment(bundle);
                toReturn = searchedAppsFragment;
                break;

            default:
                toReturn = FragmentFactory.getInstance().getMainFragment(bundle);
                break;
        }
        currentFragmentId = layoutResId;
        currentBundle = bundle;
        return toReturn;
    }

    /**
     * Overwrites the id navigate compares against; a different value lets a repeated navigate to
     * the main, server-failed or connection-error layout go through.
     */
    public void setCurrentFragmentId(int currentFragmentId) {
        this.currentFragmentId = currentFragmentId;
    }

    public int getCurrentFrgtId() {
        return currentFragmentId;
    }

    public MainFragment getMainFragment() {
        return mainFragment;
    }

    public CategoryFragment getCategoryFragment() {
        return categoryFragment;
    }

    /**
     * Area around the update-count badge. Clicking it opens the update tab, and it is hidden when
     * there is no positive count to show or search has focus.
     */
    RelativeLayout actionBarRelativeLayout;

    /**
     * Finds the custom toolbar views, styles the search view, wires the search and badge
     * listeners, installs the toolbar as the support action bar, and builds the drawer. It must
     * run after setContentView and before updateToolbar, which uses the views found here.
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setNavigationIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.tool_bar_layout);

        searchButton = (ImageView) toolbar.findViewById(R.id.searchButton);
        searchButton.setImageDrawable(new IconDrawable(getApplicationContext(), MaterialIcons.md_search).colorRes(R.color.search_button).actionBarSize());


        logo = (ImageView) toolbar.findViewById(R.id.logo);
        indicator = (ImageView) toolbar.findViewById(R.id.indicator);
        actionBarIndicatorLayout = (RelativeLayout) toolbar.findViewById(R.id.actionBar_indicator);
        actionBarRelativeLayout = (RelativeLayout) toolbar.findViewById(R.id.actionbar_relative);

        actionBarRelativeLayout.setVisibility(View.VISIBLE);
        backButton = (TextView) toolbar.findViewById(R.id.back);

        ImageView notifyCountBackground = (ImageView) actionBarRelativeLayout.findViewById(R.id.image_view_notify_count_background);
        notifyCountText = (TextView) actionBarRelativeLayout.findViewById(R.id.textview_notifi_count);
        refreshButton = (ImageView) actionBarRelativeLayout.findViewById(R.id.refresh_actionbar);
        refreshButton.setImageDrawable(new IconDrawable(getApplicationContext(), MaterialIcons.md_cached).colorRes(R.color.white).actionBarSize());
        searchView = (SearchView) toolbar.findViewById(R.id.search);
        searchView.setQueryHint(getString(R.string.search));
        searchView.setVisibility(View.VISIBLE);
        ImageView closeBtn = (ImageView) searchView.findViewById(R.id.search_close_btn);
        closeBtn.setImageDrawable((new IconDrawable(getApplicationContext(), MaterialIcons.md_clear).colorRes(R.color.search_button).actionBarSize()));
        closeBtn.setVisibility(View.VISIBLE);
        ImageView searchGoBtn = (ImageView) searchView.findViewById(R.id.search_go_btn);
        searchGoBtn.setImageDrawable((new IconDrawable(getApplicationContext(), MaterialIcons.md_search).colorRes(R.color.search_button).actionBarSize()));
        ImageView searchButton1 = (ImageView) searchView.findViewById(R.id.search_button);
        // Zero-size layout params hide the built-in submit button; queries are submitted through
        // onQueryTextSubmit or searchButton.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, 0);
        searchGoBtn.setLayoutParams(layoutParams);
        searchButton1.setImageDrawable((new IconDrawable(getApplicationContext(), MaterialIcons.md_search).colorRes(R.color.white).actionBarSize()));
        searchView.setSubmitButtonEnabled(true);
        indicator.setImageDrawable(getResources().getDrawable(R.drawable.menu));
       Animation searchInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.search_in);
        // When the slide-out animation ends, the search view is expanded, so gaining focus starts
        // the animation and the view opens after it.
        final Animation searchOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.search_out);
        searchOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                searchView.setIconified(false);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        if (searchView.getLayoutParams() != null)
            searchView.getLayoutParams().width = RelativeLayout.LayoutParams.MATCH_PARENT;
        // Widens the search view to match parent on its first click only; the clicked flag belongs
        // to this listener instance.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            private boolean clicked = false;

            @Override
            public void onClick(View v) {


                if (!clicked) {
                    clicked = true;
                    v.getLayoutParams().width = RelativeLayout.LayoutParams.MATCH_PARENT;
                }
            }
        });
        EditText editText = (EditText) searchView.findViewById(R.id.search_src_text);
        editText.setTextColor(getResources().getColor(R.color.search_font));
        editText.setHintTextColor(getResources().getColor(R.color.search_font));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.search_view_font_size));
        editText.setTypeface(Utility.getYekanFont(getApplicationContext()));
        searchView.findViewById(R.id.search_plate).setBackgroundResource(R.drawable.search_view_plate);

        final SearchView.OnQueryTextListener searchViewTextListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                searchFor(s, searchView);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        };
        searchView.setOnQueryTextListener(searchViewTextListener);

        // Gaining focus animates the search view, sets a 40 px left margin (setMargins takes
        // pixels, not dp) and hides logo, indicator and badge. Losing focus while iconified keeps
        // the white search look; losing it while still expanded collapses the view and restores
        // the gray home toolbar with a zero margin.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {

                    if (searchView.isIconified()) {

                        logo.setVisibility(View.GONE);
                        actionBarRelativeLayout.setVisibility(View.GONE);
                        indicator.setVisibility(View.VISIBLE);

                        toolbar.setBackgroundColor(getResources().getColor(R.color.white));
                    } else {
                        indicator.setVisibility(View.VISIBLE);
                        logo.setVisibility(View.VISIBLE);
                        actionBarRelativeLayout.setVisibility(View.VISIBLE);
                        searchButton.setVisibility(View.GONE);
                        searchView.onActionViewCollapsed();


                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) searchView.getLayoutParams();
                        params.setMargins(0, params.topMargin, params.rightMargin, params.bottomMargin);
                        toolbar.setBackgroundColor(getResources().getColor(R.color.gray_actionBar));
                    }
                } else {
                    searchView.startAnimation(searchOutAnimation);
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) searchView.getLayoutParams();
                    params.setMargins(40, params.topMargin, params.rightMargin, params.bottomMargin);
                    toolbar.setBackgroundColor(getResources().getColor(R.color.white));
                    searchButton.setVisibility(View.VISIBLE);
                    logo.setVisibility(View.GONE);
                    indicator.setVisibility(View.GONE);
                    actionBarRelativeLayout.setVisibility(View.GONE);
                }

            }
        });
        // Submits the current query, or shows a hint toast when the query is empty.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!TextUtils.isEmpty(searchView.getQuery().toString())) {
                    searchFor(searchView.getQuery().toString(), searchView);
                } else {
                    Utility.toast(getApplicationContext(), R.string.enter_search);
                }

            }
        });
        // Restores logo, indicator, gray background and badge area, then collapses the view;
        // returning true replaces SearchView's own close handling.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                logo.setVisibility(View.VISIBLE);
                indicator.setVisibility(View.VISIBLE);
                toolbar.setBackgroundColor(getResources().getColor(R.color.gray_actionBar));

                int availableCount = Integer.parseInt(SharePrefUtility.getConfig(Utility.AVAILABLE_UPDATES_COUNT, "-1"));

                actionBarRelativeLayout.setVisibility(View.VISIBLE);
                searchView.onActionViewCollapsed();
                return true;
            }
        });

        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
            toolbar.setElevation(8f);
        }
        setSupportActionBar(toolbar);
        // Before Lollipop, the toolbar is padded by the status-bar height, and the status and
        // navigation bars are tinted through SystemBarTintManager.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setPadding(0, getStatusBarHeight(), 0, 0);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
            tintManager.setTintColor(Color.parseColor("#0a2a5c"));
        }
        // The badge shows only for a positive stored count with update notifications enabled, and
        // counts above 99 read +99. Example: 150 shows +99, 7 shows 7, and 0 or -1 hides the badge
        // area.
        int availableCount = Integer.parseInt(SharePrefUtility.getConfig(Utility.AVAILABLE_UPDATES_COUNT, "-1"));
        if (availableCount > 0 && SettingsManager.isUpdateNotificationEnable(getApplicationContext())) {
            String visibleCountStr = availableCount > -1 ? String.valueOf(availableCount) : "-";
            visibleCountStr = availableCount > 99 ? "+99" : visibleCountStr;

            notifyCountText.setText(visibleCountStr);
            actionBarRelativeLayout.setVisibility(View.VISIBLE);
        } else {
            actionBarRelativeLayout.setVisibility(View.GONE);
        }
        // Tapping the badge opens my apps on the update tab.
        actionBarRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString(PARAM_MY_APPS_DEFAULT,
                        PARAM_TAB_UPDATE_MY_APPS);
                navigate(
                        R.layout.fragment_my_apps_swipe, bundle,
                        ""
                );

            }
        });
        initNavigationDrawer();
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

    }

    public void clickEvent(View view) {
    }

    /**
     * The first child of a NavigationView is its menu list; its vertical scrollbar is turned off
     * when both views are present.
     */
    private void disableNavigationScrollbar(NavigationView navigationView) {
        if (null != navigationView) {
            NavigationMenuView navigationMenuView = (NavigationMenuView) navigationView.getChildAt(0);
            if (null != navigationMenuView) {
                navigationMenuView.setVerticalScrollBarEnabled(false);
            }
        }
    }

    /**
     * Locks the drawer closed until updateToolbar reaches the home screen, applies the app font to
     * every menu item and submenu item, routes item clicks to navigate or to other activities, and
     * fills the header from the logged-in user.
     */
    private void initNavigationDrawer() {
        this.drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        disableNavigationScrollbar(navigationView);
        Menu menu = navigationView.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            SubMenu subMenu = menuItem.getSubMenu();
            if (null != subMenu && subMenu.size() > 0) {
                for (int j = 0; j < subMenu.size(); j++) {
                    MenuItem subMenuItem = subMenu.getItem(j);
                    Utility.applyFontToMenuItem(subMenuItem, getApplicationContext());
                }
            }
            Utility.applyFontToMenuItem(menuItem, getApplicationContext());
        }
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.myapps_installed:
                        Bundle myAppsOptions = new Bundle();
                        myAppsOptions.putString(PARAM_MY_APPS_DEFAULT,
                                PARAM_TAB_INSTALLED_MY_APPS);
                        navigate(R.layout.fragment_my_apps_swipe,
                                myAppsOptions, null);
                        break;
                    case R.id.tab_my_apps_bookmarked:
                        Bundle bundle = new Bundle();
                        bundle.putString(PARAM_MY_APPS_DEFAULT,
                                PARAM_TAB_BOOKMARKS_MY_APPS);
                        navigate(
                                R.layout.fragment_my_apps_swipe,
                                bundle, null);
                        break;
                    case R.id.tab_my_apps_to_update:
                        Bundle updateToBundle = new Bundle();
                        updateToBundle.putString(PARAM_MY_APPS_DEFAULT,
                                PARAM_TAB_UPDATE_MY_APPS);
                        navigate(
                                R.layout.fragment_my_apps_swipe,
                                updateToBundle, null);
                        break;
                    case R.id.downloads_list:
                        Bundle downloadBundle = new Bundle();
                        downloadBundle.putString(PARAM_MY_APPS_DEFAULT,
                                PARAM_TAB_DOWNLOAD_MY_APPS);
                        navigate(
                                R.layout.fragment_my_apps_swipe,
                                downloadBundle, null);
                        break;
                    case R.id.tab_my_apps_purchased:
                        Bundle purchasedBundle = new Bundle();
                        purchasedBundle.putString(
                                PARAM_MY_APPS_DEFAULT,
                                PARAM_TAB_PURCHASED_MY_APPS);
                        navigate(
                                R.layout.fragment_my_apps_swipe,
                                purchasedBundle, null);
                        break;
                    case R.id.tell_friend:
                        Utility.shareApk(MainActivity.this);
                        break;

                    case R.id.feedback:
                        navigate(R.layout.fragment_contact_us, null, null);
                        break;
                    case R.id.setting:
                        Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.about_us:
                        navigate(R.layout.fragment_about_us, null, null);
                        break;
                }
                // Items are left unchecked so that no entry stays highlighted, and the drawer
                // closes after every selection.
                menuItem.setCheckable(false);
                menuItem.setChecked(false);
                drawerLayout.closeDrawers();
                return true;
            }
        });

        FrameLayout headerView = (FrameLayout) navigationView.getHeaderView(0);
        LinearLayout login = (LinearLayout) headerView.findViewById(R.id.login_linear);
        TextView userName = (TextView) headerView.findViewById(R.id.textview_username);
        TextView loginEmail = (TextView) headerView.findViewById(R.id.login_email);
        CircleImageView circleProfilePic = (CircleImageView) headerView.findViewById(R.id.profile_image);
        IconDrawable profilePicIcon = (new IconDrawable(getApplicationContext() ,MaterialIcons.md_person_outline).colorRes(R.color.white).sizeDp(20));
        circleProfilePic.setImageDrawable(profilePicIcon);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLoginOrProfile();
            }
        });
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLoginOrProfile();
            }
        });
        // With a stored token, the header shows first and last name, or the phone number when both
        // are empty, plus the email or an empty line. Without a token the header text is left as
        // laid out.
        LoginDTO dto = AccountManager.getInstance().getCurrentUserLoginDTO();
        if (dto != null) {
            String token = dto.getToken();
            if (!com.hrm.android.market.core.download_manager.utils.TextUtils.isEmpty(token) && token != null) {
                String name = "";
                String fName = dto.getUser().getFirstname();
                String lName = dto.getUser().getLastname();
                if (fName != null && !TextUtils.isEmpty(fName)) {
                    name += fName;
                }
                if (lName != null && !TextUtils.isEmpty(lName)) {
                    name += " " + lName;
                }
                userName.setText(name);
                if (com.hrm.android.market.core.download_manager.utils.TextUtils.isEmpty(name)) {
                    userName.setText(dto.getUser().getTel());
                }
                String email = dto.getUser().getEmail();
                if (!TextUtils.isEmpty(email)) {
                    loginEmail.setText(email);
                } else {
                    loginEmail.setText("");
                }
            }
        }
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLoginOrProfile();
            }
        });
    }

    /**
     * A logged-in user gets the profile screen; otherwise LoginActivity starts with
     * CURRENT_FRAGMENT_ID -1 and the current bundle. The drawer closes in both cases.
     */
    private void openLoginOrProfile() {
        if (AccountManager.getInstance().isLogin()) {
            Log.d("Check Login", "isLogin");
            navigate(R.layout.fragment_profile, null, null);
            closeDrawer();
        } else {
            Log.d("Check Login", "is not Login");
            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
            intent.putExtra(CURRENT_FRAGMENT_ID, -1);
            intent.putExtra(CURRENT_BUNDLE, currentBundle);
            startActivity(intent);
            closeDrawer();
        }
    }


    @Override
    public void onClick(View v) {
    }

    public AppDetailFragment getAppDetailFragment() {
        return appDetailFragment;
    }

    public ImagePagerFragment getImagePagerFragment() {
        return imagePagerFragment;
    }

    public DownloadingAppsFragment getDownloadingAppsFragment() {
        return downloadingAppsFragment;
    }

    public EditorChoiceGamesFragment getEditorChoiceGamesFragment() {
        return editorChoiceGamesFragment;
    }

    public EditorChoiceAppsFragment getEditorChoiceAppsFragment() {
        return editorChoiceAppsFragment;
    }

    public DeveloperApps getDeveloperApps() {
        return developerApps;
    }

    /**
     * Cancels pending requests and the gateway task, unregisters the receivers again, dismisses
     * the update dialog, detaches the toolbar and back-stack listeners, tears down the view tree
     * through releaseViews, and resets BookmarkManager and PurchaseUtil.
     */
    @Override
    public void onDestroy() {
        Log.d("lifecycle>", "MainActivity onDestroy, FragmentManager " + getSupportFragmentManager());
        super.onDestroy();
        mainActivityInFront = false;
        if (installCountRequest != null) {
            installCountRequest.cancel();
            installCountRequest = null;
        }
        if (gatewaysRequest != null) {
            gatewaysRequest.cancel();
            gatewaysRequest = null;
        }
        if (gatewaysTask != null) {
            gatewaysTask.cancel(true);
            gatewaysTask = null;
        }
        // onPause has usually removed these receivers already; unregistering a receiver that is
        // not registered throws IllegalArgumentException, which this empty catch ignores.
        try {

            getApplicationContext().unregisterReceiver(marketUpdateReceiver);
            getApplicationContext().unregisterReceiver(updateCountReceiver);
            getApplicationContext().unregisterReceiver(downloadReceiver);
            getApplicationContext().unregisterReceiver(updateAppsReceiver);
        } catch (Exception e) {
        }

        Log.d("DownloadTest > MainActivity", "onDestroy called, DownloadService.isDownloading()=" + DownloadService.isDownloading());
        if (Build.VERSION_CODES.ICE_CREAM_SANDWICH <= Build.VERSION.SDK_INT) {
            unregisterComponentCallbacks(this);

        }
        if (!DownloadService.isDownloading()) {
            cancelDownloadNotification2();
        }
        if (marketUpdateDialog != null) {
            marketUpdateDialog.dismiss();
            marketUpdateDialog = null;
        }
        actionBarIndicatorLayout.setOnClickListener(null);
        drawerToggleListener = null;
        backListener = null;
        getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
        backStackListener = null;
        releaseViews(findViewById(R.id.drawer_layout));

        BookmarkManager.getInstance(this).reset();
        PurchaseUtil.getInstance(this).resetInstance();
        System.gc();
    }

    private void cancelDownloadNotification2() {
        Log.e("download notification canceled", "Main Activity-----cancelDownloadNotification()");
        NotificationBuilder.getInstance(getApplicationContext()).cancelNotification(100);
    }


    /**
     * Shows the welcome dialog and adds a home-screen shortcut on a first run or on the first run
     * of this version, but only on the path to home and when no self-update is flagged. The
     * manufacturer check skips the shortcut for the two names in the condition; the first is
     * matched in any case, the second only in upper case.
     */
    private void showFirstTimeDialogs() {
        if (navigateToHome && !SharePrefUtility.getConfigBoolean("isUpdate", false)) {
            SharePrefUtility.saveBoolean("isUpdate", false);
            if (isFirstTime || AccountManager.getInstance().isFirstTimeWithCurrentVersion()) {
                Log.d("dismissWaitDialog", "isFirstTime and dialog show");
                Utility.wellComeDialog(this);
                AccountManager.getInstance().FirstTimeDone();
                String deviceMan = Build.MANUFACTURER;
                Log.d("deviceMan", "" + deviceMan);
                if (!TextUtils.isEmpty(deviceMan) && !deviceMan.toLowerCase().contains("huawei") && !deviceMan.contains("LENOVO")) {
                    addShortcut();
                }
            }
        }
    }

    /**
     * Builds the store self-update dialog unless LocalCache holds Boolean true under
     * PREFERENCE_BYPASS_VERSION. In download mode, OK starts the store APK download, asking first
     * for a phone number if none is stored. In install mode (isAfterDownload), OK installs the
     * downloaded APK and the cancel row is hidden. Cancelling the dialog or pressing cancel
     * finishes the activity.
     */
    private void showUpdateDialog(final boolean isAfterDownload) {
        Object bypassVersionObject =  LocalCache.get(PREFERENCE_BYPASS_VERSION);
        if (bypassVersionObject == null || !((Boolean) bypassVersionObject)) {
            // A previous dialog is dismissed first, so only one is on screen, and the field then
            // points at the new one.
            if (marketUpdateDialog != null) {
                marketUpdateDialog.dismiss();
            }
            marketUpdateDialog = new Dialog(this);
            marketUpdateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            marketUpdateDialog.setContentView(R.layout.dialog_market_update);

            // Width is 90% of the screen width, or 60% in landscape. Example: a 1080 px portrait
            // width gives 972 px, and a 1920 px landscape width gives 1152 px.
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int width = (int) (metrics.widthPixels * 0.90);
            final int height = metrics.heightPixels;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                width = (int) (metrics.widthPixels * 0.6);
            marketUpdateDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

            finishOnCancel = true;
            TextView updateText = (TextView) marketUpdateDialog.findViewById(R.id.textView_update_market_message);
            updateText.setTypeface(Utility.getYekanFont(this));
            ImageView logo = (ImageView) marketUpdateDialog.findViewById(R.id.logo);
            if ("carrier".equalsIgnoreCase("carrier")) {
                logo.setImageResource(R.drawable.logo_icon);
            }
            marketUpdateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (finishOnCancel)
                        finish();
                }
            });
            final TextView cancelButton = (TextView) marketUpdateDialog.findViewById(R.id.button_update_market_cancel);
            final View cancelRow = marketUpdateDialog.findViewById(R.id.r4);
            // Cancel marks the download incomplete, removes its record at once, posts a cancel of
            // the running download after 1.5 seconds, and finishes the activity.
            cancelRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharePrefUtility.saveBoolean("downloadCompleted", false);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DownloadUtils.cancelDownload(
                                    getApplicationContext(),
                                    DownloadUtils.getDownloadMarketApkPath(), "",
                                    MARKET_PACKAGE_ID);

                        }
                    }, 1500);

                    DownloadUtils.removeDownload(DownloadUtils.getDownloadMarketApkPath(),
                            getApplicationContext());


                    finish();
                }
            });
            cancelButton.setTypeface(Utility.getYekanFont(this));
            cancelRow.setTag(false);
            final TextView okButton = (TextView) marketUpdateDialog.findViewById(R.id.button_update_market_ok);
            final View okRow = marketUpdateDialog.findViewById(R.id.r3);
            okButton.setText(R.string.settings_button_ok);
            final int finalWidth = width;
            okRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the phoneNumber preferences hold a number, it is logged through
                    // AnswersInitiator and the download starts at once; otherwise a second dialog
                    // collects the number first.
                    String currentUserPhone = getSharedPreferences(
                            "phoneNumber", Context.MODE_PRIVATE).getString("currentUserPhone", null);
                    if (currentUserPhone != null) {
                        AnswersInitiator.logCustomEvent("marketAppuppdate", "PhoneNumber", currentUserPhone);
                        SharePrefUtility.saveBoolean("isUpdate", true);
                        Log.d("DownloadService Test> mainActivity update market", "startDownload");
                        StorageUtils.deleteAvvalMarketApkFromDevice();
                        DownloadUtils.startDownload(getApplicationContext(),
                                DownloadUtils.getDownloadMarketApkPath(), "", "free", "type-market", MARKET_PACKAGE_ID);
                        // Disabling the row keeps its click listener from starting a second
                        // download while the progress views are shown.
                        okRow.setEnabled(false);
                        okRow.setTag(true);
                        marketUpdateDialog.findViewById(R.id.progressBar_updating).setVisibility(
                                View.VISIBLE);
                        marketUpdateDialog.findViewById(R.id.downloading).setVisibility(
                                View.VISIBLE);
                    } else {
                        phoneNumberDialog = new Dialog(MainActivity.this);
                        phoneNumberDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        phoneNumberDialog.setContentView(R.layout.dialog_phone_number);
                        phoneNumberDialog.getWindow().setLayout(finalWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                        phoneNumberDialog.show();
                        final EditText editTextPhoneNumber = (EditText) phoneNumberDialog
                                .findViewById(R.id.edt_phone);
                        LinearLayout relOk = (LinearLayout) phoneNumberDialog
                                .findViewById(R.id.rel_ok);
                        LinearLayout relCancel = (LinearLayout) phoneNumberDialog
                                .findViewById(R.id.rel_cancel);

                        relOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Accepts input of exactly 11 characters, whatever they are. Any
                                // other length shows a toast and leaves the dialog open.
                                if (editTextPhoneNumber.getText().toString().length() == 11) {
                                    phoneNumberDialog.dismiss();
                                    AnswersInitiator.logCustomEvent("marketAppuppdate",
                                            "PhoneNumber",
                                            editTextPhoneNumber.getText().toString());
                                    getSharedPreferences(
                                            "phoneNumber", Context.MODE_PRIVATE).edit().putString("currentUserPhone", editTextPhoneNumber.getText().toString()).apply();
                                    SharePrefUtility.saveBoolean("isUpdate", true);
                                    Log.d("DownloadService Test> mainActivity update market", "startDownload");
                                    StorageUtils.deleteAvvalMarketApkFromDevice();
                                    DownloadUtils.startDownload(getApplicationContext(),
                                            DownloadUtils.getDownloadMarketApkPath(), "", "free", "type-market", MARKET_PACKAGE_ID);
                                    okRow.setEnabled(false);
                                    okRow.setTag(true);
                                    marketUpdateDialog.findViewById(R.id.progressBar_updating).setVisibility(
                                            View.VISIBLE);
                                    marketUpdateDialog.findViewById(R.id.downloading).setVisibility(
                                            View.VISIBLE);
                                } else {
                                    Toast.makeText(
                                            MainActivity.this,
                                            "شماره تلفن وارد نشده و یا معتبر نیست",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        relCancel
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        SharePrefUtility.saveBoolean("downloadCompleted", false);
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                DownloadUtils.cancelDownload(
                                                        getApplicationContext(),
                                                        DownloadUtils.getDownloadMarketApkPath(), "",
                                                        MARKET_PACKAGE_ID);

                                            }
                                        }, 1500);
                                        DownloadUtils.removeDownload(DownloadUtils.getDownloadMarketApkPath(),
                                                getApplicationContext());

                                        finish();
                                    }
                                });
                    }
                }
            });
            okButton.setTypeface(Utility.getYekanFont(this));
            // If a download is already running when the dialog opens, it starts in the downloading
            // state with OK disabled.
            if (DownloadService.isDownloading()) {
                okRow.setEnabled(false);
                okRow.setTag(true);
                marketUpdateDialog.findViewById(R.id.progressBar_updating).setVisibility(
                        View.VISIBLE);
                marketUpdateDialog.findViewById(R.id.downloading).setVisibility(
                        View.VISIBLE);
            }


            // Install mode replaces the OK listener: it sets isUpdate, passes the downloaded APK
            // path to StorageUtils.installAPK, and dismisses the dialog.
            if (isAfterDownload) {
                marketUpdateDialog.findViewById(R.id.progressBar_updating).setVisibility(
                        View.GONE);
                marketUpdateDialog.findViewById(R.id.downloading).setVisibility(
                        View.GONE);
                LinearLayout relInstall = (LinearLayout) marketUpdateDialog
                        .findViewById(R.id.r4);
                View view = (View) marketUpdateDialog
                        .findViewById(R.id.view3);

                okButton.setText(R.string.settings_button_install);

                okButton.setEnabled(true);
                okRow.setOnClickListener(null);
                okRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharePrefUtility.saveBoolean("isUpdate", true);
                        String url = DownloadUtils.getDownloadMarketApkPath();
                        Log.e("url  ",url);
                        Log.d("DownloadService Test> mainActivity update market", "startDownload");
                        StorageUtils.installAPK(getApplicationContext(), url, "type-market");
                        marketUpdateDialog.dismiss();
                    }
                });
                okRow.setEnabled(true);
                cancelRow.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
            }
            marketUpdateDialog.show();


        }


    }

    /**
     * Recursively clears each background drawable's callback, which refers back to its view, then
     * removes the children of every group from the bottom up. Errors from removeAllViews are
     * ignored.
     */
    private void releaseViews(View root) {
        if (root.getBackground() != null) root.getBackground().setCallback(null);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                releaseViews(((ViewGroup) root).getChildAt(i));
            }
            try {
                ((ViewGroup) root).removeAllViews();
            } catch (Exception e) {
            }
        }
    }

    /**
     * @return is activity is active and show at user
     */
    public static boolean IsMainActivityInFront() {
        return mainActivityInFront;
    }

    /**
     * Collapses an open search first. Offline with the connection-error screen on top, the
     * activity finishes; with more than one back-stack entry, the top entry is popped; with one or
     * none, an open drawer closes, and otherwise the activity finishes. Example: main, myApps,
     * details_x (3 entries) pops details_x.
     */
    @Override
    public void onBackPressed() {
        restart = true;

        int backstackCount = getSupportFragmentManager().getBackStackEntryCount();
        Log.d("test_onBackPressed", "onBack = " + marketUpdateChecked + " ,backstackCount = " + backstackCount);
        if (searchView.isShown()) {
            searchView.setIconified(true);
            searchView.onActionViewCollapsed();
        }
        boolean connectivity = NetworkUtil.isNetworkAvailable(this);
        if (!connectivity && 1 <= backstackCount
                && getSupportFragmentManager().getBackStackEntryAt(backstackCount - 1).getName()
                .equalsIgnoreCase("networkConnectionCheck")) {
            finish();
        } else {
            if (backstackCount > 1) {
                Log.d("memory_Check", "onBackPressed, backstackCount = " + backstackCount);
                // popBackStack throws IllegalStateException once state is saved, and here that
                // exception is only printed.
                try {
                    getSupportFragmentManager().popBackStack();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            } else {
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    finish();

                }
            }
        }

    }

    /**
     * Sends the launcher broadcasts: first the uninstall broadcast for an earlier shortcut, then
     * an install broadcast with duplicate false, the app name and the logo icon. The shortcut
     * intent uses ACTION_MAIN with NEW_TASK and CLEAR_TOP, so onCreate takes its home path for it.
     */
    private void addShortcut() {
        //Adding shortcut for MainActivity
        //on Home screen
        removeShortcut();
        Intent shortcutIntent = new Intent(getApplicationContext(),
                MainActivity.class);
        shortcutIntent.setAction(Intent.ACTION_MAIN);
        shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent addIntent = new Intent();
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.avval_market));
        addIntent.putExtra("duplicate", false);
        if ("carrier".equalsIgnoreCase("carrier")) {
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(getApplicationContext(),
                            R.drawable.logo_icon));
        }
        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

        getApplicationContext().sendBroadcast(addIntent);
    }

    /**
     * Uses the same name and ACTION_MAIN target as addShortcut so the launcher can identify the
     * shortcut to remove.
     */
    private void removeShortcut() {

        Intent shortcutIntent = new Intent(getApplicationContext(),
                MainActivity.class);
        shortcutIntent.setAction(Intent.ACTION_MAIN);

        Intent removeIntent = new Intent();
        removeIntent
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        removeIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.avval_market));
        removeIntent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
        getApplicationContext().sendBroadcast(
                removeIntent);
    }

    public String getStringResource(int stringId) {
        return null;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Only logs. The nested branch runs for levels below TRIM_MEMORY_UI_HIDDEN, the running-state
     * levels, and logs the memory class size there.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        if (level <= TRIM_MEMORY_MODERATE) {//60
            if (level < TRIM_MEMORY_UI_HIDDEN) {//20
                Log.d("DownloadTest > MainActivity", "evicting oldest half of cache, memory available: " + MemoryLruCache.getMemoryClassSize());
            }
        }
        Log.d("DownloadTest > MainActivity", "onTrimMemory, level=" + level);
    }


    /**
     * Receives the gateways result. A non-null result is logged and saved to config by
     * SaveGatewaysTask off the main thread, and a failure is only logged. getGateways must be
     * non-null for the log line.
     */
    public class AvailableGateWaysCallback
            extends AsyncCallback<Void, AvailableGateways> {

        @Override
        public void onCallFailure(VolleyError error) {
            Log.d("getAvailablePurchasedGateways", "onCallFailure");
        }

        @Override
        public void onPreCall() {

        }

        @Override
        public void onCallSuccess(AvailableGateways availableGateways) {
            if (null != availableGateways) {
                Log.d("availableGateways", "from serversaman: " + availableGateways.getGateways().getBankSaman() + " ,mellat: " + availableGateways.getGateways().getBankMellat() + " ,charging: " + availableGateways.getGateways().getCharging() + " ,credit:" + availableGateways.getGateways().getCredit());
                gatewaysTask = new SaveGatewaysTask(availableGateways);
                gatewaysTask.execute();
            }

        }
    }

    /**
     * Serializes the gateways with Gson into the AvailableGateways config entry on a background
     * thread. A cancelled task writes nothing, and onDestroy cancels it.
     */
    class SaveGatewaysTask extends AsyncTask<Void, Void, Void> {

        AvailableGateways gateways;

        public SaveGatewaysTask(AvailableGateways gateways) {
            this.gateways = gateways;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return saveGateways(params);
        }

        protected Void saveGateways(Void... params) {
            if (!isCancelled()) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<AvailableGateways>() {
                    }
                            .getType();
                    SharePrefUtility.SaveConfig("AvailableGateways", gson.toJson(gateways, type));
                } catch (JsonParseException | OutOfMemoryError e) {

                    e.printStackTrace();
                }

            }
            return null;
        }
    }






    /**
     * Reads the platform status_bar_height dimension in pixels; getIdentifier returns 0 when the
     * resource is missing, and then the result stays 0.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    /**
     * Central screen switch. A repeated request for the main, server-failed or connection-error
     * screen does nothing, and a repeated my-apps request only changes tab. Anything else begins a
     * transaction with the matching FragmentFactory fragment. Each case gives its back-stack entry
     * the same name as its tag, and backStackListener passes that name to updateToolbar, so main
     * and image_pager decide the toolbar look.
     */
    public void navigate(int layoutId, Bundle bundle, final String appPackageId) {
       if((currentFragmentId == R.layout.fragment_call_server_failed|| currentFragmentId == R.layout.fragment_main_swipe || currentFragmentId == R.layout.fragment_connection_error)&&currentFragmentId==layoutId){
           // this fragment is already showing; nothing to do
       }else  if (currentFragmentId == R.layout.fragment_my_apps_swipe && currentFragmentId == layoutId) {
            if (bundle != null) {
                // Tab index 0 is not applied; only an index above zero moves the pager of the
                // fragment tagged myApps.
                int currentTabIndex = MyAppsFragment.getCurrentTabFromBundle(bundle);
                if (currentTabIndex > 0) {
                    MyAppsFragment myAppsFragment = (MyAppsFragment) getSupportFragmentManager().findFragmentByTag("myApps");
                    if (null != myAppsFragment) {
                        ViewPager viewPager = myAppsFragment.getViewPager();
                        if (null != viewPager) {
                            viewPager.setCurrentItem(currentTabIndex);
                            Log.d("lifecycle>", "navigate to myApps tab = " + currentTabIndex);
                        }
                    }
                }
            }

        } else {
            Log.d("lifecycle>", "navigate to: " + appPackageId +" ,currentfragmentId: " + currentFragmentId+", id: "+layoutId);
            // currentFragmentId is set before the commit, even for an id with no case below; in
            // that case nothing is committed.
            currentFragmentId = layoutId;
            transaction = getSupportFragmentManager().beginTransaction();
            try {
                // add puts a fragment over the one below it, while replace first removes the
                // fragments in R.id.container; only the main fragment goes into
                // R.id.mainContainer. Detail, audio detail, connection error and my apps use
                // commitAllowingStateLoss, since they can be opened from onCreate, onResume or
                // onNewIntent; a plain commit throws IllegalStateException after state is saved,
                // and the catch below only prints it.
                switch (layoutId) {
                    case R.layout.fragment_about_us:
                        AboutUsFragment aboutUsFragment = FragmentFactory.getInstance().getAboutUsFragment(bundle);
                        transaction.add(R.id.container, aboutUsFragment, "aboutUsFragment").addToBackStack("aboutUsFragment").commit();
                        Log.d("memory_Check navigate", "aboutUsFragment");
                        break;
                    case R.layout.fragment_app_detail:
                        AppDetailFragment appDetailFragment = FragmentFactory.getInstance().getAppDetailFragment(bundle);
                        // Tag and back-stack name include the package id, so each detail screen
                        // gets its own entry; a null id gives details_null.
                        transaction.replace(R.id.container, appDetailFragment, "details_" + appPackageId).addToBackStack("details_" + appPackageId).commitAllowingStateLoss();
                        Log.d("memory_Check navigate", "details_" + appPackageId);
                        break;

                    case R.layout.fragment_audio_detail:
                        AudioDetailFragment audioDetailFragment = FragmentFactory.getInstance().getAudioDetailFragment(bundle);
                        transaction.replace(R.id.container, audioDetailFragment, "audio_details_" + appPackageId).addToBackStack("audio_details_" + appPackageId).commitAllowingStateLoss();
                        Log.d("memory_Check navigate", "audio_details_" + appPackageId);
                        break;

                    case R.layout.fragment_image_pager:
                        ImagePagerFragment imagePagerFragment = FragmentFactory.getInstance().getImagePagerFragment(bundle);
                        transaction.add(R.id.container, imagePagerFragment, "image_pager").addToBackStack("image_pager").commit();
                        Log.d("memory_Check navigate", "image_pager");
                        break;

                    case R.layout.fragment_call_server_failed:
                        CallServerFailedFragment callServerFailedFragment = FragmentFactory.getInstance().getCallServerFailedFragment(bundle);
                        transaction.add(R.id.container, callServerFailedFragment, "callServerFailed").addToBackStack("callServerFailed").commit();
                        Log.d("memory_Check navigate", "callServerFailed");
                        break;

                    case R.layout.fragment_category_list:
                        CategoryListFragment categoryListFragment = FragmentFactory.getInstance().getCategoryList(bundle);
                        // The category list uses appPackageId itself as its tag and back-stack
                        // name.
                        transaction.add(R.id.container, categoryListFragment, appPackageId).addToBackStack(appPackageId).commit();
                        Log.d("memory_Check navigate", "appsCategory");
                        break;

                    case R.layout.fragment_category_swipe:
                        CategoryFragment categoryFragment = FragmentFactory.getInstance().getCategoryFragment(bundle);
                        transaction.replace(R.id.container, categoryFragment, "category" + appPackageId).addToBackStack("category" + appPackageId).commit();
                        Log.d("memory_Check navigate", "category" + appPackageId);
                        break;

                    case R.layout.fragment_competition:
                        CompetitionFragment fragment = FragmentFactory.getInstance().getCompetitionFragment(bundle);
                        transaction.add(R.id.container, fragment, "competitionFragment").addToBackStack("competitionFragment").commit();
                        Log.d("memory_Check navigate", "competitionFragment");
                        break;

                    case R.layout.fragment_connection_error:
                        NetworkConnectionCheckFragment networkConnectionCheckFragment = FragmentFactory.getInstance().getNetworkConnectionCheckFragment(bundle);
                        transaction.add(R.id.container, networkConnectionCheckFragment, "networkConnectionCheck").addToBackStack("networkConnectionCheck").commitAllowingStateLoss();
                        Log.d("memory_Check navigate", "networkConnectionCheck");
                        break;

                    case R.layout.fragment_contact_us:
                        FeedbackSubmissionFragment feedbackSubmissionFragment = FragmentFactory.getInstance().getFeedbackSubmissionFragment(bundle);
                        transaction.add(R.id.container, feedbackSubmissionFragment, "feedbackSubmissionFragment").addToBackStack("feedbackSubmissionFragment").commit();
                        Log.d("memory_Check navigate", "feedbackSubmissionFragment");
                        break;

                    case R.layout.fragment_developer_apps:
                        DeveloperApps developerApps = FragmentFactory.getInstance().getDeveloperApps(bundle);
                        transaction.add(R.id.container, developerApps, "developerApps" + appPackageId).addToBackStack("developerApps" + appPackageId).commit();
                        Log.d("memory_Check navigate", "developerApps" + appPackageId);
                        break;

                    case R.layout.fragment_editor_choice_apps:
                        EditorChoiceAppsFragment editorChoiceAppsFragment = FragmentFactory.getInstance().getEditorChoiceAppsFragment(bundle);
                        transaction.add(R.id.container, editorChoiceAppsFragment, "editorChoiceApps").addToBackStack("editorChoiceApps").commit();
                        Log.d("memory_Check navigate", "editorChoiceApps");
                        break;

                    case R.layout.fragment_editor_choice_games:
                        EditorChoiceGamesFragment editorChoiceGamesFragment = FragmentFactory.getInstance().getEditorChoiceGamesFragment(bundle);
                        transaction.add(R.id.container, editorChoiceGamesFragment, "editorChoiceGames").addToBackStack("editorChoiceGames").commit();
                        Log.d("memory_Check navigate", "editorChoiceGames");
                        break;

                    case R.layout.fragment_iranian:
                        IranianAppsFragment iranianAppsFragment = FragmentFactory.getInstance().getIranianAppsFragment(bundle);
                        transaction.add(R.id.container, iranianAppsFragment, "iraninaAppsFragment").addToBackStack("iraninaAppsFragment").commit();
                        Log.d("memory_Check navigate", "iraninaAppsFragment");
                        break;

                    case R.layout.fragment_main_swipe:
                        MainFragment mainFragment = FragmentFactory.getInstance().getMainFragment(bundle);
                        // The name main is what makes updateToolbar switch to the home toolbar
                        // once this entry is on top again.
                        transaction.replace(R.id.mainContainer, mainFragment, "main").addToBackStack("main").commit();
                        Log.d("memory_Check navigate", "main");
                        break;

                    case R.layout.fragment_my_apps_swipe:
                        MyAppsFragment myAppsFragment = FragmentFactory.getInstance().getMyAppsFragment(bundle);
                        transaction.replace(R.id.container, myAppsFragment, "myApps").addToBackStack("myApps").commitAllowingStateLoss();
                        Log.d("memory_Check navigate", "myApps");
                        break;

                    case R.layout.grouping_apps_fragment:
                        ShowGroupingAppsFragment groupingAppsFragment = FragmentFactory.getInstance().getGroupingAppsFragment(bundle);
                        transaction.add(R.id.container,groupingAppsFragment, "groupingAppsFragment").addToBackStack("groupingAppsFragment").commit();
                        break;


                    case R.layout.fragment_new_apps:
                        NewAppsFragment newAppsFragment = FragmentFactory.getInstance().getNewAppsFragment(bundle);
                        transaction.add(R.id.container, newAppsFragment, "newAppsFragment").addToBackStack("newAppsFragment").commit();
                        Log.d("memory_Check navigate", "newAppsFragment");
                        break;

                    case R.layout.fragment_popularity:
                        PopularAppsFragment popularAppsFragment = FragmentFactory.getInstance().getPopularAppsFragment(bundle);
                        transaction.add(R.id.container, popularAppsFragment, "popularAppsFragment").addToBackStack("popularAppsFragment").commit();
                        Log.d("memory_Check navigate", "popularAppsFragment");
                        break;

                    case R.layout.fragment_profile:
                        ProfileFragment profileFragment = FragmentFactory.getInstance().getProfileFragment(bundle);
                        transaction.add(R.id.container, profileFragment, "profileFragment").addToBackStack("profileFragment").commit();
                        Log.d("memory_Check navigate", "profileFragment");
                        break;

                    case R.layout.fragment_related_apps:
                        RelatedAppsListFragment relatedAppsListFragment = FragmentFactory.getInstance().getRelatedApps(bundle);
                        transaction.add(R.id.container, relatedAppsListFragment, "relatedApps" + appPackageId).addToBackStack("relatedApps" + appPackageId).commit();
                        Log.d("memory_Check navigate", "relatedApps" + appPackageId);
                        break;

                    case R.layout.fragment_search:
                        SearchedAppsFragment searchedAppsFragment = FragmentFactory.getInstance().getSearchAppsFragment(bundle);
                        transaction.add(R.id.container, searchedAppsFragment, "searchApps").addToBackStack("searchApps").commit();
                        Log.d("memory_Check navigate", "searchApps");
                        break;

                    case R.layout.fragment_top:
                        TopAppsFragment topAppsFragment = FragmentFactory.getInstance().getTopAppsFragment(bundle);
                        transaction.add(R.id.container, topAppsFragment, "topAppsFragment").addToBackStack("topAppsFragment").commit();
                        Log.d("memory_Check navigate", "topAppsFragment");
                        break;

                    case R.layout.fragment_best_seller_apps:
                        BestSellersAppsFragment bestSellersAppsFragment = FragmentFactory.getInstance().getBestSellersFragment(bundle);
                        transaction.add(R.id.container, bestSellersAppsFragment, "bestSellerAppsFragment").addToBackStack("bestSellerAppsFragment").commit();
                        Log.d("memory_Check navigate", "bestSellerAppsFragment");
                        break;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }





    /**
     * Returns true only for ConnectionResult.SUCCESS. A user-resolvable problem shows a snackbar
     * asking for an update, and any other code is only logged.
     */
    private boolean checkGooglePlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        boolean isGooglePlayAvailable = false;
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                Utility.showSnackBar(findViewById(R.id.mainContainer), this,
                        R.string.google_play_update_nessasary);
            } else {
                Log.i("MainActivity", "This device is not supported.");
            }
        } else {
            isGooglePlayAvailable = true;
        }
        return isGooglePlayAvailable;
    }


    /**
     * On the UPDATE_APPS broadcast, rebinds the update list fragment if its shared instance is
     * attached; the broadcast is ignored while the activity is finishing.
     */
    class UpdatesReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("DownloadTest> MainActivity UpdatesReceiver", "called");
            if (!MainActivity.this.isFinishing()) {
                if (intent != null
                        && intent.getAction().equals("com.hrm.android.market.core.action.UPDATE_APPS")) {
                    Log.d("GET_UPDATE_APPS_LIST>", "UpdatesReceiver, onReceive updating updateListAppsFragment if is added");
                    UpdateListAppsFragment updateListAppsFragment = UpdateListAppsFragment
                            .getInstanse();
                    if (updateListAppsFragment != null && updateListAppsFragment.isAdded()) {
                        updateListAppsFragment.bindApps();
                    }
                }
            }
        }
    }

    /**
     * Reads the stored update count rather than the intent. A positive count is shown as is, zero
     * hides the badge area, and -1 (nothing stored) leaves it untouched; unlike initToolbar, there
     * is no +99 cap and no check of the notification setting.
     */
    class UpdateCountReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int availableCount = Integer.parseInt(SharePrefUtility.getConfig(Utility.AVAILABLE_UPDATES_COUNT, "-1"));

            if (availableCount >= 0) {
                actionBarRelativeLayout.setVisibility(View.VISIBLE);

                notifyCountText.setText(
                        String.valueOf(availableCount));

                if (availableCount == 0) {
                    actionBarRelativeLayout
                            .setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Handles the result of the store's self-update check. navigateToHome becomes the opposite of
     * the availability flag, so the splash timer reveals home only when no update exists. An
     * available update saves market-update-version and shows the dialog unless the bypass
     * preference equals that version code. Example: bypass 57 and broadcast 57 shows no dialog;
     * broadcast 58 shows it.
     */
    class MarketUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("CHECK_MARKET_UPDATE, MarketUpdateReceiver", "onreceive, intent= " + intent);
            if (intent != null
                    && intent.getAction().equals("com.hrm.android.market.core.action.CHECK_MARKET_UPDATE")) {

                boolean isUpdateAvailable = intent.getBooleanExtra("event_market_update_available", false);
                marketVersionCode = intent.getIntExtra("version_code", -1);
                Log.d("CHECK_MARKET_UPDATE, isUpdateAvailable:", isUpdateAvailable + "");
                Log.d("onReceive, shouldNavigate2Home:", navigateToHome + "");
                Log.d("onReceive, isFirstTime:", isFirstTime + "");
                navigateToHome = !isUpdateAvailable;
                if (isUpdateAvailable) {
                    if (PreferenceManager.getDefaultSharedPreferences(MainActivity.this)
                            .getInt(PREFERENCE_BYPASS_VERSION, -1) != marketVersionCode) {
                        SharePrefUtility.SaveConfigInt("market-update-version", marketVersionCode);
                        showUpdateDialog(false);
                        marketUpdateChecked = true;
                    }
                } else {
                    marketUpdateChecked = true;
                }
            }
        }
    }

    /**
     * Reacts to download-service broadcasts by their type extra: 1 only logs, 10 resets the
     * download to a paused, zero-progress state and retries the store APK, and 20 switches the
     * update dialog to install mode and sets downloadCompleted.
     */
    class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!MainActivity.this.isFinishing()) {
                if (intent != null
                        && "com.hrm.android.market.core.download_manager.services.IDownloadService".equals(
                        intent.getAction())) {

                    int type = intent.getIntExtra("type", -1);
                    String url = intent.getStringExtra("url");
                    Download download = DownloadUtils.getDownload(url);

                    if (type != -1) {
                        switch (type) {
                            case 1: // download complete
                                Log.d("DownloadService Test> MainActivity", "Types.COMPLETE called");
                                Log.d("DownloadTest > MainActivity broadcastreceiver", "Types.COMPLETE");
                                String zipUrl = Utility.getStorageUrl() + "/api/books/";
                                if (url.startsWith(zipUrl)) {
                                    Log.d("zipUrl", url);

                                }
                                Log.d("postToServerTest" ,"onReceive .COMPLETE, call addDownLoadCountToCache");
                                break;
                            case 10: // download error
                                Log.d("DownloadTest > MainActivity broadcastreceiver", "Types.ERROR");
                                if (download != null) {
                                    download.setPaused(true);
                                    download.setDownloading(false);
                                    download.setDownLoadState(Download.DownLoadState.PAUSE);
                                    download.setDownloadedVolume(0L);
                                    download.setDownloadedPercent(0);
                                    DownloadUtils.updateDownload(download, context);
                                    LocalCache
                                            .put("current-download-item-info", download);
                                }
                                // For the store APK, the partial file is deleted and the download
                                // restarted while downloadRetryCount is below 3, which allows
                                // three restarts; the next error shows a toast and finishes the
                                // activity. downloadCompleted is set to false in both cases.
                                if (url.equalsIgnoreCase(DownloadUtils.getDownloadMarketApkPath())) {
                                    Log.e("Download", "error or failed for store app update");
                                    StorageUtils.deleteAvvalMarketApkFromDevice();
                                    Log.d("DownloadService Test> mainActivity update market", "startDownload again after deleting folder");
                                    if (downloadRetryCount < 3) {
                                        downloadRetryCount++;
                                        //Retry downloading the application
                                        DownloadUtils.startDownload(getApplicationContext(), DownloadUtils.getDownloadMarketApkPath(), "", "free", "type-market", MARKET_PACKAGE_ID);

                                    } else {
                                        //Show Download Failed if the try limit is exceeded
                                        Utility.showToast(MainActivity.this, getString(R.string.downd_issuse), 0);
                                        finish();
                                    }
                                    SharePrefUtility.saveBoolean("downloadCompleted", false);

                                }

                                // A non-empty error_info extra adds a generic failure toast.
                                String errorMessage = intent.getStringExtra("error_info");

                                if (errorMessage != null && errorMessage.length() > 0) {

                                    Utility.showToast(MainActivity.this, getString(R.string.download_failed), 0);
                                }
                                break;

                            case 20: // market update downloaded
                                Log.d("DownloadTest > MainActivity broadcastreceiver", "Types.MARKET_UPDATED");
                                showUpdateDialog(true);
                                SharePrefUtility.saveBoolean("downloadCompleted", true);
                                break;
                            default:
                                break;
                        }
                    }

                }

            } else {
                // While the activity is finishing, the broadcast instead relaunches the store
                // through Utility.relaunchMarket with the parent activity.
                Utility.relaunchMarket((ManagerActivity) getParent());
            }
        }
    }

    /**
     * Background refresh started on every onResume: doInBackground runs loadInBackground, and
     * onPostExecute shows the result as the update count and saves it under
     * AVAILABLE_UPDATES_COUNT.
     */
    class LoadAppsTask extends AsyncTask<Void, Void, Integer> {


        @Override
        protected Integer doInBackground(Void... params) {
            return loadInBackground(params);
        }

        @Override
        protected void onPostExecute(Integer result) {


            showUpdateCount(result);
        }

        protected Integer loadInBackground(Void... params) {
            // Bookmarks are fetched only on the first run after coming from the login screen;
            // emptying loginSource keeps later resumes from repeating it.
            if (("login".equalsIgnoreCase(loginSource)) && AccountManager.getInstance().isLogin()) {
                LoginDTO dto = AccountManager.getInstance().getLoginInfo();//query bookmarks from server
                if (dto != null && dto.getUser() != null) {
                    BookmarkManager.getInstance(getApplicationContext()).getBookmarkedAppsFromServer(dto.getUser().getId());
                }
                loginSource = "";
            }
            int updateCount;
            // The stored lists are cleaned in this order before the update list is reconciled:
            // deleted apps out of the installed list, then the uninstalled and installed maps
            // against the package manager.
            cleanInstalledList();
            syncUninstalledApps();
            syncInstalledApps();

            // Holds UpdatingAppsCacheLock while reading and rewriting the updating and update
            // lists, so other code that locks the same object does not see them half-changed.
            synchronized (UpdatingAppsCacheLock) {
                CopyOnWriteArrayList<App> updatingApps;
                CopyOnWriteArrayList<App> updateListApps = null;
                int count = 0;
                try {
                    updatingApps = Utility.getAvailableCurrentUpdatingList();
                    updateListApps = Utility.getAvailableUpdateList();
                    if (updatingApps != null && updateListApps != null && updateListApps.size() > 0) {
                        // Walks backwards so that removing the current entry does not shift
                        // entries not yet visited. An update whose version code equals the
                        // installed one counts as done: it moves to the installed map, leaves both
                        // lists, and both lists are saved. Example: [a v5, b v3] with b v3
                        // installed leaves [a v5] and a count of 1.
                        for (int i = updateListApps.size() - 1; i > -1; i--) {
                            App app = updateListApps.get(i);
                            PackageInfo info = null;
                            try {
                                info = getPackageManager().getPackageInfo(app.getPackageId(), 0);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            if (null != app && null != info && app.getVersionCode() == info.versionCode) {
                                saveInstalledApp(app);
                                updatingApps.remove(app);
                                app.setHasUpdate(false);
                                Utility.addAllUpdatingApp(updatingApps);
                                if (null != updateListApps)
                                    updateListApps.remove(app);
                                LocalCache.put(CACHE_UPDATE_APPS_LIST, updateListApps);
                                Utility.saveUpdateListInPref(updateListApps);
                            }
                        }
                        // The count is the number of entries left; it stays 0 when either list is
                        // null or the update list is empty.
                        count = updateListApps.size();
                    }

                } catch (ArrayIndexOutOfBoundsException aiobe) {
                    // On an index or cast error, the cached update list is cleared from LocalCache
                    // and preferences, and the count stays 0.
                    LocalCache.put(CACHE_UPDATE_APPS_LIST, "");
                    SharePrefUtility.SaveConfig("update-apps-pref", "");
                    SharePrefUtility.clearPref("update-apps-pref");
                    aiobe.getStackTrace();
                } catch (ClassCastException npe) {
                    LocalCache.put(CACHE_UPDATE_APPS_LIST, "");
                    SharePrefUtility.SaveConfig("update-apps-pref", "");
                    SharePrefUtility.clearPref("update-apps-pref");
                    npe.getStackTrace();
                }
                updateCount = count;


            }
            Log.d("postToServerTest", "doInBackground() called");
            // Runs after the lock is released, still off the main thread; finished downloads are
            // matched and reported here.
            addInstalledCount2(getApplicationContext());


            return updateCount;
        }

        /**
         * Puts the count into the badge text and stores it as a string; the badge visibility is
         * not changed here.
         */
        protected void showUpdateCount(Integer result) {
            super.onPostExecute(result);
            notifyCountText.setText(String.valueOf(result));
            SharePrefUtility.SaveConfig(Utility.AVAILABLE_UPDATES_COUNT, "" + result);
        }

    }


    /**
     * Result handler for postDownloadCount: success casts the result to
     * GenericScalarResult<Boolean> and only logs, and failure only logs.
     */
    class AddInstallCountCallback extends AsyncCallback {


        public AddInstallCountCallback(){

        }
        @Override
        public void onPreCall() {

        }

        @Override
        public void onCallSuccess(Object result) {
            handleInstallResult((GenericScalarResult<Boolean>) result);
          }

        public void handleInstallResult(GenericScalarResult<Boolean> result) {
            Log.d("postToServerTest", "AddInstallCountCallBack onCallSuccess");

        }

        @Override
        public void onCallFailure(VolleyError errorMessage) {
            Log.d("postToServerTest", "AddInstallCountCallBack onCallFailure");
        }



    }

}
