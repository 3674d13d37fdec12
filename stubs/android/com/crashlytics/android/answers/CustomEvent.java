/*
 * Plain stand-in for com.crashlytics.android.answers.CustomEvent (com.crashlytics.sdk.android:answers),
 * which is not served here. It sends nothing anywhere; the name and attributes stay in memory.
 */
package com.crashlytics.android.answers;

import java.util.HashMap;
import java.util.Map;

public class CustomEvent {

    private final String eventName;
    private final Map<String, String> customAttributes = new HashMap<String, String>();

    public CustomEvent(String eventName) {
        this.eventName = eventName;
    }

    public CustomEvent putCustomAttribute(String key, String value) {
        customAttributes.put(key, value);
        return this;
    }
}
