/*
 * Wraps the list of AppFeature entries, one for each earlier version, as returned for an app or a
 * book.
 */
package com.hrm.android.market.app;

import java.util.List;

/**
 * The changes of an app's or book's earlier versions.
 */
public class FeatureDto {

    private List<AppFeature> featuresList;

    public List<AppFeature> getFeaturesList() {
        return featuresList;
    }
}
