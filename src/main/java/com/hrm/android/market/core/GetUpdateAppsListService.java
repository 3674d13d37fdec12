/*
 * Runs update checks on the IntentService worker thread and reports the results by broadcast. A
 * static starter turns an UpdateType into one of two start actions, and onHandleIntent routes each
 * one to handleAction. handleAction either asks the server for the market app's latest version, or
 * sends the installed-app list, minus ignored packages, and asks which apps need updates. The
 * server's replies land in the two inner callbacks. These save check times and results to
 * preferences and LocalCache, show notifications, and broadcast counts, done flags or errors. The
 * static flags carry state from a starter call to later callback runs.
 */
package com.hrm.android.market.core;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.hrm.android.core.network.AsyncCallback;
import com.hrm.android.core.network.AsyncRestCaller;
import com.hrm.android.core.network.CallCommand;
import com.hrm.android.market.app.App;
import com.hrm.android.market.core.cache.LocalCache;
import com.hrm.android.market.core.download_manager.utils.NetworkUtils;
import com.hrm.android.market.core.utility.SharePrefUtility;
import com.hrm.android.market.core.utility.Utility;
import com.hrm.android.market.settings.SettingsManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This class is extended from IntentService and implemented to get update
 * available apps or avaliable market update.
 */
public class GetUpdateAppsListService extends IntentService {

    /**
     * The apps-list action and the check-market action both start this service and are also used
     * as the actions of result broadcasts from the callbacks.
     */
    public static final String ACTION_GET_UPDATE_APPS_LIST = "com.hrm.android.market.core.action.UPDATE_APPS_LIST";
    public static final String ACTION_GET_UPDATE_APPS = "com.hrm.android.market.core.action.UPDATE_APPS";
    public static final String ACTION_CONNECT_TO_SERVER_ERROR = "com.hrm.android.market.core.action.UPDATE_CONNECT_TO_SERVER_ERROR";
    public static final String ACTION_GET_UPDATE_APPS_COUNT = "com.hrm.android.market.core.action.UPDATE_APPS_COUNT";
    public static final String ACTION_GET_UPDATE_APPS_LIST_SCHEDULE = "com.hrm.android.market.core.action.UPDATE_APPS_LIST_SCHEDULE";
    public static final String ACTION_GET_CHECK_MARKET_UPDATE = "com.hrm.android.market.core.action.CHECK_MARKET_UPDATE";
    /**
     * Extra keys set on the result broadcasts; PARAM_VERSION_CODE carries the server's version
     * code with each market-check result.
     */
    public static final String EVENT_CONNECT_TO_SERVER_ERROR = "event_connect_to_server_error";
    public static final String EVENT_IS_APP_UPDATE_ENABLE = "event_is_app_update_enable";
    public static final String EVENT_AVAILABLE_UPDATES_COUNT = "event_available_updates_count";
    public static final String EVENT_IS_UPDATE_DONE = "event_is_update-done";
    public static final String EVENT_MARKET_UPDATE_AVAILABLE = "event_market_update_available";
    public static final String PARAM_VERSION_CODE = "version_code";
    /**
     * Static, so the flag outlives each service instance and is shared with every callback in the
     * process. It is set when an apps check is queued; a market check leaves it as it is.
     */
    private static boolean appsUpdateRequested = false;
    /**
     * Set to true when an apps check reports done and never set back to false in this class, so
     * once any check has finished, isSuccessUpdate stays true for the rest of the process.
     */
    private static boolean successUpdate = false;
    public static final String UPDATE_APPS_PREF = "update-apps-pref";
    public static final String INSTALLED_APPS_PREF = "installed-apps-pref";
    int requestCount = 0;
    /**
     * Ignored packages are read again by each apps request; their package ids are removed from the
     * installed list before it is sent.
     */
    private CopyOnWriteArrayList<App> ignoredApps;

    public static boolean isSuccessUpdate() {
        return successUpdate;
    }

