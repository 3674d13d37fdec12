/*
 * Three choices; NOT_SELECTED is the state before the user has picked one.
 */
package com.hrm.android.market.settings.helpers;

/**
 * The "download over" setting: not chosen yet, Wi-Fi only, or Wi-Fi and mobile data.
 */
public enum DownloadNetworkTypes {
    NOT_SELECTED,
    WIFI,
    WIFI_AND_DATA
}
