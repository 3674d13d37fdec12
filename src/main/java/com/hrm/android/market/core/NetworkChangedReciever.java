/*
 * Reacts to each broadcast it receives by refreshing shared state and starting checks. It restores
 * MainActivity.ASFID from preferences, sets disconnected from the download setting and, when
 * settings allow, starts the apps update check, which then also asks for a market check. It
 * cancels all downloads when downloading is not allowed and more than 25 seconds have passed since
 * the worker's last processed broadcast. With a network it also asks for a market check, refreshes
 * the mobile agent header and starts CheckMciAppsService; each check is gated by a time saved in
 * preferences.
 */
package com.hrm.android.market.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.hrm.android.core.DeviceManager;
import com.hrm.android.core.utility.NetworkUtil;
import com.hrm.android.market.core.download_manager.services.Worker;
import com.hrm.android.market.core.download_manager.utils.DownloadUtils;
import com.hrm.android.market.core.download_manager.utils.NetworkUtils;
import com.hrm.android.market.core.utility.SharePrefUtility;
import com.hrm.android.market.core.utility.Utility;
import com.hrm.android.market.main.view.MainActivity;
import com.hrm.android.market.settings.SettingsManager;

public class NetworkChangedReciever extends BroadcastReceiver {


    /**
     * Public and static; true when NetworkUtils.isDownLoadPossibleBySetting returns false, and
     * recomputed on every broadcast.
     */
    public static boolean disconnected = false;
    /**
     * 5000 * 5 = 25,000 ms, or 25 seconds.
     */
    public static final long CANCEL_DOWNLOADS_TIMEOUT = 5000 * 5;
    public static final long SHOW_MARKET_UPDATE_NOTIFICATION_TIME_INTERVAL = 60000 * 60 * 24;//24 hours
    /**
     * An int: 172,800,000 ms fits, and it is the default for the stored interval, which is also
     * read as an int.
     */
    public static final int SHOW_UPDATE_NOTIFICATION_TIME_INTERVAL = 60000 * 60 * 48;//48 hours
    public static final long CHECK_MCI_APPS_INSTALATION_TIME_INTERVAL = 60000 * 60 * 48;//48 hours

    /**
     * Basic method to handle the intent received from a system broadcast.
     *
     * @param context the context where the receiver is running.
     * @param intent  the intent being received.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // Fills ASFID only while it is still null; an unset key leaves it null.
        if (MainActivity.ASFID == null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            MainActivity.ASFID = preferences.getString("ASFID_KEY", null);
        }

        if (NetworkUtils.isDownLoadPossibleBySetting(context)) {
            disconnected = false;
        } else {
            disconnected = true;
        }

        final String action = intent.getAction();
        if (!TextUtils.isEmpty(action)) {

            if (GetUpdateAppsListService.ACTION_GET_UPDATE_APPS_LIST_SCHEDULE.equalsIgnoreCase(action)) {
                Log.d("UpdateCheck schedule", "NetworkChangedReciever onReceive, action = " + action);
            } else {
                Log.d("UpdateCheck schedule", "NetworkChangedReciever onReceive, action = " + action);
            }

        }

        // The apps check runs only when the stored interval has passed since the last non-null
        // reply.
        if (SettingsManager.isUpdateNotificationEnable(context)) {
            //check net connectivity setting
            if (NetworkUtils.isUpdatePossibleBySetting(context)) {
                checkAppsUpdate(context);
            }
        }

        Log.d("UpdateCheck schedule", "Last ProccessBroadCastTime: " + Worker.getLastProccessBroadCastTime() + ",current: " + System.currentTimeMillis());

        // Example: a last worker time of 10,000 and a current time of 40,000 give 30,000 > 25,000,
        // so downloads are cancelled if the setting forbids them; within 25 seconds they are left
        // alone.
        if (System.currentTimeMillis() - Worker.getLastProccessBroadCastTime() > CANCEL_DOWNLOADS_TIMEOUT) {

            if (!NetworkUtils.isDownLoadPossibleBySetting(context)) {
                DownloadUtils.cancelAllDownload(context);
            }
        }

        // A market check from here is still limited to once per 24 hours by checkMarketUpdate.
        if (NetworkUtil.isNetworkAvailable(context)) {
            checkMarketUpdate(context);

            String mobileAgentHeader = Utility.makeMobileAgentHeader(context);
            Log.d("mobileAgentHeader", "" + mobileAgentHeader);
            DeviceManager.getInstance().setMobileAgentHeaderValue(mobileAgentHeader);

            long currentTime = System.currentTimeMillis();
            // A missing time reads as 0, so the first run with a network always starts the
            // service.
            long lastCheckTime = SharePrefUtility.getConfigLong(CheckMciAppsService.LAST_CHECK_TIME, 0);
            Log.d("CheckMciAppsService NetworkChangedReciever> ", "check lastCheckTime");
            if (currentTime - lastCheckTime > CHECK_MCI_APPS_INSTALATION_TIME_INTERVAL) {
                Intent checkIntent = new Intent(context, CheckMciAppsService.class);
                checkIntent.setAction("com.hrm.android.market.core.action.CHECK_MCI_APPS");
                Log.d("CheckMciAppsService NetworkChangedReciever> start intent", "Started");
                context.startService(checkIntent);
            }
        }

        Log.d("Internet connection check", "NetworkChangedReciever onReceive, disconnected = " + disconnected);
    }

    /**
     * Starts a market check only when more than 24 hours have passed since
     * LAST_SHOWN_MARKET_UPDATE_LIST_TIME, which CheckMarketUpdateCallback saves on a non-null
     * reply; the time reads as 0 when unset, so the first call always starts one.
     */
    private void checkMarketUpdate(Context context) {
        long currentTime = System.currentTimeMillis();
        long lastShownTime = SharePrefUtility.getConfigLong(Utility.LAST_SHOWN_MARKET_UPDATE_LIST_TIME, 0);
        //Run service to check for update

        if (currentTime - lastShownTime > SHOW_MARKET_UPDATE_NOTIFICATION_TIME_INTERVAL) {

            Log.d("GET_UPDATE_APPS_LIST", "GetUpdateAppsListService.UpdateType.AVAL_MARKET");
            GetUpdateAppsListService.startActionGetUpdateAppsList(context, GetUpdateAppsListService.UpdateType.AVAL_MARKET);

        }

    }

    private void checkAppsUpdate(Context context) {
        long currentTime = System.currentTimeMillis();
        long lastShownTime = SharePrefUtility.getConfigLong(Utility.LAST_SHOWN_UPDATES_LIST_TIME, 0);
        Log.d("GET_UPDATE_APPS_LIST", "doGetUpdateAppsList called, currentTime=  " + currentTime + " ,lastShownTime= " + lastShownTime);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // The interval is read from default preferences as an int in milliseconds, 48 hours when
        // unset. Example: a last time of 0 passes at once; after a reply saved at time T, the next
        // check needs now minus T to exceed 172,800,000.
        int interval = pref.getInt("UpdateNotificationInterval", SHOW_UPDATE_NOTIFICATION_TIME_INTERVAL);
        if (currentTime - lastShownTime > interval) {
            Log.d("GET_UPDATE_APPS_LIST", "GetUpdateAppsListService.UpdateType.OVERALL");
            GetUpdateAppsListService.startActionGetUpdateAppsList(context, GetUpdateAppsListService.UpdateType.OVERALL);
            // The market check is queued second, under its own 24-hour limit.
            checkMarketUpdate(context);
        }

    }


}
