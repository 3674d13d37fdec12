/*
 * Carries SIM and subscription details as a Gson-mapped value that UserInfo nests under "simInfo";
 * the constructor only copies its four arguments, and a null argument leaves that field unset.
 */
package ir.dorravo.sdk.device;

import com.google.gson.annotations.SerializedName;

public class SimInfo {
    @SerializedName("imsi")
    public String imsi;
    @SerializedName("subscriberId")
    public String subscriberId;
    /**
     * Integer rather than int, so a missing count stays null instead of becoming zero.
     */
    @SerializedName("activeSubscriptionInfoMax")
    public Integer activeSubscriptionInfoMax;
    @SerializedName("carrier")
    public String carrier;

    public SimInfo(String imsi, String subscriberId, Integer activeSubscriptionInfoMax, String carrier) {
        this.imsi = imsi;
        this.subscriberId = subscriberId;
        this.activeSubscriptionInfoMax = activeSubscriptionInfoMax;
        this.carrier = carrier;
    }

}
