/*
 * Groups a user id with its DeviceInfo and SimInfo into the object each Event carries under
 * "userInfo"; the constructor stores the references it is given without copying them.
 */
package ir.dorravo.sdk.device;

import com.google.gson.annotations.SerializedName;

public class UserInfo {
    @SerializedName("userId")
    public String userId;
    @SerializedName("deviceInfo")
    public DeviceInfo deviceInfo;
    @SerializedName("simInfo")
    public SimInfo simInfo;

    public UserInfo(String userId, DeviceInfo deviceInfo , SimInfo simInfo) {
        this.userId = userId;
        this.deviceInfo = deviceInfo ;
        this.simInfo = simInfo;
    }

}
