/*
 * Wraps a single AndroidLocation for the "geoInfo" part of SessionInfo; the setter can replace it
 * after construction, and null is stored as given.
 */
package ir.dorravo.sdk.location;

import com.google.gson.annotations.SerializedName;

public class GeoInfo {
    @SerializedName("locationAndroid")
    public AndroidLocation locationAndroid;

    public GeoInfo(AndroidLocation locationAndroid) {
        this.locationAndroid = locationAndroid;
    }

    public void setLocationAndroid(AndroidLocation locationAndroid) {
        this.locationAndroid = locationAndroid;
    }

}
