/*
 * Process-wide singleton holding one mutable string: getInstance creates it lazily under the class
 * lock, and the getter and setter are plain field access without locking.
 */
package com.hrm.android.core;

/**
 * Keeps the "mobile-agent" header value that every REST request carries. The value itself is
 * made by GeneralUtil.makeMobileAgentHeader(Context) (through Utility); the application sets it
 * at start-up and NetworkChangedReciever renews it whenever the network changes and is up.
 */
public class DeviceManager {

    private static DeviceManager instance;

    /**
     * Both transports read this in buildHeaders for every request, so a new value applies from the
     * next request sent.
     */
    private String mobileAgentHeaderValue;

    private DeviceManager() {
    }

    public static synchronized DeviceManager getInstance() {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    /**
     * Null until the application has set it.
     */
    public String getMobileAgentHeaderValue() {
        return mobileAgentHeaderValue;
    }

    public void setMobileAgentHeaderValue(String mobileAgentHeaderValue) {
        this.mobileAgentHeaderValue = mobileAgentHeaderValue;
    }
}
