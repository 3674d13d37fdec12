/*
 * Checks for an active network through Android's ConnectivityManager and tells the user when none
 * is found. Each method reads getActiveNetworkInfo() and treats null as offline. One variant shows
 * a MessageDialog on AvvalMarket.currentActivity with shortcuts to system settings. One returns
 * silently and needs no activity. One shows a short Toast on the context the caller passes in.
 */
package com.hrm.android.market.Network;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.Toast;

import com.hrm.android.market.Application.AvvalMarket;
import com.hrm.android.market.R;

import app.dialog.MessageDialog;

public class CheckConnection {

    /**
     * Gets the service from AvvalMarket.appContext, but the offline dialog and its buttons use
     * AvvalMarket.currentActivity, so that must be set whenever this can run without a network.
     */
    public static boolean CheckNetworkConnection() {
        ConnectivityManager cm = (ConnectivityManager)
                AvvalMarket.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork == null) {
            MessageDialog messageDialog = new MessageDialog(AvvalMarket.currentActivity);
            messageDialog.setCancelable(true);
            messageDialog.setTitle(AvvalMarket.currentActivity.getResources().getString(R.string.network_connection_error));
            messageDialog.setMessage(AvvalMarket.currentActivity.getResources().getString(R.string.check_your_internet_connection));
            messageDialog.setImage(AvvalMarket.currentActivity.getResources().getDrawable(R.drawable.net));
            // Closes the dialog through the static MessageDialog.dialog, then opens Wi-Fi settings
            // with request code 10, which the current activity receives in onActivityResult.
            messageDialog.setNegativeButton(AvvalMarket.currentActivity.getResources().getString(R.string.application_settings), new Runnable() {
                @Override
                public void run() {
                    MessageDialog.dialog.dismiss();
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    AvvalMarket.currentActivity.startActivityForResult(intent, 10);
                }
            });
            // The confirm button goes to mobile data usage settings with request code 11 instead
            // of just closing.
            messageDialog.setPositiveButton(AvvalMarket.currentActivity.getResources().getString(R.string.ok), new Runnable() {
                @Override
                public void run() {
                    MessageDialog.dialog.dismiss();
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    // This names the component explicitly, so it only resolves where that settings
                    // activity exists. Otherwise the tap only dismisses the dialog.
                    intent.setComponent(new ComponentName("com.android.settings",
                            "com.android.settings.Settings$DataUsageSummaryActivity"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    try {
                        AvvalMarket.currentActivity.startActivityForResult(intent, 11);
                    } catch (ActivityNotFoundException e) {
                        // This settings activity is not present on this device.
                    }
                }
            });
            messageDialog.show();
        }
        // Queries the network again instead of reusing activeNetwork, so a connection that changes
        // while the dialog is being built decides the returned value.
        return cm.getActiveNetworkInfo() != null;
    }

    // Check app network connection status
    public static boolean checkInternetConnection() {
        // Uses AvvalMarket.getAppContext() and shows no UI, so callers without an activity can use
        // it.
        ConnectivityManager connectivityManager = (ConnectivityManager)
                AvvalMarket.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // Getting network info
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // if no network is available networkInfo will be null
        if (networkInfo != null) {
            return true;
        }

        return false;
    }

    // Check app network connection status
    public static boolean checkInternetConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Getting network info
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        // if no network is available networkInfo will be null
        if (activeNetwork == null) {
            // Shows a short error toast on the caller's context.
            Toast.makeText(context, "خطا در اتصال به اینترنت", Toast.LENGTH_SHORT).show();
        }

        // As in CheckNetworkConnection, the result comes from a second query, not from the earlier
        // check.
        return cm.getActiveNetworkInfo() != null;
    }
}
