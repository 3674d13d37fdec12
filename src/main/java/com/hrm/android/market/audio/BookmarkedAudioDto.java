package com.hrm.android.market.audio;

import java.util.List;

/**
 * A data transfer object containing a list of bookmarked audio.
 *
 */
public class BookmarkedAudioDto {

    /**
     * The list containing {@link Audio} objects.
     */
    List<Audio> bookmarkedAudios;

    /**
     * Creates a new {@link BookmarkedAudioDto} object as specified by a list of
     * {@link Audio} objects.
     *
     * @param appList The list of {@link Audio} objects.
     */
    public BookmarkedAudioDto(List<Audio> appList) {
        // The list is kept as given, so null is accepted and later returned unchanged.
        setBookmarkedApps(appList);
    }

    /**
     * Gets the {@link Audio} objects contained in this
     * {@link BookmarkedAudioDto} object.
     *
     * @return The list of {@link Audio} objects.
     */
    public List<Audio> getBookmarkedApps() {
        return bookmarkedAudios;
    }

    /**
     * Sets the {@link Audio} objects contained in this
     * {@link BookmarkedAudioDto} object.
     *
     * @param bookmarkedAudios The list of {@link Audio} objects.
     */
    public void setBookmarkedApps(List<Audio> bookmarkedAudios) {
        // Stores the given list itself, so later changes by the caller show through here.
        this.bookmarkedAudios = bookmarkedAudios;
    }

}