    /**
     * The name passed up labels the worker thread that IntentService uses to run onHandleIntent.
     */
    public GetUpdateAppsListService() {
        super("GetUpdateAppsListService");
    }

    /**
     * Starts this service to perform action getupdateAppsList with the given
     * parameters. If the service is already performing a task this action will
     * be queued.
     *
     * @see IntentService
     */
    public static void startActionGetUpdateAppsList(Context context, UpdateType updateType) {
        // A market check leaves appsUpdateRequested as it is, so an apps check queued before it
        // still sends its "done" broadcast when its reply is empty.
        if (updateType == UpdateType.AVAL_MARKET) {
            Intent intent = new Intent(context, GetUpdateAppsListService.class);
            intent.setAction(ACTION_GET_CHECK_MARKET_UPDATE);
            Log.d("DownloadService Test> GetUpdateAppsListService", "Started");
            context.startService(intent);
        } else if (updateType == UpdateType.APPS || updateType == UpdateType.OVERALL) {

            // An apps or overall check starts only when update notifications are enabled and the
            // network setting allows updates; otherwise nothing is queued and appsUpdateRequested
            // stays as it was.
            if (SettingsManager.isUpdateNotificationEnable(context)) {
                //check net connectivity setting
                if (NetworkUtils.isUpdatePossibleBySetting(context)) {
                    appsUpdateRequested = true;
                    Intent intent = new Intent(context, GetUpdateAppsListService.class);
                    intent.setAction(ACTION_GET_UPDATE_APPS_LIST);
                    Log.d("GET_UPDATE_APPS_LIST> GetUpdateAppsListService", "Started");

                    context.startService(intent);
                }
            }
        }
    }

    /**
     * Handle action getUpdateAppsList in the provided background thread with
     * the provided parameters.
     */
    private void handleAction(String command) {

        // The command is matched ignoring case; any other command, null included, takes the apps
        // path below.
        if (ACTION_GET_CHECK_MARKET_UPDATE.equalsIgnoreCase(command)) {

            Log.d("GET_UPDATE_APPS_LIST>", "handleActionGetMarket");

            // No parameters are sent; the reply goes to CheckMarketUpdateCallback, whose result
            // type is SimpleApp.
            CallCommand callCommand = new CallCommand("checkMarketUpdate", null);
            CheckMarketUpdateCallback callback = new CheckMarketUpdateCallback();
            AsyncRestCaller.getInstance().invoke(callCommand, callback);

        } else {
            Log.d("GET_UPDATE_APPS_LIST>", "handleActionGetUpdateAppsList, adding installed apps to post request");

            Gson gson = new Gson();
            Map<String, Object> params = new HashMap<String, Object>();

            // The list is put in LocalCache and preferences before the ignored packages are
            // filtered out; a null list skips both.
            CopyOnWriteArrayList<InstalledAppDto> installedAppDtoList = Utility.getInstalledAppsFromPackageManager(getPackageManager());
            if (installedAppDtoList != null) {
                LocalCache.put("install-app-list", installedAppDtoList);
                Utility.saveInstalledAppsToPref(installedAppDtoList);
            }
            try {
                // Packages are matched by package id. For example, installed [a, b, c] with
                // ignored [b] leaves [a, c]: b is removed when i is 1, and c is then checked at
                // index 1. A JsonParseException or NullPointerException here is printed and
                // swallowed, so the request below is still built from whatever list results.
                this.ignoredApps = Utility.getIgnoredAppList();
                if (ignoredApps != null && this.ignoredApps.size() > 0) {
                    for (int i = 0; i < installedAppDtoList.size(); i++) {
                        boolean ignored = false;
                        for (int j = 0; j < this.ignoredApps.size(); j++) {
                            if (installedAppDtoList.get(i).getPackageId().equals(this.ignoredApps.get(j).getPackageId())) {
                                ignored = true;
                            }
                        }
                        if (ignored) {
                            installedAppDtoList.remove(i);
                            // the next element has shifted into index i
                            i--;
                        }
                    }
                }
            } catch (JsonParseException jsonParseException) {
                jsonParseException.printStackTrace();
            } catch (NullPointerException nullPointerException) {
                nullPointerException.printStackTrace();
            }

            // The stored flag is always true in this request.
            Boolean storeApps = true;
            Log.d("GetUpdateAppsListService > installedAppDtoList: ", gson.toJson(installedAppDtoList) + " ");
            Log.d("GetUpdateAppsListService > storeApps: ", storeApps + " ");

            // UpdateModel wraps the list and the flag, and Gson turns it into the JSON body passed
            // under the bodyAsJson parameter.
            UpdateModel updateModel = new UpdateModel();
            updateModel.setApps(installedAppDtoList);
            updateModel.setStored(storeApps);

            String body = new Gson().toJson(updateModel);
            Log.d("GetUpdateAppsListService > body: ", body);

            params.put("bodyAsJson", body);
            CallCommand callCommand = new CallCommand("getUpdateApps", params);
            UpdateAppCallback callback = new UpdateAppCallback();
            AsyncRestCaller.getInstance().invoke(callCommand, callback);
        }


    }


