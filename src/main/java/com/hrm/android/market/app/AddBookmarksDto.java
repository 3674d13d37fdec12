/*
 * Reduces a list of App objects to the list of their package ids and keeps nothing else of each
 * app.
 */
package com.hrm.android.market.app;

import java.util.ArrayList;
import java.util.List;

/**
 * The data transfer object for adding bookmarked apps.
 *
 */
public class AddBookmarksDto {

    /**
     * The list containing the package ids of bookmarked apps.
     */
    List<String> bookmarkedAppPackages;

    /**
     * Creates a new {@link AddBookmarksDto} object.
     */
    public AddBookmarksDto() {
    }

    /**
     * Creates a new {@link AddBookmarksDto} object as specified by the
     * list of {@link App} objects.
     *
     * @param apps The list of {@link App} objects.
     */
    public AddBookmarksDto(List<App> apps) {
        // The list must exist before the setter runs, because the setter only appends to it and
        // never creates it.
        bookmarkedAppPackages = new ArrayList<String>();
        setBookmarkedAppPackages(apps);
    }

    /**
     * Gets the list of apps being bookmarked.
     *
     * @return The list of package ids being bookmarked.
     */
    public List<String> getBookmarkedAppPackages() {
        // This returns the list itself, not a copy, so any change a caller makes to it shows in
        // this object.
        return bookmarkedAppPackages;
    }

    /**
     * Sets the list of apps being bookmarked.
     *
     * @param apps The list of apps being bookmarked.
     */
    public void setBookmarkedAppPackages(List<App> apps) {
        // Loops through the list of bookmarked apps
        for (App a : apps) {
            // Add the bookmarked package id
            bookmarkedAppPackages.add(a.getPackageId());
        }

    }
}
