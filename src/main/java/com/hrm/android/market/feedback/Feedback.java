/*
 * Holds one support message with the sender's contact details and device details. It has setters
 * only, and each one stores its value as given, with no checks, so any field may stay null.
 */
package com.hrm.android.market.feedback;

/**
 * A message to the market's support, sent as JSON.
 */
public class Feedback {

    private String email;
    private String tel;
    private String feedbackText;
    private String phoneModel;
    private String releaseVersion;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setFeedbackText(String feedbackText) {
        this.feedbackText = feedbackText;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public void setReleaseVersion(String releaseVersion) {
        this.releaseVersion = releaseVersion;
    }
}
