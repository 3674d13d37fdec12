/*
 * Collects device and app details and joins them into the mobile-agent string: model, OS version,
 * connection type, device id, screen size, display language and the market app's version code,
 * separated by semicolons. It also looks up generated resource ids by reflection.
 */
package com.hrm.android.core.utility;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class GeneralUtil {
    public static final String MARKET_PACKAGEID = "com.hrm.android.market";

    /**
     * Looks up the value of R.<code>.<name> in the given package via reflection.
     */
    public static int getResourseIdByName(String packagename, String code, String name) {

        // Each nested class of R is named like "pkg.R$string"; the text after "$" is compared with
        // code, e.g. code "drawable" and name "icon" read the static int R.drawable.icon. The
        // result is 0 if no class matches or any caught reflection exception occurs.
        int ret = 0;
        try {
            for (int i = 0; i < Class.forName(packagename + ".R").getClasses().length; i++) {

                if (Class.forName(packagename + ".R").getClasses()[i].getName().split("\\$")[1].equals(code)) {

                    if (Class.forName(packagename + ".R").getClasses()[i] != null) {
                        ret = Class.forName(packagename + ".R").getClasses()[i]
                                .getField(name)
                                .getInt(Class.forName(packagename + ".R").getClasses()[i]);
                    }


                    // Stops at the first nested class whose name matches, even if its field lookup
                    // threw and left 0.
                    break;

                }

            }

        } catch (ClassNotFoundException e) {

            e.printStackTrace();

        } catch (IllegalArgumentException e) {

            e.printStackTrace();

        } catch (SecurityException e) {

            e.printStackTrace();

        } catch (IllegalAccessException e) {

            e.printStackTrace();

        } catch (NoSuchFieldException e) {

            e.printStackTrace();

        }

        return ret;
    }

    public static String getImei(Context cxt) {
        String ret = null;
        TelephonyManager con_man = null;
        con_man = (TelephonyManager) cxt.getSystemService(Context.TELEPHONY_SERVICE);
        ret = con_man.getDeviceId();
        return ret;
    }

    public static String getDeviceResolution(Context cxt) {
        Display display = ((WindowManager) cxt.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point p = new Point();
        // Raw pixel width and height of the default display, joined with "*", e.g. "1080*1920".
        p.x = display.getWidth();
        p.y = display.getHeight();
        return p.x + "*" + p.y;
    }

    public static int getMarketVersionCode(Context context) {
        // Stays -1 when the market package is not installed, since NameNotFoundException is only
        // printed.
        int version = -1;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(MARKET_PACKAGEID, 0);
            version = info.versionCode;
            Log.d("mobileAgentHeader:", "version = " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public static String makeMobileAgentHeader(Context context) {
        String language;
        try {
            // URL-encoding keeps spaces and non-ASCII letters of the language name out of the
            // header, e.g. "English" stays "English"; on encoding failure "unknown" is used.
            language = URLEncoder.encode(Locale.getDefault().getDisplayLanguage(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            language = "unknown";
        }
        // Seven fields in fixed order joined by ";", so a change in order or count changes the
        // string's layout.
        String value = Build.MODEL + ";" + System.getProperty("os.version") + ";" + ConnectivityUtil.getConnectionType(context) + ";" + getImei(context) + ";" + getDeviceResolution(context) + ";" + language + ";" + getMarketVersionCode(context);
        Log.d("moblie-agent-value:", value);
        return value;
    }

}
