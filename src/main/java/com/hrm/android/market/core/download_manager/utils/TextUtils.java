/*
 * Wraps the platform check, so null and "" both count as empty.
 */
package com.hrm.android.market.core.download_manager.utils;

/**
 * Same as android.text.TextUtils.isEmpty, which it calls.
 */
public class TextUtils {

    public static boolean isEmpty(String text) {
        return android.text.TextUtils.isEmpty(text);
    }
}
