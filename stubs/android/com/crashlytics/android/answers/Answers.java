/*
 * Plain stand-in for com.crashlytics.android.answers.Answers (com.crashlytics.sdk.android:answers),
 * which is not served here. It sends nothing anywhere: logged events are dropped.
 */
package com.crashlytics.android.answers;

public class Answers {

    private static Answers instance;

    /**
     * Unlike Fabric's Answers, which takes the kit Fabric.with registered, this stub always makes
     * its own instance.
     */
    public static synchronized Answers getInstance() {
        if (instance == null) {
            instance = new Answers();
        }
        return instance;
    }

    public void logLogin(LoginEvent event) {
    }

    public void logCustom(CustomEvent event) {
    }
}
