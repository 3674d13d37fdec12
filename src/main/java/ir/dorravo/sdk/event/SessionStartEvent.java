/*
 * Marks the start of a session: a BaseEvent typed "session_start" with no custom attributes or
 * metrics, since it uses the constructor that passes null for both maps.
 */
package ir.dorravo.sdk.event;

import com.google.gson.annotations.SerializedName;
import ir.dorravo.sdk.device.UserInfo;
import ir.dorravo.sdk.session.SessionInfo;

public class SessionStartEvent extends BaseEvent {

    @SerializedName("mEventType")
    public final static String EVENT_TYPE = "session_start";

    public SessionStartEvent(String timestamp, UserInfo userInfo, AppInfo appInfo, SessionInfo sessionInfo) {
        super(SessionStartEvent.EVENT_TYPE, timestamp, userInfo, appInfo, sessionInfo);
    }

}
