/*
 * Gson-mapped postal address together with the coordinates it belongs to, nested in
 * AndroidLocation under "address". The empty constructor lets fields be filled one by one, and the
 * full one takes all thirteen values in declaration order.
 */
package ir.dorravo.sdk.location;

import com.google.gson.annotations.SerializedName;

public class Address {

    @SerializedName("featureName")
    public String featureName;
    @SerializedName("adminArea")
    public String adminArea;
    @SerializedName("subAdminArea")
    public String subAdminArea;
    @SerializedName("locality")
    public String locality;
    @SerializedName("subLocality")
    public String subLocality;
    @SerializedName("thoroughfare")
    public String thoroughfare;
    @SerializedName("subThoroughfare")
    public String subThoroughfare;
    @SerializedName("premises")
    public String premises;
    @SerializedName("postalCode")
    public String postalCode;
    @SerializedName("countryCode")
    public String countryCode;
    @SerializedName("countryName")
    public String countryName;
    /**
     * Primitive double, unlike the Double coordinates in AndroidLocation, so an Address made with
     * the empty constructor serializes latitude and longitude as 0.0 instead of leaving them out;
     * a real point at 0,0 cannot be told apart from having no coordinates.
     */
    @SerializedName("latitude")
    public double latitude;
    @SerializedName("longitude")
    public double longitude;

    /**
     * Leaves every String field null and both coordinates at 0.0.
     */
    public Address() {
    }

    public Address(String featureName, String adminArea, String subAdminArea, String locality,
                   String subLocality, String thoroughfare, String subThoroughfare, String premises,
                   String postalCode, String countryCode, String countryName, double latitude,
                   double longitude) {
        this.featureName = featureName;
        this.adminArea = adminArea;
        this.subAdminArea = subAdminArea;
        this.locality = locality;
        this.subLocality = subLocality;
        this.thoroughfare = thoroughfare;
        this.subThoroughfare = subThoroughfare;
        this.premises = premises;
        this.postalCode = postalCode;
        this.countryCode = countryCode;
        this.countryName = countryName;
        this.latitude = latitude;
        this.longitude = longitude;
    }

}