    /**
     * IntentService calls this on its worker thread, one queued intent at a time. The apps action
     * is matched exactly and the market action ignoring case; a null intent or any other action
     * does nothing. The server result goes to the callbacks, not back here.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_GET_UPDATE_APPS_LIST.equals(action)) {
                Log.d("GET_UPDATE_APPS_LIST>", "onHandleIntent called");

                handleAction(ACTION_GET_UPDATE_APPS_LIST);
            } else if (ACTION_GET_CHECK_MARKET_UPDATE.equalsIgnoreCase(action)) {
                handleAction(ACTION_GET_CHECK_MARKET_UPDATE);
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * An {@link AsyncCallback} implementation to handle update apps call from
     * server.
     */

    public class UpdateAppCallback extends AsyncCallback<Void, List<App>> {
        @Override
        public void onPreCall() {

        }

        /**
         * A null list does nothing at all: no time is saved and nothing is broadcast. Any non-null
         * list, even an empty one, saves the current time as LAST_SHOWN_UPDATES_LIST_TIME, which
         * NetworkChangedReciever.checkAppsUpdate compares with its interval, so the next apps
         * check waits a full interval.
         */
        @Override
        public void onCallSuccess(List<App> updateAppList) {


            Log.d("GET_UPDATE_APPS_LIST>", "UpdateAppCallback onCallSuccess");
            if (updateAppList != null) {
                long currentTime = System.currentTimeMillis();
                Log.d("UpdateCheck schedule", "showUpdateNotification called, currentTime= " + currentTime);
                Log.d("GET_UPDATE_APPS_LIST>", "onCallSuccess, currentTime of update saving, updateAppList.size() = " + updateAppList.size());
                SharePrefUtility.SaveConfigLong(Utility.LAST_SHOWN_UPDATES_LIST_TIME, currentTime);
                if (updateAppList.size() > 0) {
                    if (SettingsManager.isUpdateNotificationEnable(getApplicationContext())) {
                        // The stored count is written only when notifications are enabled, but the
                        // count broadcast below goes out either way.
                        SharePrefUtility.SaveConfig(Utility.AVAILABLE_UPDATES_COUNT, "" + updateAppList.size());
                    }

                    Intent intent = new Intent(ACTION_GET_UPDATE_APPS_COUNT)
                            .putExtra(Utility.AVAILABLE_UPDATES_COUNT, updateAppList.size())
                            .putExtra(EVENT_IS_APP_UPDATE_ENABLE, true);
                    getApplicationContext().sendBroadcast(intent);

                    //Show Update available Notification
                    NotificationBuilder.getInstance(getApplicationContext()).showUpdateNotification(updateAppList);
                    // addAll puts the same App references into a new list, so the flags set below
                    // change the objects the caller passed in. Each app is marked as installed,
                    // having an update, not downloaded and paused; the list then goes to
                    // LocalCache and preferences before the done broadcast.
                    CopyOnWriteArrayList<App> currentUpdateList = new CopyOnWriteArrayList<>();
                    currentUpdateList.addAll(updateAppList);
                    for (App item : currentUpdateList) {
                        item.setPaused(true);
                        item.setIsDownloaded(false);
                        item.setHasUpdate(true);
                        item.setInstalled(true);
                    }
                    LocalCache.put("update-apps-list", currentUpdateList);
                    Utility.saveUpdateListInPref(currentUpdateList);
                    successUpdate = true;
                    Log.d("GET_UPDATE_APPS_LIST>", "onCallSuccess, sendBroadcast after saving available updates in cache");
                    Intent uintent = new Intent(ACTION_GET_UPDATE_APPS)
                            .putExtra(EVENT_IS_UPDATE_DONE, successUpdate);
                    getApplicationContext().sendBroadcast(uintent);
                } else {
                    Log.d("onReceive : EVENT_MARKET_UPDATE_AVAILABLE", "false");
                    Intent intent = new Intent(ACTION_GET_UPDATE_APPS_LIST).putExtra(EVENT_MARKET_UPDATE_AVAILABLE, false);
                    getApplicationContext().sendBroadcast(intent);

                    // An empty reply stores the count as "0".
                    SharePrefUtility.SaveConfig(Utility.AVAILABLE_UPDATES_COUNT, "" + updateAppList.size());
                    // The done broadcast goes out when an apps check was requested in this
                    // process, and again when notifications are disabled, so a receiver may get it
                    // twice; the no-update broadcast on ACTION_GET_UPDATE_APPS_LIST is sent both
                    // before and after these blocks.
                    if (appsUpdateRequested) {
                        successUpdate = true;
                        Intent uintent = new Intent(ACTION_GET_UPDATE_APPS)
                                .putExtra(EVENT_IS_UPDATE_DONE, successUpdate);
                        getApplicationContext().sendBroadcast(uintent);
                    }

                    if (!SettingsManager.isUpdateNotificationEnable(getApplicationContext())) {
                        successUpdate = true;
                        Intent uintent = new Intent(ACTION_GET_UPDATE_APPS)
                                .putExtra(EVENT_IS_UPDATE_DONE, successUpdate);
                        getApplicationContext().sendBroadcast(uintent);
                    }


                    Log.d("onReceive : EVENT_MARKET_UPDATE_AVAILABLE", "false");
                    Intent inten = new Intent(ACTION_GET_UPDATE_APPS_LIST).putExtra(EVENT_MARKET_UPDATE_AVAILABLE, false);
                    getApplicationContext().sendBroadcast(inten);
                }
            }

        }

