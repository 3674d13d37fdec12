/*
 * Connectivity broadcasts arrive at onReceive, which asks ConnectivityManager for the active
 * network and passes the result to every listener only when it differs from lastConnected. The
 * listener list, the run-time receiver and lastConnected are static, so the manifest instance and
 * the run-time instance share them. Each registerObserver needs a matching unRegisterObserver,
 * because the run-time receiver stays registered on the application context until the list is
 * empty.
 */
package com.hrm.android.market.Network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the registered screens when the connection comes or goes. It receives
 * ConnectivityManager.CONNECTIVITY_ACTION, declared in the manifest and, because apps targeting
 * API 24 and up no longer get that broadcast from the manifest, also registered at run time on the
 * application context while at least one listener is registered.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    public interface NetworkListener {
        void onNetworkStateChange(boolean connected);
    }

    /**
     * A copy-on-write list lets a listener unregister itself from inside onNetworkStateChange
     * without disturbing the loop in onReceive.
     */
    private static final List<NetworkListener> listeners = new CopyOnWriteArrayList<>();
    private static NetworkChangeReceiver runtimeReceiver;
    /**
     * The last state told to the listeners, or null before the first broadcast. Listeners hear
     * only changes, so the manifest and the run-time receiver don't report one change twice.
     */
    private static Boolean lastConnected;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        boolean connected = isConnected(context);
        // If lastConnected is already true, a broadcast saying connected returns here. The first
        // broadcast after lastConnected is reset to null always passes.
        if (lastConnected != null && lastConnected == connected) {
            return;
        }
        lastConnected = connected;
        for (NetworkListener listener : listeners) {
            listener.onNetworkStateChange(connected);
        }
    }

    /**
     * Registering the same listener twice keeps one entry. The first listener starts the run-time
     * receiver; the sticky connectivity broadcast then reports the current state at once.
     */
    public static void registerObserver(Context context, NetworkListener listener) {
        if (context == null || listener == null) {
            return;
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        if (runtimeReceiver == null) {
            runtimeReceiver = new NetworkChangeReceiver();
            // Clearing the last state lets the sticky broadcast that arrives on registration reach
            // the listeners. This holds even when that broadcast repeats the state reported before
            // the receiver last stopped.
            lastConnected = null;
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            // The broadcast comes from the system, which still reaches a not-exported receiver.
            if (Build.VERSION.SDK_INT >= 33) {
                context.getApplicationContext().registerReceiver(runtimeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(runtimeReceiver, filter);
            }
        }
    }

    /**
     * The run-time receiver is removed with the last listener.
     */
    public static void unRegisterObserver(Context context, NetworkListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty() && runtimeReceiver != null && context != null) {
            try {
                context.getApplicationContext().unregisterReceiver(runtimeReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            runtimeReceiver = null;
        }
    }

    private static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline.
        if (cm == null) {
            return false;
        }
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
