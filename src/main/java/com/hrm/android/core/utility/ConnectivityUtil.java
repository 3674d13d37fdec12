/*
 * Tells whether the device has a connected active network and describes that network as a
 * "type:subtype" string, using the system ConnectivityManager.
 */
package com.hrm.android.core.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityUtil {

    public static String getConnectionType(Context cxt) {
        // "-100" is kept for a null context, no connection or missing network info; otherwise type
        // 1 with subtype 0 gives "1:0".
        String ret = "-100";
        if (cxt != null) {
            if (isConnected(cxt)) {
                NetworkInfo info = getActiveNetworkInfo2(cxt);
                if (info != null) {
                    ret = info.getType() + ":" + info.getSubtype();
                }
            }
        } else
            ret = "-100";
        return ret;
    }

    private static NetworkInfo getActiveNetworkInfo2(Context context) {
        NetworkInfo ret = null;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        ret = cm.getActiveNetworkInfo();
        return ret;
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo2(context);
        // False when there is no active network, as well as when it exists but is not connected.
        return (info != null && info.isConnected());
    }
}
