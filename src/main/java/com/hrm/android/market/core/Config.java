/*
 * Holds app-wide constants: language codes, network mode switches, the server host and URLs built
 * from it, screen density values and image disk cache settings. The host and storage URL come from
 * Utility when the class is first loaded. Every URL below is built from HOST at that moment, in
 * declaration order.
 */
package com.hrm.android.market.core;

import android.graphics.Bitmap;

import com.hrm.android.market.core.utility.Utility;

public class Config {
    public static final String PERSIAN = "fa-IR";
    public static final String ENGLISH = "en-US";
    public static final String DEFAULT = "default";
    public static final String DEFAULT_LANGUAGE = PERSIAN;

    /**
     * Mutable English-mode flag; it starts false, consistent with DEFAULT_LANGUAGE being Persian.
     */
    public static boolean isEn = false;
    public enum AsyncCallType{
        HTTP_CLIENT,
        VOLLEY
    }

    public static final int MAX_PAGE_SIZE = 30;

    public static final boolean DEBUG = false;


    //for run on mock data
    public enum RestServerTypeInTest{
        MOCK,
        REAL
    }

    public static final Config.RestServerTypeInTest REST_SERVER_TYPE_IN_TEST = Config.RestServerTypeInTest.REAL;

    public static final Config.AsyncCallType ASYNC_CALL_TYPE = Config.AsyncCallType.VOLLEY;

    /**
     * Static fields initialize top to bottom, so newUrl must come before HOST, and HOST before
     * every string that appends to it.
     */
    public static String newUrl = Utility.getHost();
    public static String HOST = newUrl;
    public static String REST_BASE_URL =  HOST + "/api";
    public static String storageUrl = String.valueOf(Utility.getStorageUrl());

    public static String SITE_URL =  HOST;
    public static final String CRASH_REPORT_BASE_URL = "http://www.app-market.example/api/logs/crashes";

    public static final String USER_AGENT_STRING = "market-app";
    public static final String SAMAN_BANK_RedirectUrl = HOST + "/api/billing/payment/callback/saman";

    /**
     * WEB_BASE_URL ends in a slash, so the paths below are joined without one. For example,
     * SIGNUP_BASE_URL is HOST + "/" + "auth/login".
     */
    public static String WEB_BASE_URL = HOST + "/" ;
    public static String SIGNUP_BASE_URL =   WEB_BASE_URL + "auth/login";
    public static String FORGET_PASSWORD_BASE_URL =   WEB_BASE_URL +  "auth/forgot_password";
    public static String IncreaseCredit =   WEB_BASE_URL +  "billing/charge";
    public static String PurchaseApp =   WEB_BASE_URL +  "billing/purchase";
    public static String CHANGE_PASSWORD =   WEB_BASE_URL +  "api/auth/change_password";
    public static String PAYMENT_INCREASE_CHARGE = WEB_BASE_URL + "#/payment/amount";

    public static final String HAMRAHAVAL = "hamrahaval";
    public static final String APK_VERSION = HAMRAHAVAL;

    /**
     * Replaces only HOST. REST_BASE_URL, SITE_URL, WEB_BASE_URL and the other derived strings were
     * built at class load and keep the old host.
     */
    public static void setHOST(String HOST) {
        Config.HOST = HOST;
    }

    /**
     * Screen density buckets in dpi, from 120 (low) to 480 (extra-extra-high), matching Android's
     * DisplayMetrics density constants.
     */
    public static final int LOW_DENSITY = 120;
    public static final int MEDIUM_DENSITY = 160;
    public static final int HIGH_DENSITY = 240;
    public static final int EXTRA_HIGH_DENSITY = 320;
    public static final int X_EXTRA_DENSITY = 480;


    /**
     * amount of disk cache size used for images, 50MB
     */
    public static int DISK_IMAGECACHE_SIZE = 1024 * 1024 * 50;
    /**
     * compression format that is used for cached images
     */
    public static Bitmap.CompressFormat DISK_IMAGECACHE_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
    /**
     * quality of our compressed Bitmap that does not make any
     * sense if we use PNG
     */
    public static int DISK_IMAGECACHE_QUALITY = 100;
}
