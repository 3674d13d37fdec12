/*
 * Handles a broadcast by showing a short "Test passed" toast, ignoring everything carried in the
 * intent.
 */
package com.hrm.android.market.app.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class UpdateCheckReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Toast.makeText(context, "Test passed", Toast.LENGTH_SHORT).show();

    }
}
