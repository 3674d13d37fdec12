/*
 * Handles a received broadcast by starting InAppBillingService and scheduling a repeating wakeup
 * alarm that sends UPDATE_APPS_LIST_SCHEDULE to NetworkChangedReciever. The alarm period is kept
 * in default SharedPreferences under "UpdateNotificationInterval". A stored non-zero value is
 * reused directly; otherwise the period is fetched from the server with the
 * "GetUpdateNotificationTimeInterval" command, randomized, stored and then used. Both branches
 * build an equal PendingIntent, so each run replaces the alarm set by the previous one.
 */
package com.hrm.android.market.billing;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.VolleyError;
import com.hrm.android.core.network.AsyncCallback;
import com.hrm.android.core.network.AsyncRestCaller;
import com.hrm.android.core.network.CallCommand;
import com.hrm.android.market.app.UpdateIntervalDto;
import com.hrm.android.market.core.NetworkChangedReciever;

import java.util.Random;

public class BootReceiver extends BroadcastReceiver {
    private AlarmManager alarmManager;
    private PendingIntent alarmIntent;

    @Override
    public void onReceive(final Context context, Intent intent) {
        try {
            //Start after reboot
            Intent serviceIntent = new Intent(context, InAppBillingService.class);
            serviceIntent.setAction(InAppBillingService.class.getName());
            context.startService(serviceIntent);

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            int updateNotificationInterval = sharedPreferences.getInt("UpdateNotificationInterval", 0);
            if (updateNotificationInterval != 0) {
                // prepare intent to be call after interval
                Intent myIntent = new Intent(context, NetworkChangedReciever.class);
                myIntent.setAction("com.hrm.android.market.core.action.UPDATE_APPS_LIST_SCHEDULE");
                // Request code 0, this action and this target make the PendingIntent equal to the
                // one built in the callback below, which lets cancel find an alarm set by either
                // branch.
                alarmIntent = PendingIntent.getBroadcast(context, 0, myIntent, 0);

                // recreate alarm
                alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(alarmIntent);
                // With ELAPSED_REALTIME_WAKEUP the trigger time counts from boot, so passing the
                // interval as both trigger and period fires first once uptime reaches it, then
                // about once per interval.
                alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, updateNotificationInterval, updateNotificationInterval, alarmIntent);
            } else {
                // A stored 0 means no interval is known yet. The callback runs later, after
                // onReceive has returned, and uses the captured context.
                CallCommand command = new CallCommand("GetUpdateNotificationTimeInterval", null);

                AsyncRestCaller.getInstance().invoke(command, new AsyncCallback() {
                    @Override
                    public void onPreCall() {

                    }

                    @Override
                    public void onCallFailure(VolleyError error) {
                        error.printStackTrace();
                    }

                    @Override
                    public void onCallSuccess(Object result) {
                        if (result instanceof UpdateIntervalDto) {
                            UpdateIntervalDto updateIntervalDto = (UpdateIntervalDto) result;
                            // getDelay() is multiplied by 3,600,000, then a value is picked
                            // uniformly from interval ± 43,200,000, inclusive. For example, delay
                            // 24 gives interval 86,400,000 and a result between 43,200,000 and
                            // 129,600,000.
                            int interval = (60 * 60 * updateIntervalDto.getDelay()) * 1000;
                            int delay = interval - 43200000;
                            int during = interval + 43200000;
                            Random random = new Random();
                            int randomInterval = delay + random.nextInt((during - delay) + 1);

                            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                            // Stored so later broadcasts take the first branch and keep this same
                            // randomized period instead of asking the server again.
                            sharedPreferences.edit().putInt("UpdateNotificationInterval", randomInterval).apply();

                            // prepare intent to be call after interval
                            Intent myIntent = new Intent(context, NetworkChangedReciever.class);
                            myIntent.setAction("com.hrm.android.market.core.action.UPDATE_APPS_LIST_SCHEDULE");
                            alarmIntent = PendingIntent.getBroadcast(context, 0, myIntent, 0);

                            // recreate alarm
                            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                            alarmManager.cancel(alarmIntent);
                            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, randomInterval, randomInterval, alarmIntent);

                        } else {
                            // Any other result type leaves no alarm scheduled and nothing stored,
                            // so the next broadcast asks the server again.
                            Log.d("BuildProp", "Wrong result object");
                        }
                    }
                });
            }
        } catch (
                Exception ex)

        {

            // Covers only the synchronous work: exceptions from starting the service or scheduling
            // are printed and not rethrown. Exceptions inside the later callback fall outside this
            // try.
            ex.printStackTrace();
        }
    }
}
