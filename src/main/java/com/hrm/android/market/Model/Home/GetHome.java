/*
 * Gson maps the home page reply onto this class in one pass. Top entries hold slider lists, bottom
 * entries are typed sections whose payload still needs a second parse, and movies arrive already
 * typed as Movie objects. The image host sits beside these parts at the top level.
 */
package com.hrm.android.market.Model.Home;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the home page call: the image host, the top sliders, the typed bottom sections and the
 * movies row.
 */
public class GetHome {

    /**
     * When non-empty it replaces the image and file hosts of ConstHelper.
     */
    @SerializedName("imageHost")
    @Expose
    public String imageHost;
    /**
     * Each Top entry carries its own slider list, so the sliders sit two levels deep: top, then
     * sliders.
     */
    @SerializedName("top")
    @Expose
    public List<Top> top = null;
    /**
     * Null when the key is missing; entries keep the order of the JSON array, and each Bottom's
     * type string decides which class its data is parsed into.
     */
    @SerializedName("bottom")
    @Expose
    public ArrayList<Bottom> bottom = null;
    /**
     * Parsed straight into Movie objects, unlike bottom, whose data needs a second step.
     */
    @SerializedName("movies")
    @Expose
    public ArrayList<Movie> movies = null;

    public String getImageHost() {
        return imageHost;
    }

    public List<Top> getTop() {
        return top;
    }

    public ArrayList<Bottom> getBottom() {
        return bottom;
    }

    public ArrayList<Movie> getMovies() {
        return movies;
    }

    /**
     * One entry of "top"; only its slider list is read.
     */
    public static class Top {

        @SerializedName("sliders")
        @Expose
        public List<Slider> sliders = null;

        public List<Slider> getSliders() {
            return sliders;
        }
    }

    /**
     * A top slider: an image name under URL_BASE_SLIDER_IMAGES and the link it opens.
     */
    public static class Slider {

        @SerializedName("image")
        @Expose
        public String image;
        @SerializedName("targetLink")
        @Expose
        public String targetLink;

        public String getImage() {
            return image;
        }

        public String getTargetLink() {
            return targetLink;
        }
    }

    /**
     * A home section. "containers" data is read as a HomeListType, "multi_sliders" data as a
     * HomeBannerType.
     */
    public static class Bottom {

        /**
         * Compared as a plain string to choose the class for data, so a type value the caller does
         * not know leaves data unparsed.
         */
        @SerializedName("type")
        @Expose
        public String type;
        /**
         * Kept as raw JSON; the adapter parses it again once the type is known.
         */
        @SerializedName("data")
        @Expose
        public JsonElement data;

        public String getType() {
            return type;
        }

        public JsonElement getData() {
            return data;
        }
    }
}
