/*
 * Pairs a version name with its change list. FeatureDto carries a list of these, one for each
 * earlier version.
 */
package com.hrm.android.market.app;

/**
 * What changed in one earlier version: the version name and the changes as a JSON array in a
 * string.
 */
public class AppFeature {

    private String versionName;
    private String features;

    public String getVersionName() {
        return versionName;
    }

    public String getFeatures() {
        return features;
    }
}
