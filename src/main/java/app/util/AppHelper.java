/*
 * Static helpers shared by the app's screens: device checks (network, installed packages, screen
 * size, storage path), opening detail screens through the main activity or the application's
 * router, and formatting server values such as transaction states and permission lists. The static
 * updateList links UpdatesLoadTask to refreshUpdateBadges. The task fills the list off the main
 * thread with every installed package and its version code. It then calls refreshUpdateBadges,
 * which posts the list to the server and shows or hides the returned count on badge views held as
 * static fields elsewhere. loadAvatar deletes Picasso's disk cache before each load so that a
 * replaced avatar is fetched again.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.hrm.android.market.Activity.MainActivity;
import com.hrm.android.market.Adapter.UserPanelRVAdapter;
import com.hrm.android.market.Application.AvvalMarket;
import com.hrm.android.market.Model.Updates;
import com.hrm.android.market.Model.UserPanel.GetUpdatesList;
import com.hrm.android.market.Model.getUserCredit;
import com.hrm.android.market.Network.ApiHelper;
import com.hrm.android.market.Network.CheckConnection;
import com.hrm.android.market.Network.ConstHelper;
import com.hrm.android.market.R;

import app.details.AppDetailsFragment;
import app.details.VideoDetailsFragment;
import app.updates.ui.MenuFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppHelper {


    /**
     * Written only by UpdatesLoadTask and read by refreshUpdateBadges; it stays null until the
     * task's background step has run, so calling refreshUpdateBadges earlier passes null to the
     * request builder.
     */
    public static ArrayList<GetUpdatesList.Datum> updateList = null;

    public AppHelper() {
    }

    /**
     * Reports only whether the currently active network is connected; with no active network at
     * all, getActiveNetworkInfo returns null and the result is false without asking isConnected.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            // There are no active networks.
            return false;
        } else
            return ni.isConnected();
    }

    /**
     * Accepts exactly ten digits, optionally after one leading zero. For example, "01234567890"
     * drops the zero and matches, and "1234567890" matches as it is. "0123456789" leaves nine
     * digits and fails, and "001234567890" leaves eleven digits and fails. matches() always tests
     * the whole string, so the trailing $ adds nothing.
     */
    public static boolean isValidMobileNumber(String mob) {
        String input = mob;
        String regex = "[0-9]{10}$";
        if (mob.substring(0, 1).equals("0"))
            input = mob.substring(1);
        return input.matches(regex);

    }

    /**
     * Looks up the named package with no extra flags and returns its versionCode; a
     * NameNotFoundException is only printed.
     */
    public static int getVersionCode(Context context, String packageName) {
        PackageInfo pinfo = null;
        try {
            pinfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pinfo.versionCode;
    }

    /**
     * Reads the version name of this app's own package from the application context; the result
     * stays null if the lookup throws.
     */
    public static String getVersionName() {
        String versionName = null;
        try {
            versionName = AvvalMarket.getAppContext().getPackageManager().
                    getPackageInfo(AvvalMarket.getAppContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * When external storage is mounted, uses the first app-specific external files directory,
     * which is the primary volume (secondary volumes such as SD cards follow it in the array).
     * Otherwise falls back to the internal files directory, so the result is always a per-app
     * path.
     */
    public static String getStoragePath(Context context) {
        String state = Environment.getExternalStorageState();
        String path = "";
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File externalStorages[] = ContextCompat.getExternalFilesDirs(context.getApplicationContext(), null);
            path = externalStorages[0].getAbsolutePath();
            Log.d("file path", path);
        } else {
            path = context.getApplicationContext().getFilesDir().getAbsolutePath();
            Log.d("file path else", path);
        }

        return path;
    }

    /**
     * Passes the slug to a new VideoDetailsFragment as the "videoSlug" argument and shows it
     * through MainActivity's static fragment manager under the tag "VideoDetailFragment".
     */
    public static void openVideoDetail(String slug) {
        Bundle bundle = new Bundle();
        bundle.putString("videoSlug", slug);
        Fragment fragment = new VideoDetailsFragment();
        fragment.setArguments(bundle);
        MainActivity.showFragment(MainActivity.fragmentManager, fragment, "VideoDetailFragment");
    }

    /**
     * Passes packageId and Status to a new AppDetailsFragment as arguments under those exact keys
     * and shows it through MainActivity's static fragment manager.
     */
    public static void openAppDetails(String packageId, String Status) {
        Bundle bundle = new Bundle();
        bundle.putString("packageId", packageId);
        bundle.putString("Status", Status);
        Fragment fragment = new AppDetailsFragment();
        fragment.setArguments(bundle);
        MainActivity.showFragment(MainActivity.fragmentManager, fragment, "AppDetailsFragment");
    }

    /**
     * Uses getApplicationInfo as a presence probe: it throws NameNotFoundException for a package
     * that is not on the device, which is the false path, and a stack trace is printed for each
     * absent package.
     */
    public static boolean isPackageInstalled(String packageName) {
        PackageManager pm = AvvalMarket.getAppContext().getPackageManager();
        boolean result = false;
        try {
            pm.getApplicationInfo(packageName, 0);
            result = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Starts the package's launcher activity. Packages with no launch intent, such as those
     * without a launcher entry, get a short toast instead of an exception.
     */
    public static void launchApp(Context context, String packageName) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            context.startActivity(launchIntent);
        } else {
            Toast.makeText(context, "برنامه قابل اجرا نیست", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * toggleSoftInput flips the current keyboard state, so calling this while the keyboard is
     * already open closes it.
     */
    public static void showKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Masks screenLayout down to its size bits and maps small, normal and large to fixed tags;
     * xlarge and undefined sizes both fall through to "none_screen".
     */
    public static String getScreenSize() {
        String ScreenSize = "";
        int screenLayout = AvvalMarket.getAppContext().getResources().getConfiguration().screenLayout;
        screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (screenLayout) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                ScreenSize = "small_screen";
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                ScreenSize = "large_screen";
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                ScreenSize = "normal_screen";
                break;
            default:
                ScreenSize = "none_screen";
                break;
        }
        return ScreenSize;
    }

    /**
     * Either view may be null. Each is changed only if it is currently showing progress, so
     * repeated calls are harmless. INVISIBLE keeps the bar's layout space, unlike GONE.
     */
    public static void hideLoading(final ProgressBar progressBar, SwipeRefreshLayout swipeRefreshLayout) {
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.INVISIBLE);
        }
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Builds one Datum per installed application with its package id and versionCode. Titles are
     * filled only when fromFragment is "InstalledAppsFragment", so UpdatesLoadTask receives
     * untitled items. fromFragment must not be null, since equals is called on it. If
     * getPackageInfo throws, the item is still added with only its package id set.
     */
    public static ArrayList<GetUpdatesList.Datum> getInstalledApps(Context context, String fromFragment) {
        ArrayList<GetUpdatesList.Datum> items = new ArrayList<>();
        GetUpdatesList.Datum item;
        String appName;
        PackageManager pkgManager = context.getPackageManager();
        List<ApplicationInfo> apkList = pkgManager.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo applicationInfo : apkList) {
            item = new GetUpdatesList.Datum();
            try {
                item.setPackageId(applicationInfo.packageName);
                PackageInfo pi = pkgManager.getPackageInfo(applicationInfo.packageName, 0);
                item.setVersionCode(pi.versionCode);
                if (fromFragment.equals("InstalledAppsFragment")) {
                    appName = (String) ((applicationInfo != null) ? pkgManager.getApplicationLabel(applicationInfo) : "(unknown)");
                    item.setTitle(appName);
                    item.setTitleFa(appName);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            items.add(item);
        }
        return items;
    }

    /**
     * Loads the current user's avatar into the view, skipping Picasso's memory cache for both
     * reading and writing and deleting its disk cache first, so a newly uploaded avatar appears at
     * once. The stored user id must parse as a long. For an id of zero or less, avatarPath stays
     * null and is still handed to Picasso.
     */
    public static void loadAvatar(final CircleImageView avatarImageView) {
        String avatarPath = null;
        long userId = Long.parseLong(AvvalMarket.appManager.getUserId());
        if (userId > 0) {
            // The avatar file name is the Base64 form of "avatar_" followed by the user id times 2043
            String randomStr = "avatar_" + (userId * 2043);
            String base64EncodedSubjectName = null;
            try {
                base64EncodedSubjectName = Base64.encodeToString(randomStr.getBytes("UTF-8"), Base64.DEFAULT);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            avatarPath = ConstHelper.URL_BASE + "/storage/avatars/" + base64EncodedSubjectName;
        }
        // Without an application context, neither the cache deletion nor the load happens, and the
        // view keeps whatever it already showed.
        if (AvvalMarket.getAppContext() != null) {
            CacheCleaner.clearPicassoCache(AvvalMarket.getAppContext());
            RequestCreator requestCreator = Picasso
                    .get()
                    .load(avatarPath);
            // NO_CACHE skips reading and NO_STORE skips writing the memory cache; together with
            // the disk cache deletion above, the image is fetched again on every call.
            requestCreator.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
            requestCreator.into(avatarImageView);
        }
    }

    /**
     * Replaces the content of R.id.fragment_container through the application's router. back adds
     * the transaction to the back stack under a null name, so pressing back restores the previous
     * fragment. addAnimation sets enter, exit and pop animations, which must be set before replace
     * to apply to it, as the order here does.
     */
    public static void replaceFragment(Fragment fragment, String fragmentTage, boolean back, boolean addAnimation) {
        FragmentTransaction ft = AvvalMarket.appRouter.beginTransaction();
        if (back) {
            ft.addToBackStack((String) null);
        }
        if (addAnimation) {
            ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
        }
        ft.replace(R.id.fragment_container, fragment, fragmentTage);
        // commit() is applied asynchronously and throws IllegalStateException if called after the
        // activity has saved its state.
        ft.commit();
    }

    /**
     * Shares a plain-text message naming the app with its store page address. The message goes
     * through a chooser started from the application's current activity, so that activity must be
     * set when this runs.
     */
    public static void shareApp(String appName, String packageId) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "اپلیکیشن " + appName + " را در فروشگاه نمونه ببینید:\nhttps://shop-portal.example/apps/" + packageId);
        sendIntent.putExtra("PackageId", packageId);
        AvvalMarket.currentActivity.startActivity(Intent.createChooser(sendIntent, "به اشتراک گذاری با: "));

    }

    /**
     * Runs getInstalledApps off the main thread, then refreshUpdateBadges in onPostExecute. The
     * order matters because the badge request reads updateList, which is only filled once
     * doInBackground has finished.
     */
    public static class UpdatesLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... params) {
            // Replaces the shared list as a whole; the "UpdatesFragment" tag means no app labels
            // are looked up, which keeps this scan cheaper.
            updateList = getInstalledApps(AvvalMarket.getAppContext(), "UpdatesFragment");
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            refreshUpdateBadges();
        }
    }

    /**
     * Sends updateList to the update-check request only when CheckConnection reports internet. The
     * size of the returned data list becomes the badge count. A count above zero is shown on each
     * badge view that currently exists, and zero hides them. Unsuccessful replies, null data and
     * failures leave the badges as they were.
     */
    public static void refreshUpdateBadges() {
        if (CheckConnection.checkInternetConnection()) {
            ApiHelper.getUpdatesListCall(updateList).enqueue(new Callback<Updates>() {
                @Override
                public void onResponse(Call<Updates> call, Response<Updates> response) {
                    // isSuccessful is checked first, so body() is read only for 2xx replies, where
                    // Retrofit has parsed a body.
                    if (response.isSuccessful() && response.body().getData() != null) {
                        int updatesNumber = response.body().getData().size();
                        if (updatesNumber > 0) {
                            Log.i("sayas", "onResponse: " + updatesNumber);
                            if (MainActivity.updatesBadge != null) {
                                MainActivity.updatesBadge.setVisibility(View.VISIBLE);
                                MainActivity.updatesBadge.setText(updatesNumber + "");
                            }
                            if (MenuFragment.headerView != null) {
                                MenuFragment.headerView.setVisibility(View.VISIBLE);
                                MenuFragment.headerView.setText(updatesNumber + "");
                            }
                            if (UserPanelRVAdapter.DataObjectHolder.txt_badge != null) {
                                UserPanelRVAdapter.DataObjectHolder.txt_badge.setVisibility(View.VISIBLE);
                                UserPanelRVAdapter.DataObjectHolder.txt_badge.setText(updatesNumber + "");
                            }
                        } else {
                            if (MainActivity.updatesBadge != null) {
                                MainActivity.updatesBadge.setVisibility(View.GONE);
                            }
                            if (MenuFragment.headerView != null) {
                                MenuFragment.headerView.setVisibility(View.GONE);
                            }
                            if (UserPanelRVAdapter.DataObjectHolder.txt_badge != null) {
                                UserPanelRVAdapter.DataObjectHolder.txt_badge.setVisibility(View.GONE);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<Updates> call, Throwable t) {
                }
            });
        }
    }

    /**
     * Fetches the user's credit as a string and shows it rounded to a whole number in
     * MainActivity's credit text. Failures and unsuccessful replies leave the text unchanged.
     */
    public static void refreshUserCredit() {
        ApiHelper.getUserCreditCall().enqueue(new Callback<getUserCredit>() {
            @Override
            public void onResponse(Call<getUserCredit> call, Response<getUserCredit> response) {
                if (response.isSuccessful() && response.body().getData() != null) {
                    String userCredit = response.body().getData();
                    // Rounds through float and formatting. For example, "12500.6" parses to about
                    // 12500.6f, "%.0f" rounds it to "12501", and parseInt then gives 12501.
                    String str = String.format("%.0f", Float.parseFloat(userCredit));
                    int newUserCredit = Integer.parseInt(str);
                    MainActivity.creditText.setText("میزان اعتبار: " + newUserCredit + " تومان");
                }
            }

            @Override
            public void onFailure(Call<getUserCredit> call, Throwable t) {
            }
        });
    }

    /**
     * Returns the MD5 digest of the string's bytes, in the platform default charset, as lowercase
     * hex with two digits per byte: 16 bytes give 32 characters. If MD5 is unavailable, it returns
     * the empty string.
     */
    public static String md5(String in) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(in.getBytes());
            byte[] a = digest.digest();
            int len = a.length;
            // The capacity len << 1 reserves two characters per digest byte, 32 for MD5.
            StringBuilder sb = new StringBuilder(len << 1);
            for (int i = 0; i < len; i++) {
                // & 0xFF turns a signed byte such as -1 into 255, giving "ff" instead of the
                // sign-extended "ffffffff". A byte of 10 gives "a", which the loop pads to "0a".
                String hex = Integer.toHexString(a[i] & 0xFF);
                while (hex.length() < 2) {
                    hex = "0" + hex;
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Maps server status codes to localized labels. Matching is exact and case-sensitive, and
     * unknown codes give an empty string. status must not be null, because a switch on a null
     * String throws NullPointerException.
     */
    public static String getTransactionLabel(String status, Context context) {
        String label;
        switch (status) {
            case "PENDING":
                label = context.getResources().getString(R.string.pending);
                break;
            case "CANCELED":
                label = context.getResources().getString(R.string.canceled);
                break;
            case "COMPLETED":
                label = context.getResources().getString(R.string.successed);
                break;
            case "CREATED":
                label = context.getResources().getString(R.string.created);
                break;
            case "PURCHASE_APP":
                label = context.getResources().getString(R.string.purchased);
                break;
            case "PURCHASE_VIDEO":
                label = context.getResources().getString(R.string.video_purchased);
                break;
            case "PURCHASE_SERVICE":
                label = context.getResources().getString(R.string.incentive);
                break;
            case "PURCHASE_BOOK":
                label = context.getResources().getString(R.string.purchase_book);
                break;
            case "INCREASE_CREDIT":
                label = context.getResources().getString(R.string.increase_charge);
                break;
            case "DEVELOPER_REGISTRATION":
                label = context.getResources().getString(R.string.memebership);
                break;
            default:
                label = "";
                break;
        }
        return label;
    }

    /**
     * Turns an array-like string of permission names into a dash list with one name per line.
     * Brackets and quotes are stripped, and each comma becomes a newline followed by "- ". For
     * example, ["INTERNET","CAMERA"] first becomes "INTERNET\n- CAMERA", and each name is then
     * replaced by its string resource.
     */
    public static String getPermissionDescriptions(String permission, Context context) {
        String perm = permission
                .replaceAll("\\[", "")
                .replaceAll("\\]", "")
                .replaceAll("\"", "")
                .replaceAll(",", "\n- ");

        // Each name matches as a substring anywhere in the text, and the rules run top to bottom.
        // So when one name contains another, as BLUETOOTH_ADMIN contains BLUETOOTH, the earlier,
        // shorter rule is applied to it first. The resource texts are used as regex replacement
        // strings.
        perm = perm
                .replaceAll("INTERNET", context.getResources().getString(R.string.INTERNET))
                .replaceAll("ACCESS_CHECKIN_PROPERTIES", context.getResources().getString(R.string.ACCESS_CHECKIN_PROPERTIES))
                .replaceAll("ACCESS_COARSE_LOCATION", context.getResources().getString(R.string.ACCESS_COARSE_LOCATION))
                .replaceAll("ACCESS_FINE_LOCATION", context.getResources().getString(R.string.ACCESS_FINE_LOCATION))
                .replaceAll("ACCESS_LOCATION_EXTRA_COMMANDS", context.getResources().getString(R.string.ACCESS_LOCATION_EXTRA_COMMANDS))
                .replaceAll("ACCESS_MOCK_LOCATION", context.getResources().getString(R.string.ACCESS_MOCK_LOCATION))
                .replaceAll("ACCESS_NETWORK_STATE", context.getResources().getString(R.string.ACCESS_NETWORK_STATE))
                .replaceAll("ACCESS_SURFACE_FLINGER", context.getResources().getString(R.string.ACCESS_SURFACE_FLINGER))
                .replaceAll("ACCESS_WIFI_STATE", context.getResources().getString(R.string.ACCESS_WIFI_STATE))
                .replaceAll("ACCOUNT_MANAGER", context.getResources().getString(R.string.ACCOUNT_MANAGER))
                .replaceAll("ADD_VOICEMAIL", context.getResources().getString(R.string.ADD_VOICEMAIL))
                .replaceAll("AUTHENTICATE_ACCOUNTS", context.getResources().getString(R.string.AUTHENTICATE_ACCOUNTS))
                .replaceAll("BATTERY_STATS", context.getResources().getString(R.string.BATTERY_STATS))
                .replaceAll("BIND_ACCESSIBILITY_SERVICE", context.getResources().getString(R.string.BIND_ACCESSIBILITY_SERVICE))
                .replaceAll("BIND_APPWIDGET", context.getResources().getString(R.string.BIND_APPWIDGET))
                .replaceAll("BIND_DEVICE_ADMIN", context.getResources().getString(R.string.BIND_DEVICE_ADMIN))
                .replaceAll("BIND_INPUT_METHOD", context.getResources().getString(R.string.BIND_INPUT_METHOD))
                .replaceAll("BIND_NFC_SERVICE", context.getResources().getString(R.string.BIND_NFC_SERVICE))
                .replaceAll("BIND_NOTIFICATION_LISTENER_SERVICE", context.getResources().getString(R.string.BIND_NOTIFICATION_LISTENER_SERVICE))
                .replaceAll("BIND_PRINT_SERVICE", context.getResources().getString(R.string.BIND_PRINT_SERVICE))
                .replaceAll("BIND_REMOTEVIEWS", context.getResources().getString(R.string.BIND_REMOTEVIEWS))
                .replaceAll("BIND_TEXT_SERVICE", context.getResources().getString(R.string.BIND_TEXT_SERVICE))
                .replaceAll("BIND_VPN_SERVICE", context.getResources().getString(R.string.BIND_VPN_SERVICE))
                .replaceAll("BIND_WALLPAPER", context.getResources().getString(R.string.BIND_WALLPAPER))
                .replaceAll("BLUETOOTH", context.getResources().getString(R.string.BLUETOOTH))
                .replaceAll("BLUETOOTH_ADMIN", context.getResources().getString(R.string.BLUETOOTH_ADMIN))
                .replaceAll("BLUETOOTH_PRIVILEGED", context.getResources().getString(R.string.BLUETOOTH_PRIVILEGED))
                .replaceAll("BRICK", context.getResources().getString(R.string.BRICK))
                .replaceAll("BROADCAST_PACKAGE_REMOVED", context.getResources().getString(R.string.BROADCAST_PACKAGE_REMOVED))
                .replaceAll("BROADCAST_SMS", context.getResources().getString(R.string.BROADCAST_SMS))
                .replaceAll("BROADCAST_STICKY", context.getResources().getString(R.string.BROADCAST_STICKY))
                .replaceAll("BROADCAST_WAP_PUSH", context.getResources().getString(R.string.BROADCAST_WAP_PUSH))
                .replaceAll("CALL_PHONE", context.getResources().getString(R.string.CALL_PHONE))
                .replaceAll("CALL_PRIVILEGED", context.getResources().getString(R.string.CALL_PRIVILEGED))
                .replaceAll("CAMERA", context.getResources().getString(R.string.CAMERA))
                .replaceAll("CAPTURE_AUDIO_OUTPUT", context.getResources().getString(R.string.CAPTURE_AUDIO_OUTPUT))
                .replaceAll("CAPTURE_SECURE_VIDEO_OUTPUT", context.getResources().getString(R.string.CAPTURE_SECURE_VIDEO_OUTPUT))
                .replaceAll("CAPTURE_VIDEO_OUTPUT", context.getResources().getString(R.string.CAPTURE_VIDEO_OUTPUT))
                .replaceAll("CHANGE_COMPONENT_ENABLED_STATE", context.getResources().getString(R.string.CHANGE_COMPONENT_ENABLED_STATE))
                .replaceAll("CHANGE_CONFIGURATION", context.getResources().getString(R.string.CHANGE_CONFIGURATION))
                .replaceAll("CHANGE_NETWORK_STATE", context.getResources().getString(R.string.CHANGE_NETWORK_STATE))
                .replaceAll("CHANGE_WIFI_MULTICAST_STATE", context.getResources().getString(R.string.CHANGE_WIFI_MULTICAST_STATE))
                .replaceAll("CLEAR_APP_CACHE", context.getResources().getString(R.string.CLEAR_APP_CACHE))
                .replaceAll("CLEAR_APP_USER_DATA", context.getResources().getString(R.string.CLEAR_APP_USER_DATA))
                .replaceAll("CONTROL_LOCATION_UPDATES", context.getResources().getString(R.string.CONTROL_LOCATION_UPDATES))
                .replaceAll("DELETE_CACHE_FILES", context.getResources().getString(R.string.delete_cashe_files))
                .replaceAll("DELETE_PACKAGES", context.getResources().getString(R.string.delete_packages));
        // Adds the dash for the first entry, which the comma rule cannot supply; an empty input
        // yields just "- ".
        return "- " + perm;

    }

    /**
     * Deletes the "picasso-cache" directory under the app's cache directory. It returns false when
     * that directory does not exist or when any entry in it cannot be removed.
     */
    public static class CacheCleaner {
        public static boolean clearPicassoCache(Context context) {
            File fileInfo = new File(context.getApplicationContext().getCacheDir(), "picasso-cache");
            if (fileInfo.exists() && fileInfo.isDirectory()) {
                return deleteRecursive(fileInfo);
            }

            return false;
        }

        /**
         * Deletes depth-first: children go before their directory because File.delete removes only
         * empty directories. The first failure stops the walk and leaves the remaining entries in
         * place.
         */
        public static boolean deleteRecursive(File file) {
            if (file.isDirectory()) {
                String[] children = file.list();
                for (int i = 0; i < children.length; i++) {
                    boolean success = deleteRecursive(new File(file, children[i]));
                    if (!success) {
                        return false;
                    }
                }
            }

            return file.delete();
        }
    }
}
