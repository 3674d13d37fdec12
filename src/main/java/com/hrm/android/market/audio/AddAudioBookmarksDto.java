package com.hrm.android.market.audio;

import java.util.ArrayList;
import java.util.List;

/**
 * The data transfer object for adding bookmarked audio.
 *
 */
public class AddAudioBookmarksDto {

    /**
     * The list containing the ids of bookmarked audio items.
     */
    List<String> bookmarkedAppPackages;

    /**
     * Creates a new {@link AddAudioBookmarksDto} object.
     */
    public AddAudioBookmarksDto() {
    }

    /**
     * Creates a new {@link AddAudioBookmarksDto} object as specified by the
     * list of {@link Audio} objects.
     *
     * @param audios The list of {@link Audio} objects.
     */
    public AddAudioBookmarksDto(List<Audio> audios) {
        // The list must exist before the setter runs, because the setter only appends to it and
        // never creates it.
        bookmarkedAppPackages = new ArrayList<String>();
        setBookmarkedAppPackages(audios);
    }

    /**
     * Gets the list of audio being bookmarked.
     *
     * @return The list of audio being bookmarked.
     */
    public List<String> getBookmarkedAppPackages() {
        // Returns the live list, so callers that change it change this object.
        return bookmarkedAppPackages;
    }

    /**
     * Sets the list of audio being bookmarked.
     *
     * @param audios The list of audio being bookmarked.
     */
    public void setBookmarkedAppPackages(List<Audio> audios) {
        // Loops through the list of bookmarked audio
        for (Audio a : audios) {
            // Add the bookmarked book id
            bookmarkedAppPackages.add(a.getId());
        }

    }
}