        /**
         * The error text is the raw response body, decoded with the platform default charset; with
         * no error object or no response it is "unknown". Only a broadcast is sent and no time is
         * saved, so the interval in NetworkChangedReciever does not restart.
         */
        @Override
        public void onCallFailure(VolleyError errorObject) {

            String errorStr = null;
            if (errorObject != null) {
                if (errorObject.networkResponse != null) {
                    errorStr = new String(errorObject.networkResponse.data);
                }
            }
            if (errorStr == null)
                errorStr = "unknown";

            Intent intent = new Intent(ACTION_CONNECT_TO_SERVER_ERROR).putExtra(EVENT_CONNECT_TO_SERVER_ERROR, errorStr);
            getApplicationContext().sendBroadcast(intent);
        }
    }

    /**
     * Compares the server's version code for the market app with the one installed on this device
     * and reports the result.
     */
    public class CheckMarketUpdateCallback extends AsyncCallback<Void, SimpleApp> {
        /**
         * Called before api caller task call.
         */
        @Override
        public void onPreCall() {
            Log.d("CHECK_MARKET_UPDATE>", "CheckMarketUpdateCallback onPreCall");
        }

        /**
         * Get called if api caller task successful.
         *
         * @param marketInfo The result of the relative server call.
         */
        @Override
        public void onCallSuccess(SimpleApp marketInfo) {
            Log.d("CHECK_MARKET_UPDATE>", "CheckMarketUpdateCallback onCallSuccess");
            if (marketInfo != null) {
                PackageInfo pInfo;
                try {
                    // Looks up the installed copy by a fixed package name. If the package is
                    // missing, the lookup throws; the catch below prints the error, and then no
                    // time is saved and nothing is broadcast.
                    pInfo = getPackageManager().getPackageInfo("com.hrm.android.market", 0);
                    final long currentTime = System.currentTimeMillis();

                    // The time is written on an AsyncTask thread, whatever the comparison finds,
                    // so the 24-hour limit in NetworkChangedReciever restarts on every non-null
                    // reply.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {

                            SharePrefUtility.SaveConfigLong(Utility.LAST_SHOWN_MARKET_UPDATE_LIST_TIME, currentTime);
                            return null;
                        }
                    }.execute();

                    if (pInfo != null) {
                        int versionCode = pInfo.versionCode;
                        Log.d("GET_UPDATE_APPS_LIST>", "CheckMarketUpdateCallback onCallSuccess, versionCode= "
                                + versionCode + ", simpleApp.getVersionCode()= " + marketInfo.getVersionCode());
                        // Only a strictly higher server code counts: installed 120 against server
                        // 121 gives an update, while 121 against 121 gives none. An update clears
                        // downloadCompleted and shows a notification; no update clears isUpdate.
                        // Both cases broadcast the flag and the server's code.
                        if (marketInfo.getVersionCode() > versionCode) {
                            SharePrefUtility.saveBoolean("downloadCompleted", false);
                            Log.i("GET_UPDATE_APPS_LIST onReceive : EVENT_MARKET_UPDATE_AVAILABLE", "true");
                            NotificationBuilder.getInstance(getApplicationContext()).showAvvalMarketUpdateNotification();
                            Intent intent = new Intent(ACTION_GET_CHECK_MARKET_UPDATE)
                                    .putExtra(EVENT_MARKET_UPDATE_AVAILABLE, true)
                                    .putExtra(PARAM_VERSION_CODE, marketInfo.getVersionCode());
                            getApplicationContext().sendBroadcast(intent);
                        } else {
                            Log.i("GET_UPDATE_APPS_LIST onReceive : EVENT_MARKET_UPDATE_AVAILABLE", "false");
                            SharePrefUtility.saveBoolean("isUpdate", false);
                            Intent intent = new Intent(ACTION_GET_CHECK_MARKET_UPDATE)
                                    .putExtra(EVENT_MARKET_UPDATE_AVAILABLE, false)
                                    .putExtra(PARAM_VERSION_CODE, marketInfo.getVersionCode());
                            getApplicationContext().sendBroadcast(intent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Get called when api caller task failed.
         *
         * @param volleyError The error occurred in the api calling procedure.
         */
        @Override
        public void onCallFailure(VolleyError volleyError) {
            // Reports errors the same way as UpdateAppCallback. LAST_SHOWN_MARKET_UPDATE_LIST_TIME
            // is not touched, so the next broadcast past the limit checks again.
            String errorStr = null;
            if (volleyError != null) {
                if (volleyError.networkResponse != null) {
                    errorStr = new String(volleyError.networkResponse.data);
                }
            }
            if (errorStr == null)
                errorStr = "unknown";

            Intent intent = new Intent(ACTION_CONNECT_TO_SERVER_ERROR).putExtra(EVENT_CONNECT_TO_SERVER_ERROR, errorStr);
            getApplicationContext().sendBroadcast(intent);
        }
    }

    /**
     * AVAL_MARKET starts the market-version check; the starter treats APPS and OVERALL alike, and
     * both start the installed-apps check.
     */
    public enum UpdateType {

        AVAL_MARKET, APPS, OVERALL;
    }

}
