/*
 * Holds the key constants and static getters over the default SharedPreferences. The getters turn
 * stored strings into enums and supply defaults. SettingsActivity and the RTL controls use these
 * keys to find entries. Each getter reads the store again on every call and keeps nothing between
 * calls.
 */
package com.hrm.android.market.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.hrm.android.market.R;
import com.hrm.android.market.settings.helpers.DownloadNetworkTypes;

public class SettingsManager {
	public static final String KEY_CLEAR_HISTORY = "key_clear_history";
	public static final String SETTING_KEY_URL = "key-url";
	public static final String SETTING_KEY_TUTORIAL = "key_tutorial";
	public static final String KEY_UPDATE_NOTIFICATION = "key_update_notification";
	public static final String KEY_UPDATE_APPS = "key_update_apps";
	public static final String KEY_LANGUAGE = "key_language";
	public static final String KEY_APK = "key_apk";
	private final static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
	/**
	 * Compares ignoring case; a missing or unknown value falls back to persian, the same result as
	 * an explicit "fa-IR".
	 */
	public static final LanguageType getLanguageType(Context context) {
		String cacheProperty = getPreferences(context).getString(KEY_LANGUAGE, "");
		if ("fa-IR".equalsIgnoreCase(cacheProperty)) {
			return LanguageType.persian;
		} else if ("en-US".equalsIgnoreCase(cacheProperty)) {
			return LanguageType.english;
		} else {
			return LanguageType.persian;
		}
	}

	public static enum LanguageType {
		persian, english
	}
	/**
	 * "wifi_data" and "wifi" (any case) map to their constants; anything else, including an unset
	 * key, gives non.
	 */
	public static final UpdateNetworkTypes getUpdateAppsNetwork(Context context) {
		String cacheProperty = getPreferences(context).getString(KEY_UPDATE_APPS, "");
		if ("wifi_data".equalsIgnoreCase(cacheProperty)) {
			return UpdateNetworkTypes.wifi_data;
		} else if ("wifi".equalsIgnoreCase(cacheProperty)) {
			return UpdateNetworkTypes.wifi;
		} else {
			return UpdateNetworkTypes.non;
		}
	}
	
	public static enum UpdateNetworkTypes {
		wifi, wifi_data, non
	}
	
	public static final boolean clearCache(Context context) {
		return getPreferences(context).getBoolean(KEY_CLEAR_HISTORY, false);
	}
	
	/**
	 * Falls back to a fixed default host when nothing is stored under SETTING_KEY_URL.
	 */
	public static final String insertHost(Context context) {
		return getPreferences(context).getString(SETTING_KEY_URL, "http://www.storefront.example");
	}
	
	public static final boolean getTutorial(Context context) {
		return getPreferences(context).getBoolean(SETTING_KEY_TUTORIAL, false);
	}
	
	/**
	 * Gives false for a null context, but true for a valid context whose flag has never been
	 * saved.
	 */
	public static final boolean isUpdateNotificationEnable(Context context){
        if(context != null) {
            SharedPreferences pref = getPreferences(context);
            if (pref != null)
                return pref.getBoolean(SettingsManager.KEY_UPDATE_NOTIFICATION, true);
        }

		return false;
	}
	
	/**
	 * Unlike the other getters, this one takes its key from a string resource; unknown or unset
	 * values give NOT_SELECTED.
	 */
	public static final DownloadNetworkTypes getDownLoadApps(Context context){
		final String cacheProperty = getPreferences(context).getString(context.getResources().getString(R.string.settings_key_download_network), "");
		if("wifi_data".equalsIgnoreCase(cacheProperty)){
			return DownloadNetworkTypes.WIFI_AND_DATA; 
			
		}else if("wifi".equalsIgnoreCase(cacheProperty)){
			return DownloadNetworkTypes.WIFI;
		}else{
			return DownloadNetworkTypes.NOT_SELECTED;
		}
	}
	
	public static final boolean isBackUpEnable(Context context){	
		return false;
	}
}
