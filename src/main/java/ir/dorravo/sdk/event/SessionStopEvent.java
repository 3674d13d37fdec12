/*
 * Marks the end of a session with type "session_stop", adding the screen flow list, a length and
 * an interval; the custom maps start null, as in the start event.
 */
package ir.dorravo.sdk.event;

import com.google.gson.annotations.SerializedName;
import ir.dorravo.sdk.device.UserInfo;
import ir.dorravo.sdk.session.SessionInfo;

import java.util.List;

public class SessionStopEvent extends BaseEvent {

    @SerializedName("mEventType")
    public final static String EVENT_TYPE = "session_stop";

    @SerializedName("screenFlows")
    public List<String> screenFlows;
    @SerializedName("length")
    public Long length;
    @SerializedName("interval")
    public Long interval;

    public SessionStopEvent(String timestamp, UserInfo userInfo, AppInfo appInfo, SessionInfo sessionInfo,
                            List<String> screenFlows, Long length, Long interval) {
        super(SessionStopEvent.EVENT_TYPE, timestamp, userInfo, appInfo, sessionInfo);
        // Stores the caller's list reference, so later changes to that list appear when the event
        // is serialized.
        this.screenFlows = screenFlows;
        this.length = length;
        this.interval = interval;
    }

}
