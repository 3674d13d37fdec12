/*
 * Plain stand-in for com.crashlytics.android.answers.LoginEvent (com.crashlytics.sdk.android:answers),
 * which is not served here. It sends nothing anywhere; the values stay in memory.
 */
package com.crashlytics.android.answers;

import java.util.HashMap;
import java.util.Map;

public class LoginEvent {

    private boolean success;
    private final Map<String, String> customAttributes = new HashMap<String, String>();

    public LoginEvent putSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public LoginEvent putCustomAttribute(String key, String value) {
        customAttributes.put(key, value);
        return this;
    }
}
