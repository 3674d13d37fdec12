/*
 * Holds one snapshot of device facts (operating system, identifiers, hardware names, screen
 * metrics and a rooted-device flag) as a Gson-mapped value that UserInfo nests under its
 * "deviceInfo" key. There is no logic: the single constructor copies its 28 arguments into
 * same-named public fields, and each @SerializedName repeats its field name, so the JSON keys
 * match the Java names exactly. Every field is a boxed or reference type, so a value the caller
 * lacks can be passed as null, and Gson's default output then leaves that key out.
 */
package ir.dorravo.sdk.device;

import com.google.gson.annotations.SerializedName;

public class DeviceInfo {
    /**
     * The constructor stores whatever label it is given; nothing checks it against a fixed set of
     * values.
     */
    @SerializedName("os")
    public String os;
    /**
     * The numeric version and the text in osVersionName come from separate arguments, and nothing
     * here keeps the two consistent.
     */
    @SerializedName("osVersion")
    public Integer osVersion;
    @SerializedName("osVersionName")
    public String osVersionName;
    @SerializedName("deviceLanguage")
    public String deviceLanguage;
    @SerializedName("imei")
    public String imei;
    @SerializedName("androidId")
    public String androidId;
    @SerializedName("androidAdvertisingId")
    public String androidAdvertisingId;
    /**
     * Boxed Boolean, while amazonFireLimitAdTracking below is an Integer, so the two ad-tracking
     * limits serialize as true/false and as a number respectively.
     */
    @SerializedName("limitAdTrackingEnabled")
    public Boolean limitAdTrackingEnabled;
    @SerializedName("faceBookAttributionId")
    public String faceBookAttributionId;
    @SerializedName("amazonFireAdvertisingId")
    public String amazonFireAdvertisingId;
    @SerializedName("amazonFireLimitAdTracking")
    public Integer amazonFireLimitAdTracking;
    @SerializedName("deviceModel")
    public String deviceModel;
    @SerializedName("deviceBrand")
    public String deviceBrand;
    @SerializedName("deviceBoard")
    public String deviceBoard;
    @SerializedName("deviceProduct")
    public String deviceProduct;
    @SerializedName("deviceDesignName")
    public String deviceDesignName;
    @SerializedName("deviceDisplayName")
    public String deviceDisplayName;
    @SerializedName("deviceManufacturer")
    public String deviceManufacturer;
    @SerializedName("bootloaderVersion")
    public String bootloaderVersion;
    @SerializedName("cpuAbi")
    public String cpuAbi;
    @SerializedName("macAddress")
    public String macAddress;
    /**
     * The screen metrics are Integers whose units and scale are set by the caller; nothing here
     * converts them.
     */
    @SerializedName("screenLayoutSize")
    public Integer screenLayoutSize;
    @SerializedName("screenWidth")
    public Integer screenWidth;
    @SerializedName("screenHeight")
    public Integer screenHeight;
    @SerializedName("screenDensity")
    public Integer screenDensity;
    @SerializedName("screenOrientation")
    public Integer screenOrientation;
    @SerializedName("screenFormat")
    public String screenFormat;
    /**
     * Boxed Boolean, so null means not determined and is distinct from false.
     */
    @SerializedName("jailbroken")
    public Boolean jailbroken;

    /**
     * Arguments are positional and mostly consecutive Strings, so swapping two, such as
     * deviceBrand and deviceBoard, still compiles and silently writes each value under the other's
     * JSON key; keep call sites in exactly this order.
     */
    public DeviceInfo(String os, Integer osVersion, String osVersionName, String deviceLanguage, String imei,
                      String androidId, String androidAdvertisingId, Boolean limitAdTrackingEnabled, String faceBookAttributionId,
                      String amazonFireAdvertisingId, Integer amazonFireLimitAdTracking, String deviceModel, String deviceBrand,
                      String deviceBoard, String deviceProduct, String deviceDesignName, String deviceDisplayName, String deviceManufacturer,
                      String bootloaderVersion, String cpuAbi, String macAddress, Integer screenLayoutSize,
                      Integer screenWidth, Integer screenHeight, Integer screenDensity, Integer screenOrientation,
                      String screenFormat, Boolean jailbroken) {
        this.os = os;
        this.osVersion = osVersion;
        this.osVersionName = osVersionName;
        this.deviceLanguage = deviceLanguage;
        this.imei = imei;
        this.androidId = androidId;
        this.androidAdvertisingId = androidAdvertisingId;
        this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        this.faceBookAttributionId = faceBookAttributionId;
        this.amazonFireAdvertisingId = amazonFireAdvertisingId;
        this.amazonFireLimitAdTracking = amazonFireLimitAdTracking;
        this.deviceModel = deviceModel;
        this.deviceBrand = deviceBrand;
        this.deviceBoard = deviceBoard;
        this.deviceProduct = deviceProduct;
        this.deviceDesignName = deviceDesignName;
        this.deviceDisplayName = deviceDisplayName;
        this.deviceManufacturer = deviceManufacturer;
        this.bootloaderVersion = bootloaderVersion;
        this.cpuAbi = cpuAbi;
        this.macAddress = macAddress;
        this.screenLayoutSize = screenLayoutSize;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.screenDensity = screenDensity;
        this.screenOrientation = screenOrientation;
        this.screenFormat = screenFormat;
        this.jailbroken = jailbroken;
    }

}
