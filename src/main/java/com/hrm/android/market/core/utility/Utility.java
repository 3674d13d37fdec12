package com.hrm.android.market.core.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.MetricAffectingSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.hrm.android.core.utility.GeneralUtil;
import com.hrm.android.market.R;
import com.hrm.android.market.app.App;
import com.hrm.android.market.app.UninstallAndInstallAppsDto;
import com.hrm.android.market.app.utils.ConfigUtils;
import com.hrm.android.market.app.view.CallServerFailedFragment;
import com.hrm.android.market.audio.Audio;
import com.hrm.android.market.core.AFC;
import com.hrm.android.market.core.InstalledApp;
import com.hrm.android.market.core.InstalledAppDto;
import com.hrm.android.market.core.cache.LocalCache;
import com.hrm.android.market.core.download_manager.utils.StorageUtils;
import com.hrm.android.market.core.view.ManagerActivity;
import com.hrm.android.market.main.view.MainActivity;
import com.hrm.android.market.main.view.MainFragment;
import com.hrm.android.market.settings.SettingsManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * App-wide helpers of the store screens: fonts, toasts and snackbars, Persian digits and Jalali
 * dates, the installed/updating/deleting/ignored app lists (kept in LocalCache and mirrored as
 * JSON in SharePrefUtility so they survive a restart), package manager queries, locale and
 * navigation shortcuts. The device/header helpers live in GeneralUtil and are delegated to.
 */
public class Utility {

    private static final String TAG = "Utility";

    /**
     * Preference keys shared with the services and MainActivity.
     */
    public static final String AVAILABLE_UPDATES_COUNT = "available-updates-count";
    public static final String AVAILABLE_UPDATES_LIST = "available-updates-list";
    public static final String LAST_SHOWN_UPDATES_LIST_TIME = "last-shown-updates-list-time";
    public static final String LAST_SHOWN_MARKET_UPDATE_LIST_TIME = "last-shown-market-update-list-time";
    /**
     * Icon size segment of the server's icon paths, ".../icon/" + IMAGE_SIZE + ".png".
     */
    public static final String IMAGE_SIZE = "128x128";

    /**
     * Used when the "key-url" setting is empty; the same value the settings screen shows as the
     * host summary.
     */
    public static final String DEFAULT_HOST = "https://www.storefront.example";
    public static final String SETTING_KEY_URL = SettingsManager.SETTING_KEY_URL;

    private static final String YEKAN_FONT = "BYEKAN_0.TTF";
    private static final String MYRIAD_PRO_FONT = "MyriadPro-Regular.otf";

    /**
     * Preference keys of the lists that MainActivity has no constant for.
     */
    private static final String PREF_UPDATE_APPS_LIST = "update-apps-pref";
    private static final String PREF_IGNORED_APPS_LIST = "ignored-apps-list-pref";
    private static final String CACHE_MCI_APPS = "mci-afc-list";
    private static final String PREF_MCI_APPS = "mci-afc-list-pref";
    private static final String PREF_INSTALLED_AUDIO = "installed-audio-pref";
    private static final String PREF_UNINSTALLED_AUDIO = "uninstalled-audio-pref";

    /**
     * A grid column takes this many dp of the screen width.
     */
    private static final int COLUMN_WIDTH_DP = 120;

    private static final char[] PERSIAN_DIGITS = {'۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹'};

    private static final int MENU_ITEM_OPEN = 1;
    private static final int MENU_ITEM_SHARE = 2;

    private static Typeface yekanFont;
    private static Typeface myriadProFont;

    private Utility() {
    }

    /*
     **************************************************
     * Hosts and headers
     **************************************************
     */

