/*
 * Snapshot of the network state for a session, nested in SessionInfo under "connectionInfo". The
 * constructor copies its nine arguments in order; the four Strings come first and four Integers
 * come last, so swapping two Strings or two Integers still compiles.
 */
package ir.dorravo.sdk.session;

import com.google.gson.annotations.SerializedName;

public class ConnectionInfo {
    @SerializedName("connectionType")
    public String connectionType;
    @SerializedName("wifiRouterBSSId")
    public String wifiRouterBSSId;
    @SerializedName("networkType")
    public String networkType;
    @SerializedName("networkGeneration")
    public String networkGeneration;
    /**
     * Boxed Boolean, so null for not known is distinct from false.
     */
    @SerializedName("dataAvailability")
    public Boolean dataAvailability;
    @SerializedName("gmsCid")
    public Integer gmsCid;
    @SerializedName("gmsLac")
    public Integer gmsLac;
    @SerializedName("mcc")
    public Integer mcc;
    @SerializedName("mnc")
    public Integer mnc;

    public ConnectionInfo(String connectionType, String wifiRouterBSSId, String networkType, String networkGeneration
            , Boolean dataAvailability, Integer gmsCid, Integer gmsLac, Integer mcc, Integer mnc) {
        this.connectionType = connectionType;
        this.wifiRouterBSSId = wifiRouterBSSId;
        this.networkType = networkType;
        this.networkGeneration = networkGeneration;
        this.dataAvailability = dataAvailability;
        this.gmsCid = gmsCid;
        this.gmsLac = gmsLac;
        this.mcc = mcc;
        this.mnc = mnc;
    }

}
