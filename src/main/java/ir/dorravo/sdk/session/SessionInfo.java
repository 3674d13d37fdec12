/*
 * Describes one session for the "sessionInfo" part of each Event: its id, session number, location
 * and connection snapshots, and a first-usage flag. Only the id and that flag have getters; the
 * other values are read through the public fields.
 */
package ir.dorravo.sdk.session;

import com.google.gson.annotations.SerializedName;
import ir.dorravo.sdk.location.GeoInfo;

public class SessionInfo {
    @SerializedName("sessionId")
    public String sessionId;
    /**
     * Primitive boolean, so it is always serialized as true or false and never left out like the
     * nullable fields.
     */
    @SerializedName("firstUsage")
    public boolean firstUsage = false;
    @SerializedName("sessionNum")
    public Integer sessionNum;
    @SerializedName("geoInfo")
    public GeoInfo geoInfo;
    @SerializedName("connectionInfo")
    public ConnectionInfo connectionInfo;

    public SessionInfo(String sessionId, Integer sessionNum, GeoInfo geoInfo, ConnectionInfo connectionInfo,
                       boolean firstUsage) {
        this.sessionId = sessionId;
        this.sessionNum = sessionNum;
        this.geoInfo = geoInfo;
        this.connectionInfo = connectionInfo;
        this.firstUsage = firstUsage;
    }

    public String getSessionId() {
        return sessionId;
    }

    public boolean isFirstUsage() {
        return firstUsage;
    }
}
