/*
 * Wraps a list of full App objects, whereas AddBookmarksDto keeps only package ids.
 */
package com.hrm.android.market.app;

import java.util.List;

/**
 * A data transfer object containing a list of bookmarked apps.
 *
 */
public class BookmarkedAppsDto {

    /**
     * The list containing {@link App} objects.
     */
    List<App> bookmarkedApps;

    /**
     * Creates a new {@link BookmarkedAppsDto} object as specified by a list of
     * {@link App} objects.
     *
     * @param appList The list of {@link App} objects.
     */
    public BookmarkedAppsDto(List<App> appList) {
        // The list is kept by reference, so later changes to appList show here, and a null
        // argument is stored as null.
        setBookmarkedApps(appList);
    }

    /**
     * Gets the {@link App} objects contained in this
     * {@link BookmarkedAppsDto} object.
     *
     * @return The list of {@link App} objects.
     */
    public List<App> getBookmarkedApps() {
        return bookmarkedApps;
    }

    /**
     * Sets the {@link App} objects contained in this
     * {@link BookmarkedAppsDto} object.
     *
     * @param bookmarkedApps The list of {@link App} objects.
     */
    public void setBookmarkedApps(List<App> bookmarkedApps) {
        // Replaces the whole list without merging anything into it.
        this.bookmarkedApps = bookmarkedApps;
    }

}
