/*
 * Gson maps the video details reply field by field onto this class, with the crew as a nested list
 * of role and name pairs.
 */
package com.hrm.android.market.Model.Home;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the video details call; the video object itself, not wrapped.
 */
public class GetVideoDetails {

    @SerializedName("id")
    @Expose
    public String id;
    @SerializedName("slug")
    @Expose
    public String slug;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("image")
    @Expose
    public String image;
    /**
     * Integer, so a missing or null price reads as null rather than 0.
     */
    @SerializedName("price")
    @Expose
    public Integer price;
    /**
     * Genres arrive as one string, not a list, so any splitting is left to the caller.
     */
    @SerializedName("genres")
    @Expose
    public String genres;
    @SerializedName("description")
    @Expose
    public String description;
    /**
     * Null when the reply has no crew key; an empty array gives an empty list instead.
     */
    @SerializedName("crew")
    @Expose
    public List<Crew> crew = null;

    public String getId() {
        return id;
    }

    public String getSlug() {
        return slug;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public Integer getPrice() {
        return price;
    }

    public String getGenres() {
        return genres;
    }

    public String getDescription() {
        return description;
    }

    public List<Crew> getCrew() {
        return crew;
    }

    /**
     * A crew member; the role tells actors from the director.
     */
    public static class Crew {

        @SerializedName("role")
        @Expose
        public String role;
        @SerializedName("name")
        @Expose
        public String name;

        public String getRole() {
            return role;
        }

        public String getName() {
            return name;
        }
    }
}
