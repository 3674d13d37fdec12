/*
 * Event for an app-defined action: it tags the base Event with type "custom" and adds a
 * customName, passing attributes and metrics straight through to BaseEvent.
 */
package ir.dorravo.sdk.event;

import com.google.gson.annotations.SerializedName;
import ir.dorravo.sdk.device.UserInfo;
import ir.dorravo.sdk.session.SessionInfo;

import java.util.Map;

public class CustomEvent2 extends BaseEvent {
    @SerializedName("mEventType")
    public final static String EVENT_TYPE = "custom";

    @SerializedName("customName")
    public String customName;


    public CustomEvent2(String timeStamp, UserInfo userInfo, AppInfo appInfo, SessionInfo sessionInfo,
                        Map<String, String> customAttributes, Map<String, Double> customMetrics,
                        String customName) {
        // The type comes from EVENT_TYPE, not a parameter, so every CustomEvent2 reports "custom"
        // in eventType.
        super(CustomEvent2.EVENT_TYPE, timeStamp, userInfo ,appInfo, sessionInfo, customAttributes, customMetrics);
        this.customName = customName;
    }

}