    /**
     * The server the program talks to: the "key-url" setting (written by the host preference of
     * the settings screen), without trailing slashes, or DEFAULT_HOST when it is unset or empty.
     */
    public static String getHost() {
        String host = SharePrefUtility.getConfig(SETTING_KEY_URL, DEFAULT_HOST);
        if (host == null || host.trim().length() == 0) {
            host = DEFAULT_HOST;
        }
        host = host.trim();
        while (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        return host;
    }

    /**
     * Files (APKs, books) and the download/install counters are served by the same host.
     */
    public static String getStorageUrl() {
        return getHost();
    }

    public static String makeMobileAgentHeader(Context context) {
        return GeneralUtil.makeMobileAgentHeader(context);
    }

    public static int getMarketVersionCode(Context context) {
        return GeneralUtil.getMarketVersionCode(context);
    }

    /**
     * A fresh random token for the X-ACCESS-TOKEN header of calls made before the user has one.
     */
    public static String generateTempAccessToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /*
     **************************************************
     * Device
     **************************************************
     */

    public static String getDeviceManufacturer() {
        return android.os.Build.MANUFACTURER;
    }

    /**
     * Manufacturer and model, e.g. "samsung SM-G950F"; the model alone when it already starts
     * with the manufacturer.
     */
    public static String getDeviceName() {
        String manufacturer = android.os.Build.MANUFACTURER;
        String model = android.os.Build.MODEL;
        if (model == null) {
            return manufacturer;
        }
        if (manufacturer == null || model.toLowerCase(Locale.US).startsWith(manufacturer.toLowerCase(Locale.US))) {
            return model;
        }
        return manufacturer + " " + model;
    }

    public static String getDeviceReleaseVerion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * Applies the language chosen in the settings (Persian unless English was picked) to the
     * resources of the context and to the default locale.
     */
    public static void setLocale(Context context) {
        if (context == null) {
            return;
        }
        Locale locale = SettingsManager.getLanguageType(context) == SettingsManager.LanguageType.english
                ? new Locale("en") : new Locale("fa");
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static float dpToPixcel(Context context, int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int dpToPx(int dp, Context context) {
        return Math.round(dpToPixcel(context, dp));
    }

    /**
     * Grid columns that fit the current screen width (so it follows rotation), at least one.
     */
    public static int calculateColumnCount(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        float widthDp = metrics.widthPixels / metrics.density;
        return Math.max(1, (int) (widthDp / COLUMN_WIDTH_DP));
    }

    /*
     **************************************************
     * Fonts
     **************************************************
     */

    public static Typeface getYekanFont(Context context) {
        if (yekanFont == null) {
            yekanFont = loadFont(context, YEKAN_FONT);
        }
        return yekanFont;
    }

    public static Typeface getMyriadProFont(Context context) {
        if (myriadProFont == null) {
            myriadProFont = loadFont(context, MYRIAD_PRO_FONT);
        }
        return myriadProFont;
    }

    /**
     * A font missing from the assets gives the default typeface, so text is still drawn.
     */
    private static Typeface loadFont(Context context, String fontName) {
        try {
            return Typeface.createFromAsset(context.getApplicationContext().getAssets(), fontName);
        } catch (RuntimeException e) {
            Log.e(TAG, "font asset not found: " + fontName);
            return Typeface.DEFAULT;
        }
    }

    /**
     * Draws the menu item's title with the Yekan font.
     */
    public static void applyFontToMenuItem(MenuItem menuItem, Context context) {
        if (menuItem == null || menuItem.getTitle() == null) {
            return;
        }
        SpannableString title = new SpannableString(menuItem.getTitle());
        title.setSpan(new FontSpan(getYekanFont(context)), 0, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        menuItem.setTitle(title);
    }

    /**
     * Span that draws its text with the given typeface.
     */
    private static class FontSpan extends MetricAffectingSpan {
        private final Typeface typeface;

        FontSpan(Typeface typeface) {
            this.typeface = typeface;
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            apply(paint);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            apply(paint);
        }

        private void apply(Paint paint) {
            paint.setTypeface(typeface);
            paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
    }

    /*
     **************************************************
     * Text
     **************************************************
     */

    /**
     * Replaces the digits 0-9 with the Persian digits; every other character is kept.
     */
    public static String convertNumbersToPersian(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9') {
                builder.append(PERSIAN_DIGITS[c - '0']);
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * True when the text parses as a number; null and "" are not numeric.
     */
    public static boolean isNumeric(String text) {
        if (text == null) {
            return false;
        }
        try {
            Double.parseDouble(text.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * True when the text holds at least one Latin letter (a-z, A-Z).
     */
    public static boolean haveEnglishLetter(Context context, String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (isEnglishLetter(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the text has letters and all of them are Latin; one Persian letter makes it false.
     */
    public static boolean haveAllEnglishLetter(Context context, String text) {
        if (text == null) {
            return false;
        }
        boolean hasLetter = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isLetter(c)) {
                if (!isEnglishLetter(c)) {
                    return false;
                }
                hasLetter = true;
            }
        }
        return hasLetter;
    }

    private static boolean isEnglishLetter(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    /**
     * Bytes to megabytes, e.g. 1572864 gives 1.5.
     */
    public static float convertToMegabyte(long bytes) {
        return bytes / (1024f * 1024f);
    }

    /**
     * Jalali (Persian calendar) date as "yyyy/mm/dd", e.g. 2020-03-20 gives "1399/01/01".
     */
    public static String getJalaliDateString(Date date) {
        if (date == null) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int[] jalali = gregorianToJalali(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
        return String.format(Locale.US, "%04d/%02d/%02d", jalali[0], jalali[1], jalali[2]);
    }

    /**
     * A server date as a Jalali date string. Accepts a Date, milliseconds since 1970 (a number or
     * a string of digits) or text starting with "yyyy-MM-dd" (ISO time after it is ignored).
     * Null or unreadable input gives "", which the callers show as " --- ".
     */
    public static String getFormetedDate(Object value) {
        if (value == null) {
            return "";
        }
        Date date = null;
        if (value instanceof Date) {
            date = (Date) value;
        } else if (value instanceof Number) {
            date = new Date(((Number) value).longValue());
        } else {
            String text = value.toString().trim();
            if (text.length() == 0) {
                return "";
            }
            if (text.matches("\\d{9,}")) {
                date = new Date(Long.parseLong(text));
            } else if (text.length() >= 10) {
                try {
                    date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(text.substring(0, 10));
                } catch (ParseException e) {
                    Log.d(TAG, "getFormetedDate: unreadable date " + text);
                }
            }
        }
        return date != null ? getJalaliDateString(date) : "";
    }

    /**
     * Gregorian to Jalali by day count over the 33-year cycles of the Jalali calendar.
     */
    private static int[] gregorianToJalali(int gy, int gm, int gd) {
        int[] daysBeforeMonth = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = (gm > 2) ? (gy + 1) : gy;
        long days = 355666 + (365L * gy) + ((gy2 + 3) / 4) - ((gy2 + 99) / 100) + ((gy2 + 399) / 400)
                + gd + daysBeforeMonth[gm - 1];
        long jy = -1595 + (33 * (days / 12053));
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int jm;
        int jd;
        if (days < 186) {
            jm = 1 + (int) (days / 31);
            jd = 1 + (int) (days % 31);
        } else {
            jm = 7 + (int) ((days - 186) / 30);
            jd = 1 + (int) ((days - 186) % 30);
        }
        return new int[]{(int) jy, jm, jd};
    }

    /*
     **************************************************
     * Messages
     **************************************************
     */

    public static void toast(Context context, int stringId) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, stringId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String message, int duration) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, message, duration).show();
    }

    /**
     * Shows the message the server sent; an empty one is replaced by the generic server error.
     */
    public static void toastFromServer(Context context, String message) {
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(message)) {
            toast(context, R.string.error_server_call);
        } else {
            showToast(context, message, Toast.LENGTH_LONG);
        }
    }

    public static void showSnackBar(View view, Context context, int stringId) {
        if (context == null) {
            return;
        }
        showSnackBar(view, context, context.getString(stringId));
    }

    /**
     * A long snackbar in the Yekan font under the view's window; without a view a toast is shown.
     */
    public static void showSnackBar(View view, Context context, String message) {
        if (context == null) {
            return;
        }
        if (view == null) {
            showToast(context, message, Toast.LENGTH_LONG);
            return;
        }
        try {
            Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
            TextView textView = (TextView) snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
            if (textView != null) {
                textView.setTypeface(getYekanFont(context));
            }
            snackbar.show();
        } catch (IllegalArgumentException e) {
            // no parent to hold a snackbar
            showToast(context, message, Toast.LENGTH_LONG);
        }
    }

    /**
     * The welcome dialog shown on the first start of a version and from the release-note setting:
     * the app name and the installed version.
     */
    public static void wellComeDialog(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String versionName = "";
        try {
            versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.app_name))
                .setMessage(activity.getString(R.string.version) + " " + convertNumbersToPersian(versionName))
                .setPositiveButton(activity.getString(R.string.settings_button_ok), null)
                .show();
    }

    /*
     **************************************************
     * Navigation
     **************************************************
     */

    /**
     * Opens the call-failed screen; its refresh button reopens the screen of layoutId.
     */
    public static void showCallFailedDialogForFragment(ManagerActivity activity, int layoutId) {
        Bundle args = new Bundle();
        args.putInt(CallServerFailedFragment.PREVIOUS_FRAGMENT, layoutId);
        showCallFailed(activity, args);
    }

    /**
     * As showCallFailedDialogForFragment, for a detail screen: the id is kept so that the refresh
     * reopens the same app.
     */
    public static void showCallFailedDialogForDetailFragment(ManagerActivity activity, int layoutId, String id) {
        Bundle args = new Bundle();
        args.putInt(CallServerFailedFragment.PREVIOUS_FRAGMENT, layoutId);
        args.putString("appPackageID", id);
        showCallFailed(activity, args);
    }

    private static void showCallFailed(ManagerActivity activity, Bundle args) {
        if (activity instanceof MainActivity && !activity.isFinishing()) {
            ((MainActivity) activity).navigate(R.layout.fragment_call_server_failed, args, "");
        }
    }

    /**
     * Starts the main activity again on the home screen with the given tab, without the splash,
     * and closes this one; used when a screen finds itself detached.
     */
    public static void relaunchMainFragment(Activity activity, int tab) {
        if (activity == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt(MainFragment.KEY_TAB, tab);
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setAction(MainActivity.CURRENT_FRAGMENT);
        intent.putExtra(MainActivity.CURRENT_FRAGMENT_ID, R.layout.fragment_main_swipe);
        intent.putExtra(MainActivity.CURRENT_BUNDLE, bundle);
        intent.putExtra(MainActivity.RESTART, false);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Restarts the market from its launcher state in a new task.
     */
    public static void relaunchMarket(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Offers the installed market APK to other apps (the "tell a friend" menu item). The APK is
     * copied to the cache folder and handed over through the app's FileProvider.
     */
    public static void shareApk(Activity activity) {
        if (activity == null) {
            return;
        }
        File apk = new File(activity.getApplicationInfo().sourceDir);
        File shared = new File(activity.getCacheDir(), activity.getPackageName() + ".apk");
        Uri uri;
        try {
            copyFile(apk, shared);
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", shared);
        } catch (IOException | IllegalArgumentException e) {
            Log.e(TAG, "shareApk: " + e);
            uri = Uri.fromFile(apk);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/vnd.android.package-archive");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_via)));
        } catch (RuntimeException e) {
            Log.e(TAG, "shareApk: " + e);
        }
    }

    private static void copyFile(File source, File target) throws IOException {
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8 * 1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * The overflow menu of an app or book card: open (run an installed app, or its detail page
     * where it is installed or bought) and share its link.
     */
    public static void popupClick(final Object item, ImageView anchor, final Context context) {
        if (item == null || anchor == null || context == null) {
            return;
        }
        boolean installedApp = item instanceof App && isAppInstalled(context, ((App) item).getPackageId()) != -1;
        PopupMenu popupMenu = new PopupMenu(new ContextThemeWrapper(context, R.style.PopupMenu), anchor);
        Menu menu = popupMenu.getMenu();
        int openTitle = item instanceof Audio ? R.string.download : (installedApp ? R.string.exe : R.string.install);
        menu.add(Menu.NONE, MENU_ITEM_OPEN, 1, openTitle);
        menu.add(Menu.NONE, MENU_ITEM_SHARE, 2, R.string.share_via);
        for (int i = 0; i < menu.size(); i++) {
            applyFontToMenuItem(menu.getItem(i), context);
        }
        final boolean runApp = installedApp;
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == MENU_ITEM_OPEN) {
                    openItem(item, context, runApp);
                } else if (menuItem.getItemId() == MENU_ITEM_SHARE) {
                    shareItem(item, context);
                }
                return true;
            }
        });
        popupMenu.show();
    }

    private static void openItem(Object item, Context context, boolean runApp) {
        if (item instanceof App) {
            String packageId = ((App) item).getPackageId();
            Intent launch = runApp ? context.getPackageManager().getLaunchIntentForPackage(packageId) : null;
            if (launch != null) {
                context.startActivity(launch);
            } else if (context instanceof MainActivity) {
                Bundle bundle = new Bundle();
                bundle.putString("packageId", packageId);
                ((MainActivity) context).navigate(R.layout.fragment_app_detail, bundle, packageId);
            }
        } else if (item instanceof Audio && context instanceof MainActivity) {
            Bundle bundle = new Bundle();
            bundle.putString("id", ((Audio) item).getId());
            ((MainActivity) context).navigate(R.layout.fragment_audio_detail, bundle, ((Audio) item).getId());
        }
    }

    private static void shareItem(Object item, Context context) {
        String link;
        if (item instanceof App) {
            link = getHost() + "/frontpage/apps/" + ((App) item).getPackageId();
        } else if (item instanceof Audio) {
            link = getHost() + "/frontpage/books/" + ((Audio) item).getId();
        } else {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, link);
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.share_via));
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    /*
     **************************************************
     * Installed packages
     **************************************************
     */

    /**
     * The installed version code of the package, or -1 when it is not installed.
     */
    public static int isAppInstalled(Context context, String packageId) {
        if (context == null || packageId == null) {
            return -1;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageId, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /**
     * True when the package is installed with the given version code or a newer one.
     */
    public static boolean isAppUpdated(Context context, String packageId, int versionCode) {
        int installed = isAppInstalled(context, packageId);
        return installed != -1 && installed >= versionCode;
    }

    /**
     * Marks each app installed or not as the package manager reports it now.
     */
    public static void setAppsInstallStatus(Context context, List<App> apps) {
        if (context == null || apps == null) {
            return;
        }
        for (App app : apps) {
            if (app != null) {
                app.setInstalled(isAppInstalled(context, app.getPackageId()) != -1);
            }
        }
    }

    public static InstalledAppDto getInstalledAppByPackageID(PackageManager packageManager, String packageId) {
        if (packageManager == null || packageId == null) {
            return null;
        }
        try {
            return toInstalledAppDto(packageManager.getPackageInfo(packageId, 0));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The packages the user installed (system apps only when updated), as sent to the update
     * check.
     */
    public static CopyOnWriteArrayList<InstalledAppDto> getInstalledAppsFromPackageManager(PackageManager packageManager) {
        if (packageManager == null) {
            return null;
        }
        CopyOnWriteArrayList<InstalledAppDto> installedApps = new CopyOnWriteArrayList<>();
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);
        for (PackageInfo info : packages) {
            ApplicationInfo applicationInfo = info.applicationInfo;
            boolean system = applicationInfo != null
                    && (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                    && (applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0;
            if (!system) {
                installedApps.add(toInstalledAppDto(info));
            }
        }
        return installedApps;
    }

    private static InstalledAppDto toInstalledAppDto(PackageInfo info) {
        InstalledAppDto dto = new InstalledAppDto();
        dto.setPackageId(info.packageName);
        dto.setVersionCode(info.versionCode);
        dto.setVersionName(info.versionName);
        return dto;
    }

    /*
     **************************************************
     * Stored lists
     **************************************************
     */

    /**
     * The stored installed list; empty (never null) before one is stored, as MainActivity adds to it.
     */
    public static CopyOnWriteArrayList<InstalledAppDto> getInstalledApps() {
        CopyOnWriteArrayList<InstalledAppDto> list = loadList(MainActivity.CACHE_INSTALLED_APPS, MainActivity.CACHE_INSTALLED_APPS_DTO_LIST_PREF,
                new TypeToken<List<InstalledAppDto>>() {
                }.getType());
        return list != null ? list : new CopyOnWriteArrayList<InstalledAppDto>();
    }

    public static void saveInstalledAppsToPref(CopyOnWriteArrayList<InstalledAppDto> installedApps) {
        saveList(MainActivity.CACHE_INSTALLED_APPS, MainActivity.CACHE_INSTALLED_APPS_DTO_LIST_PREF, installedApps);
    }

    /**
     * Completed downloads whose install has not been reported to the server yet.
     */
    public static CopyOnWriteArrayList<InstalledApp> getAvailableDownloadCount() {
        return loadList(MainFragment.CACHE_ADD_DOAWNLOAD_COUNT, MainFragment.CACHE_ADD_DOAWNLOAD_COUNT_PREF,
                new TypeToken<List<InstalledApp>>() {
                }.getType());
    }

    public static void saveDownLoadCountToPref(CopyOnWriteArrayList<InstalledApp> downloads) {
        saveList(MainFragment.CACHE_ADD_DOAWNLOAD_COUNT, MainFragment.CACHE_ADD_DOAWNLOAD_COUNT_PREF, downloads);
    }

    /**
     * The apps with an update on the server, or null when no list was stored.
     */
    public static CopyOnWriteArrayList<App> getAvailableUpdateList() {
        return loadList(MainActivity.CACHE_UPDATE_APPS_LIST, PREF_UPDATE_APPS_LIST, new TypeToken<List<App>>() {
        }.getType());
    }

    /**
     * Stores the update list; a null list clears it.
     */
    public static void saveUpdateListInPref(CopyOnWriteArrayList<App> apps) {
        saveList(MainActivity.CACHE_UPDATE_APPS_LIST, PREF_UPDATE_APPS_LIST, apps);
    }

    /**
     * Puts the app back in the update list (used when it leaves the ignored list).
     */
    public static void saveAppInUpdateAppList(App app) {
        if (app == null) {
            return;
        }
        CopyOnWriteArrayList<App> apps = getAvailableUpdateList();
        if (apps == null) {
            apps = new CopyOnWriteArrayList<>();
        }
        removeByPackageId(apps, app.getPackageId());
        app.setHasUpdate(true);
        apps.add(app);
        saveUpdateListInPref(apps);
    }

    /**
     * True when the stored update list holds the package (or book id).
     */
    public static boolean isUpdateAvailable(String packageId) {
        CopyOnWriteArrayList<App> apps = getAvailableUpdateList();
        return packageId != null && apps != null && indexOfPackageId(apps, packageId) != -1;
    }

    /**
     * Sets the paused flag of the package's entry in the update list and stores the list.
     */
    public static void updateAppInUpdateCacheWithPackageId(String packageId, boolean paused) {
        CopyOnWriteArrayList<App> apps = getAvailableUpdateList();
        if (apps == null || packageId == null) {
            return;
        }
        int index = indexOfPackageId(apps, packageId);
        if (index != -1) {
            apps.get(index).setPaused(paused);
            saveUpdateListInPref(apps);
        }
    }

    public static CopyOnWriteArrayList<App> getIgnoredAppList() {
        return loadList(MainActivity.CACHE_IGNORED_APPS_LIST, PREF_IGNORED_APPS_LIST, new TypeToken<List<App>>() {
        }.getType());
    }

    public static void saveIgnoredAppList(CopyOnWriteArrayList<App> apps) {
        saveList(MainActivity.CACHE_IGNORED_APPS_LIST, PREF_IGNORED_APPS_LIST, apps);
    }

    /**
     * The apps whose download for an update or install is under way.
     */
    public static CopyOnWriteArrayList<App> getAvailableCurrentUpdatingList() {
        return loadList(MainActivity.CACHE_CURRENT_UPDATING_APPS_LIST, MainActivity.CACHE_CURRENT_UPDATING_APPS_LIST_PREF,
                new TypeToken<List<App>>() {
                }.getType());
    }

    public static void addUpdatingApp(App app) {
        addApp(MainActivity.CACHE_CURRENT_UPDATING_APPS_LIST, MainActivity.CACHE_CURRENT_UPDATING_APPS_LIST_PREF,
                getAvailableCurrentUpdatingList(), app);
    }

    /**
     * Stores the given list as the whole updating list.
     */
    public static void addAllUpdatingApp(CopyOnWriteArrayList<App> apps) {
        saveList(MainActivity.CACHE_CURRENT_UPDATING_APPS_LIST, MainActivity.CACHE_CURRENT_UPDATING_APPS_LIST_PREF, apps);
    }

    public static void addInstallingApp(App app) {
        addApp(MainActivity.CACHE_CURRENT_INSTALLING_APPS_LIST, MainActivity.CACHE_CURRENT_INSTALLING_APPS_LIST_PREF,
                getAvailableInstallingList(), app);
    }

    private static CopyOnWriteArrayList<App> getAvailableInstallingList() {
        return loadList(MainActivity.CACHE_CURRENT_INSTALLING_APPS_LIST, MainActivity.CACHE_CURRENT_INSTALLING_APPS_LIST_PREF,
                new TypeToken<List<App>>() {
                }.getType());
    }

    /**
     * The apps the user asked to uninstall; MainActivity drops them from the installed list once
     * the package manager no longer reports them.
     */
    public static CopyOnWriteArrayList<App> getAvailableDeletingApp() {
        return loadList(MainActivity.CACHE_CURRENT_DELETING_APPS_LIST, MainActivity.CACHE_CURRENT_DELETING_APPS_LIST_PREF,
                new TypeToken<List<App>>() {
                }.getType());
    }

    public static void addDeletingApp(App app) {
        addApp(MainActivity.CACHE_CURRENT_DELETING_APPS_LIST, MainActivity.CACHE_CURRENT_DELETING_APPS_LIST_PREF,
                getAvailableDeletingApp(), app);
    }

    /**
     * Records the app in the installed list of ConfigUtils that the my-apps screen shows.
     */
    public static void addToInstalledApps(App app, Context context) {
        if (app == null || context == null) {
            return;
        }
        UninstallAndInstallAppsDto installedApps = ConfigUtils.getInstalledApps(context);
        if (installedApps == null) {
            installedApps = new UninstallAndInstallAppsDto();
        }
        installedApps.getList().put(app.getPackageId(), app);
        ConfigUtils.setInstalledApps(context, installedApps);
    }

    /**
     * Titles of the downloads the user paused or stopped.
     */
    public static void addPausingAndStopingApps(String title) {
        if (title == null) {
            return;
        }
        CopyOnWriteArrayList<String> titles = getPausingAndStopingApps();
        if (!titles.contains(title)) {
            titles.add(title);
        }
        saveList(MainActivity.CACHE_PAUSING_STOPING_APPS_LIST, MainActivity.CACHE_PAUSING_STOPING_APPS_LIST_PREF, titles);
    }

    public static void addTotalPausingAndStopingApps(List<String> newTitles) {
        if (newTitles == null) {
            return;
        }
        CopyOnWriteArrayList<String> titles = getPausingAndStopingApps();
        for (String title : newTitles) {
            if (title != null && !titles.contains(title)) {
                titles.add(title);
            }
        }
        saveList(MainActivity.CACHE_PAUSING_STOPING_APPS_LIST, MainActivity.CACHE_PAUSING_STOPING_APPS_LIST_PREF, titles);
    }

    private static CopyOnWriteArrayList<String> getPausingAndStopingApps() {
        CopyOnWriteArrayList<String> titles = loadList(MainActivity.CACHE_PAUSING_STOPING_APPS_LIST,
                MainActivity.CACHE_PAUSING_STOPING_APPS_LIST_PREF, new TypeToken<List<String>>() {
                }.getType());
        return titles != null ? titles : new CopyOnWriteArrayList<String>();
    }

    /**
     * The operator apps CheckMciAppsService watches, or null before the first fetch.
     */
    public static List<AFC> getMciApps() {
        return loadList(CACHE_MCI_APPS, PREF_MCI_APPS, new TypeToken<List<AFC>>() {
        }.getType());
    }

    public static void saveMciApps(List<AFC> mciApps) {
        saveList(CACHE_MCI_APPS, PREF_MCI_APPS, mciApps);
    }

    /*
     **************************************************
     * Books (audio)
     **************************************************
     */

    /**
     * True when the archive of this book version is on disk
     * (FILE_ROOT/books/&lt;id&gt;/&lt;version&gt;.zip).
     */
    public static boolean isAudioDownloaded(String id, int version) {
        if (id == null) {
            return false;
        }
        return new File(StorageUtils.FILE_ROOT + "/books/" + id + "/" + version + ".zip").exists();
    }

    /**
     * Marks each book installed when its archive is on disk; returns the same list.
     */
    public static List<Audio> setInstallState(List<Audio> audios) {
        if (audios == null) {
            return null;
        }
        for (Audio audio : audios) {
            if (audio != null) {
                audio.setInstalled(isAudioDownloaded(audio.getId(), audio.getVersion()));
            }
        }
        return audios;
    }

    /**
     * Empty (never null) before a book is installed, as InstalledAppsListFragment adds it to its list.
     */
    public static List<Audio> getInstalledAudio() {
        List<Audio> list = loadList(MainActivity.CACHE_INSTALLED_AUDIO, PREF_INSTALLED_AUDIO, new TypeToken<List<Audio>>() {
        }.getType());
        return list != null ? list : new CopyOnWriteArrayList<Audio>();
    }

    public static List<Audio> getUninstalledAudio() {
        return loadList(MainActivity.CACHE_UNINSTALLED_AUDIO, PREF_UNINSTALLED_AUDIO, new TypeToken<List<Audio>>() {
        }.getType());
    }

    /**
     * Moves the book to the installed list (replacing an older entry) and out of the
     * uninstalled one.
     */
    public static void addToinstalledAudio(Audio audio) {
        moveAudio(audio, MainActivity.CACHE_INSTALLED_AUDIO, PREF_INSTALLED_AUDIO,
                MainActivity.CACHE_UNINSTALLED_AUDIO, PREF_UNINSTALLED_AUDIO);
    }

    public static void addToUninstalledAudio(Audio audio) {
        moveAudio(audio, MainActivity.CACHE_UNINSTALLED_AUDIO, PREF_UNINSTALLED_AUDIO,
                MainActivity.CACHE_INSTALLED_AUDIO, PREF_INSTALLED_AUDIO);
    }

    private static void moveAudio(Audio audio, String toCacheKey, String toPrefKey, String fromCacheKey, String fromPrefKey) {
        if (audio == null || audio.getId() == null) {
            return;
        }
        Type type = new TypeToken<List<Audio>>() {
        }.getType();
        CopyOnWriteArrayList<Audio> from = loadList(fromCacheKey, fromPrefKey, type);
        if (from != null) {
            for (Audio item : from) {
                if (audio.getId().equalsIgnoreCase(item.getId())) {
                    from.remove(item);
                }
            }
            saveList(fromCacheKey, fromPrefKey, from);
        }
        CopyOnWriteArrayList<Audio> to = loadList(toCacheKey, toPrefKey, type);
        if (to == null) {
            to = new CopyOnWriteArrayList<>();
        }
        for (Audio item : to) {
            if (audio.getId().equalsIgnoreCase(item.getId())) {
                to.remove(item);
            }
        }
        to.add(audio);
        saveList(toCacheKey, toPrefKey, to);
    }

    /*
     **************************************************
     * List storage
     **************************************************
     */

    /**
     * The list from LocalCache, else read back from its JSON preference (and cached again); null
     * when neither holds one.
     */
    @SuppressWarnings("unchecked")
    private static <T> CopyOnWriteArrayList<T> loadList(String cacheKey, String prefKey, Type type) {
        Object cached = LocalCache.get(cacheKey);
        if (cached instanceof CopyOnWriteArrayList) {
            return (CopyOnWriteArrayList<T>) cached;
        }
        if (cached instanceof List) {
            CopyOnWriteArrayList<T> list = new CopyOnWriteArrayList<>((List<T>) cached);
            LocalCache.put(cacheKey, list);
            return list;
        }
        String json = SharePrefUtility.getConfig(prefKey, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            List<T> stored = new Gson().fromJson(json, type);
            if (stored == null) {
                return null;
            }
            CopyOnWriteArrayList<T> list = new CopyOnWriteArrayList<>(stored);
            LocalCache.put(cacheKey, list);
            return list;
        } catch (JsonParseException e) {
            Log.e(TAG, "unreadable list under " + prefKey);
            return null;
        }
    }

    /**
     * Keeps the list in LocalCache and as JSON in the preferences; null removes both.
     */
    private static void saveList(String cacheKey, String prefKey, List<?> list) {
        if (list == null) {
            LocalCache.remove(cacheKey);
            SharePrefUtility.clearPref(prefKey);
            return;
        }
        LocalCache.put(cacheKey, list);
        try {
            SharePrefUtility.SaveConfig(prefKey, new Gson().toJson(new ArrayList<Object>(list)));
        } catch (JsonParseException | OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the app once (an entry with the same package id is replaced) and stores the list.
     */
    private static void addApp(String cacheKey, String prefKey, CopyOnWriteArrayList<App> apps, App app) {
        if (app == null) {
            return;
        }
        if (apps == null) {
            apps = new CopyOnWriteArrayList<>();
        }
        removeByPackageId(apps, app.getPackageId());
        apps.add(app);
        saveList(cacheKey, prefKey, apps);
    }

    private static int indexOfPackageId(List<App> apps, String packageId) {
        for (int i = 0; i < apps.size(); i++) {
            App app = apps.get(i);
            if (app != null && packageId != null && packageId.equalsIgnoreCase(app.getPackageId())) {
                return i;
            }
        }
        return -1;
    }

    private static void removeByPackageId(CopyOnWriteArrayList<App> apps, String packageId) {
        int index;
        while ((index = indexOfPackageId(apps, packageId)) != -1) {
            apps.remove(index);
        }
    }
}
