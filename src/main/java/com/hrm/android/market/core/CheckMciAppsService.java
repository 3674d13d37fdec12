/*
 * Background worker that reports install and download counts to the server for a list of apps once
 * each app shows up as installed on the device. A CHECK_MCI_APPS intent starts checkMciApps, which
 * uses the list saved by Utility. When no list is saved, it fetches up to 50 apps with the getApps
 * command and adds this market's own package. checkAndSaveMciApps then posts counts only for
 * entries not yet flagged installed, flags them, saves the whole list and records the check time.
 * The saved flag is what stops an app from being counted twice across runs.
 */
package com.hrm.android.market.core;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.android.volley.VolleyError;
import com.hrm.android.core.network.AsyncCallback;
import com.hrm.android.core.network.AsyncRestCaller;
import com.hrm.android.core.network.CallCommand;
import com.hrm.android.market.app.App;
import com.hrm.android.market.core.utility.SharePrefUtility;
import com.hrm.android.market.core.utility.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckMciAppsService extends IntentService {
    public static final String ACTION_CHECK_MCI_APPS = "com.hrm.android.market.core.action.CHECK_MCI_APPS";
    public static final String MCI_APPS_PREFERENCE_KEY = "mci-apps-preference-key";
    /**
     * Preference key for the millisecond timestamp written after every save of the list.
     */
    public static String LAST_CHECK_TIME = "lastCheckTime";

    public CheckMciAppsService() {
        super("CheckMciAppsService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // IntentService runs this on a worker thread, and the intent may be null. Actions other
        // than ACTION_CHECK_MCI_APPS are ignored, and the comparison ignores case.
        if(intent != null){
            if(intent.getAction().equalsIgnoreCase(ACTION_CHECK_MCI_APPS)){
                Log.d("CheckMciAppsService", "onHandleIntent");
                checkMciApps();
            }
        }
    }

    private void checkMciApps() {
        List<AFC> mciApps = Utility.getMciApps();
        // An empty saved list is treated like a missing one, so the server list is fetched again.
        if(mciApps == null || mciApps.size() == 0){
            Log.d("CheckMciAppsService", "mciApps, null");
            // The check continues in AppsCallback.onCallSuccess once the getApps response arrives.
            fetchMciApps();
        }else{
            Log.d("CheckMciAppsService", "mciApps, not null");
            checkAndSaveMciApps(mciApps);
        }
    }

    /**
     * Changes the given list in place: each AFC found installed gets its flag set. The whole list
     * is then saved, including entries that did not change.
     */
    private void checkAndSaveMciApps(List<AFC> mciApps) {
        Log.d("CheckMciAppsService", "checkAndSave, mciApps SIZE = " + mciApps.size());
        /* check apps not yet marked as installed */
        for (AFC afc : mciApps){
            // Entries already flagged were counted in an earlier check, so skipping them prevents
            // duplicate posts.
            if (afc.isInstalled())
                continue;

            // -1 means the package is absent, and any other value is treated as installed.
            int installedVersion = Utility.isAppInstalled(getApplicationContext(), afc.getPackageId());
            if (-1 != installedVersion) {

                /* post download and install count to server */
                Log.d("CheckMciAppsService", "package = " + afc.getPackageId() + " , now installed ,post and set installed to true");
                // Both posts are fired and the flag is set without waiting for a reply, so a
                // failed post is not retried once the list is saved.
                postInstallCount(afc);
                postDownloadSize(afc);
                afc.setIsInstalled(true);

            }
        }//end for

        //save list
        Utility.saveMciApps(mciApps);
        // Written after the save, so the timestamp marks a completed check.
        SharePrefUtility.SaveConfigLong(LAST_CHECK_TIME, System.currentTimeMillis());
        Log.d("CheckMciAppsService", "checkAndSave, save");
    }

    /**
     * Sends the package id as a parameter and {"size": value} as the JSON body under bodyAsJson to
     * the appsDownLoadCount command. AddDownloadCountCallBack only logs the reply.
     */
    private void postDownloadSize(AFC afc) {
        Log.d("CheckMciAppsService postToServerTest", "postDownLoadSize called, packageId = " + afc.getPackageId() );
        Map<String, Object> requestData = new HashMap<>();
        requestData.put("packageId", afc.getPackageId());
        JSONObject jsonObject = new JSONObject();
        try {

            // The stored size is already in megabytes and is sent as it is, as postInstallCount does.
            jsonObject.put("size",afc.getSize());
            String userJsonString = jsonObject.toString();
            Log.d("CheckMciAppsService postToServerTest", "" + userJsonString);
            requestData.put("bodyAsJson", userJsonString);
            CallCommand downloadCountCommand = new CallCommand("appsDownLoadCount", requestData);
            AddDownloadCountCallBack downloadCountCallBack = new AddDownloadCountCallBack();
            AsyncRestCaller.getInstance().invoke(downloadCountCommand, downloadCountCallBack);
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    /**
     * Same request shape as postDownloadSize but sent to appsInstallCount, so each newly installed
     * app sends the same body under two commands.
     */
    private void postInstallCount(AFC afc) {
        Log.d("CheckMciAppsService", "postDownLoadCount() called, packageId = " + afc.getPackageId() );
        Map<String, Object> requestData = new HashMap<>();
        requestData.put("packageId", afc.getPackageId());
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("size", afc.getSize());
            String userJsonString = jsonObject.toString();
            Log.d("CheckMciAppsService", "" + userJsonString);
            requestData.put("bodyAsJson", userJsonString);
            CallCommand downloadCountCommand = new CallCommand("appsInstallCount", requestData);
            AddInstallCountCallBack downloadCountCallBack = new AddInstallCountCallBack();
            AsyncRestCaller.getInstance().invoke(downloadCountCommand, downloadCountCallBack);
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    /**
     * Requests page 0 with a page size of 50, appType all and filter mci. Apps beyond that first
     * page are not fetched.
     */
    private void fetchMciApps() {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("page", 0);
        parameters.put("pageSize", 50);
        parameters.put("appType", "all");
        parameters.put("filter", "mci");

        CallCommand getAppsCommand = new CallCommand("getApps", parameters);
        AppsCallback appsCallback = new AppsCallback();

        AsyncRestCaller.getInstance().invoke(getAppsCommand, appsCallback);
    }

    /**
     * Turns the getApps result into AFC entries and appends this market app. Apps already on the
     * device at fetch time are flagged installed, so they are saved without any counts being
     * posted.
     */
    public class AppsCallback extends AsyncCallback<Void, List<App>> {

        public AppsCallback() {

        }

        @Override
        public void onPreCall() {
            Log.d("CheckMciAppsService", "AppsCallback onPreCall");
        }

        /**
         * The failure is dropped and nothing is saved, so the next intent fetches again.
         */
        @Override
        public void onCallFailure(VolleyError error) {
        }

        @Override
        public void onCallSuccess(List<App> appList) {
            Log.d("CheckMciAppsService", "AppsCallback > onCallSuccess");

            // A null list saves nothing. An empty list still saves one entry, the market app.
            if(appList != null){
                List<AFC> mciApps = new ArrayList<>();

                for (App app : appList){
                    // New entries start as not installed, and the flag is set just below when the
                    // package is already present.
                    AFC afc = new AFC(app.getPackageId(), app.getSize(), false);

                    //check install status
                    if(-1 != Utility.isAppInstalled(getApplicationContext(), app.getPackageId())){
                        afc.setIsInstalled(true);
                    }
                    mciApps.add(afc);
                }//end for

                /* add our app (Market app) for checking */

                PackageManager pm = getApplicationContext().getPackageManager();
                ApplicationInfo ai = null;

                try {
                    // Looks up this market app's own APK so its size can be stored.
                    ai = pm.getApplicationInfo(AvvalMarketApp.marketPackageId, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                String apkPath = ai.publicSourceDir;
                // The APK length in bytes is narrowed to int and then passed through
                // convertToMegabyte.
                int CurrentAvvalMarketVersionSize = (int) new File(apkPath).length();
                // The market entry is added as not installed even though it is running. So the
                // checkAndSaveMciApps call below finds it installed and posts counts for it.
                mciApps.add(new AFC(AvvalMarketApp.marketPackageId,
                    Utility.convertToMegabyte(CurrentAvvalMarketVersionSize), false));
                checkAndSaveMciApps(mciApps);
            }
        }
    }

    /**
     * Handles the appsInstallCount reply; success and failure are only logged.
     */
    class AddInstallCountCallBack extends AsyncCallback<Void, GenericScalarResult<Boolean>> {

        public AddInstallCountCallBack() {
        }

        @Override
        public void onPreCall() {

        }

        @Override
        public void onCallFailure(VolleyError error) {

           android.util.Log.d("CheckMciAppsService postToServerTest", "AddInstallCountCallBack onCallFailure");

        }

        @Override
        public void onCallSuccess(GenericScalarResult<Boolean> serverResponse) {

            onAddInstallCountSuccess(serverResponse);
        }


        public void onAddInstallCountSuccess(GenericScalarResult<Boolean> serverResponse) {
            android.util.Log.d("CheckMciAppsService postToServerTest", "AddInstallCountCallBack onCallSuccess");

        }
    }

    /**
     * Mirrors AddInstallCountCallBack for appsDownLoadCount replies, which are only logged.
     */
    class AddDownloadCountCallBack extends AsyncCallback<Void, GenericScalarResult<Boolean>> {

        public AddDownloadCountCallBack() {
        }

        @Override
        public void onPreCall() {

        }

        @Override
        public void onCallFailure(VolleyError error) {

            android.util.Log.d("CheckMciAppsService postToServerTest",
                    "AddDownloadCountCallBack onCallFailure");

        }

        @Override
        public void onCallSuccess(GenericScalarResult<Boolean> serverResponse) {

            onAddDownloadCountSuccess(serverResponse);
        }


        public void onAddDownloadCountSuccess(GenericScalarResult<Boolean> serverResponse) {
            android.util.Log.d("CheckMciAppsService postToServerTest",
                    "AddDownloadCountCallBack onCallSuccess");

        }
    }
}
