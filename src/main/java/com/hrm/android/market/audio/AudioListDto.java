/*
 * Read-only holder for a list of books together with the developer and the id and title of the
 * source book; none of its fields has a setter.
 */
package com.hrm.android.market.audio;

import com.hrm.android.market.app.User;

import java.util.List;

/**
 * A page of a developer's books or of the books related to one book, with the developer and the
 * book the list was made for.
 */
public class AudioListDto {

    private List<Audio> audios;
    private User developer;
    private String audioId;
    private String audioTitle;

    public List<Audio> getAudios() {
        return audios;
    }

    public User getDeveloper() {
        return developer;
    }

    public String getAudioId() {
        return audioId;
    }

    public String getAudioTitle() {
        return audioTitle;
    }
}
