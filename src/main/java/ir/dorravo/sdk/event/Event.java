/*
 * Core payload that Gson turns into one JSON event: a type string, a timestamp string, the
 * UserInfo, AppInfo and SessionInfo snapshots, and two optional maps of custom string attributes
 * and numeric metrics. Subclasses fix eventType and add fields of their own, which Gson writes
 * alongside these inherited ones. The accessors only read and replace references, and BaseEvent
 * builds its merges on the custom attribute and metric getter and setter pairs.
 */
package ir.dorravo.sdk.event;

import com.google.gson.annotations.SerializedName;
import ir.dorravo.sdk.device.UserInfo;
import ir.dorravo.sdk.session.SessionInfo;

import java.util.Map;

public class Event {
    @SerializedName("eventType")
    public String eventType;

    /**
     * Stored as a String exactly as given; nothing here parses or validates its format.
     */
    @SerializedName("timestamp")
    public String timestamp;

    @SerializedName("userInfo")
    public UserInfo userInfo;

    @SerializedName("appInfo")
    public AppInfo appInfo;

    @SerializedName("sessionInfo")
    public SessionInfo sessionInfo;

    @SerializedName("customAttributes")
    public Map<String, String> customAttributes;

    @SerializedName("customMetrics")
    public Map<String, Double> customMetrics;

    public Event(String eventType, String timestamp, UserInfo userInfo, AppInfo appInfo, SessionInfo sessionInfo
            , Map<String, String> customAttributes, Map<String, Double> customMetrics) {

        this.eventType = eventType;
        this.timestamp = timestamp;
        this.userInfo = userInfo;
        this.appInfo = appInfo;
        this.sessionInfo = sessionInfo;
        this.customAttributes = customAttributes;
        this.customMetrics = customMetrics;
    }


    public Map<String, String> getCustomAttributes() {
        return customAttributes;
    }

    /**
     * Lets a caller attach a different session after construction, replacing the reference passed
     * to the constructor.
     */
    public void setSessionInfo(SessionInfo sessionInfo) {
        this.sessionInfo = sessionInfo;
    }

    public void setCustomAttributes(Map<String, String> customAttributes) {
        this.customAttributes = customAttributes;
    }

    public Map<String, Double> getCustomMetrics() {
        return customMetrics;
    }

    public void setCustomMetrics(Map<String, Double> customMetrics) {
        this.customMetrics = customMetrics;
    }

    public String getEventType() {
        return eventType;
    }

    public SessionInfo getSessionInfo() {
        return sessionInfo;
    }
}
