/*
 * Collects one location fix field by field: there is no constructor with arguments, so every value
 * starts null and a caller fills it through the setters or the public fields. Any value never set
 * stays null and is left out of Gson's default output; the whole object is nested in GeoInfo under
 * "locationAndroid".
 */
package ir.dorravo.sdk.location;

import com.google.gson.annotations.SerializedName;

public class AndroidLocation {
    @SerializedName("address")
    public Address address;
    @SerializedName("recordTime")
    public Long recordTime = null;
    @SerializedName("elapsedRealtimeNanos")
    public Long elapsedRealtimeNanos = null;
    @SerializedName("latitude")
    public Double latitude = null;
    @SerializedName("longitude")
    public Double longitude = null;
    @SerializedName("altitude")
    public Double altitude = null;
    /**
     * Speed, bearing and accuracy are Floats while the position fields are Doubles, so these three
     * keep less precision than the coordinates.
     */
    @SerializedName("speed")
    public Float speed = null;
    @SerializedName("bearing")
    public Float bearing = null;
    @SerializedName("accuracy")
    public Float accuracy = null;
    @SerializedName("provider")
    public String provider;

    public void setAddress(Address address) {
        this.address = address;
    }

    public void setAltitude(Double altitude) {
        this.altitude = altitude;
    }
    public void setAccuracy(Float accuracy) {
        this.accuracy = accuracy;
    }
    public void setElapsedRealtimeNanos(Long elapsedRealtimeNanos) {
        this.elapsedRealtimeNanos = elapsedRealtimeNanos;
    }
    public void setProvider(String provider) {
        this.provider = provider;
    }
    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }
    public void setBearing(Float bearing) {
        this.bearing = bearing;
    }
    public void setRecordTime(Long recordTime) {
        this.recordTime = recordTime;
    }
    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }
    public void setSpeed(Float speed) {
        this.speed = speed;
    }
}
