/*
 * Describes the host app and its install source for the "appInfo" part of each Event. The
 * constructor fills only the version, package, SDK, install-time and engine fields; the seven
 * referral fields, installBeginTime through acquisitionAd, are not set by it and stay null unless
 * a caller assigns the public fields directly.
 */
package ir.dorravo.sdk.event;

import com.google.gson.annotations.SerializedName;

public class AppInfo {
    /**
     * Long, while firstInstallTime and lastUpdateTime below are Strings; the time format of each
     * group is whatever the code that sets it supplies.
     */
    @SerializedName("installBeginTime")
    public Long installBeginTime;
    @SerializedName("referralTime")
    public Long referralTime;
    @SerializedName("referrer")
    public String referrer;
    @SerializedName("acquisitionSource")
    public String acquisitionSource;
    @SerializedName("acquisitionCampaign")
    public String acquisitionCampaign;
    @SerializedName("acquisitionAdSet")
    public String acquisitionAdSet;
    @SerializedName("acquisitionAd")
    public String acquisitionAd;

    @SerializedName("versionCode")
    public Integer versionCode;
    @SerializedName("versionName")
    public String versionName;
    @SerializedName("packageName")
    public String packageName;
    @SerializedName("sdkVersion")
    public String sdkVersion;

    @SerializedName("firstInstallTime")
    public String firstInstallTime;
    @SerializedName("lastUpdateTime")
    public String lastUpdateTime;

    @SerializedName("engineVersion")
    public String engineVersion;
    @SerializedName("engineName")
    public String engineName;

    public AppInfo(Integer versionCode, String versionName, String packageName, String sdkVersion, String firstInstallTime
            , String lastUpdateTime , String engineVersion , String engineName) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.packageName = packageName;
        this.sdkVersion = sdkVersion;

        this.firstInstallTime = firstInstallTime;
        this.lastUpdateTime = lastUpdateTime;

        this.engineVersion = engineVersion ;
        this.engineName = engineName ;
    }

}
