/*
 * Stores two UninstallAndInstallAppsDto values as Gson JSON strings under separate keys of one
 * private SharedPreferences file: one for uninstalled apps and one for installed apps. The public
 * getters and setters only pick the key and delegate to loadDto or saveDto, so both lists follow
 * the same serialization and fallback rules.
 */
package com.hrm.android.market.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.hrm.android.market.app.UninstallAndInstallAppsDto;

public class ConfigUtils {

    public static final String PREFERENCE_NAME = "com.hrm.android.market.core.apps";
    public static final String UNINSTALLED_PREFERENCE_KEY = "uninstalled-list";
    public static final String INSTALLED_PREFERENCE_KEY = "installed-list";

    /**
     * Every read and write goes through this file name in private mode, so the two keys sit side
     * by side in the same preferences file.
     */
    public static SharedPreferences getPreference(Context context) {
       return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns no null for an absent or unparsable entry. A stored string that is absent or empty
     * yields a new default DTO, and malformed JSON is logged and replaced the same way, so callers
     * can always modify the result and save it back.
     */
    private static UninstallAndInstallAppsDto loadDto(Context context, String preferenceKey){
        String json = getPreference(context).getString(preferenceKey, "");
        UninstallAndInstallAppsDto dto;
        if(json.equals("")){
            dto = new UninstallAndInstallAppsDto();
        }else {
            Gson gson = new Gson();
            try {
                dto = gson.fromJson(json, UninstallAndInstallAppsDto.class);
            }catch (JsonSyntaxException e){
                e.printStackTrace();
                dto = new UninstallAndInstallAppsDto();
            }
        }
        return dto;
    }

    /**
     * Serializes with Gson and writes synchronously with commit, so the value is on disk when this
     * returns. A JsonParseException or OutOfMemoryError is logged and leaves the previously stored
     * value as it was.
     */
    private static void saveDto(Context context, String preferenceKey, UninstallAndInstallAppsDto dto){
        String json;
        try {
            Gson gson = new Gson();
            json = gson.toJson(dto);
            SharedPreferences pr = getPreference(context);
            if(pr != null) {
                pr.edit().putString(preferenceKey, json).commit();
            }
        }catch (JsonParseException | OutOfMemoryError e){
            e.printStackTrace();
        }
    }

    public static UninstallAndInstallAppsDto getUninstalledApps(Context context){
        return loadDto(context, UNINSTALLED_PREFERENCE_KEY);
    }

    public static UninstallAndInstallAppsDto getInstalledApps(Context context){
        return loadDto(context, INSTALLED_PREFERENCE_KEY);
    }

    public static void setUninstalledApps(Context context, UninstallAndInstallAppsDto dto){
        saveDto(context, UNINSTALLED_PREFERENCE_KEY, dto);
    }

    public static void setInstalledApps(Context context, UninstallAndInstallAppsDto dto){
        saveDto(context, INSTALLED_PREFERENCE_KEY, dto);
    }
}
