/*
 * Small working replacement for com.stfalcon.smsverifycatcher.SmsVerifyCatcher (the stfalcon SMS
 * verify catcher), which is not served here; written from CodeVerificationFragment's calls.
 * Between onStart() and onStop() it listens for the SMS_RECEIVED broadcast and hands each
 * message's text (its parts joined) to the listener on the main thread. The caller asks for the
 * RECEIVE_SMS permission; without it no broadcast arrives.
 */
package com.stfalcon.smsverifycatcher;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;

public class SmsVerifyCatcher {

    public static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";

    private final Activity activity;
    private final OnSmsCatchListener<String> listener;
    private BroadcastReceiver receiver;

    public SmsVerifyCatcher(Activity activity, OnSmsCatchListener<String> listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void onStart() {
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String message = readMessage(intent);
                if (message != null) {
                    listener.onSmsCatch(message);
                }
            }
        };
        IntentFilter filter = new IntentFilter(SMS_RECEIVED_ACTION);
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY - 1);
        // The SMS broadcast is sent by the telephony process, so the receiver is exported.
        if (Build.VERSION.SDK_INT >= 33) {
            activity.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            activity.registerReceiver(receiver, filter);
        }
    }

    public void onStop() {
        if (receiver == null) {
            return;
        }
        try {
            activity.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        receiver = null;
    }

    // The bodies of the PDUs of one message, in order; null when the intent carries none.
    private static String readMessage(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return null;
        }
        Object[] pdus = (Object[]) extras.get("pdus");
        if (pdus == null || pdus.length == 0) {
            return null;
        }
        String format = extras.getString("format");
        StringBuilder text = new StringBuilder();
        for (Object pdu : pdus) {
            SmsMessage sms;
            if (Build.VERSION.SDK_INT >= 23) {
                sms = SmsMessage.createFromPdu((byte[]) pdu, format);
            } else {
                sms = SmsMessage.createFromPdu((byte[]) pdu);
            }
            if (sms != null && sms.getMessageBody() != null) {
                text.append(sms.getMessageBody());
            }
        }
        return text.toString();
    }
}
