/*
 * A plain holder filled through its setters; unlike the reply classes it has no Gson annotations
 * and keeps every value, even the price and version code, as a string.
 */
package com.hrm.android.market.Model;

/**
 * The app a list row's popup menu acts on: its package, version code and price.
 */
public class ListViewPopup {

    private String package_id;
    private String version_code;
    private String price;

    public void setPackage_id(String package_id) {
        this.package_id = package_id;
    }

    public void setVersion_code(String version_code) {
        this.version_code = version_code;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
