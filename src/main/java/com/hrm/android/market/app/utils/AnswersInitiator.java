/*
 * Sends login and custom analytics events through Crashlytics Answers. Each static helper builds
 * one event and logs it on the shared Answers instance.
 */
package com.hrm.android.market.app.utils;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.LoginEvent;

public class AnswersInitiator {


    public static void logLoginEvent(boolean successFlag, String phoneNumber) {
        Answers.getInstance().logLogin(new LoginEvent()
                .putSuccess(successFlag)
                .putCustomAttribute("PhoneNumber", phoneNumber));
    }

    public static void logCustomEvent(String eventName, String spaceId, String spaceName) {
        // The caller's spaceId becomes the attribute key and spaceName its value, so each distinct
        // id adds a separate attribute.
        Answers.getInstance().logCustom(new CustomEvent(eventName)
                .putCustomAttribute(spaceId, spaceName));

    }

}
