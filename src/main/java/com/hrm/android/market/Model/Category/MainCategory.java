/*
 * Gson turns the category list reply into a list of Datum, one per category, each with its parent
 * id, title, icon and image references and slug.
 */
package com.hrm.android.market.Model.Category;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the category list.
 */
public class MainCategory {

    /**
     * null when the reply has no "data" key.
     */
    @SerializedName("data")
    @Expose
    public List<Datum> data = null;

    public List<Datum> getData() {
        return data;
    }

    /**
     * A category; parentId 1 is an app category, 2 a game category.
     */
    public static class Datum {

        /**
         * A primitive, so it is 0 when the key is absent, and 0 matches neither the app group (1)
         * nor the game group (2).
         */
        @SerializedName("parentId")
        @Expose
        public int parentId;
        @SerializedName("title")
        @Expose
        public String title;
        @SerializedName("icon")
        @Expose
        public String icon;
        @SerializedName("image")
        @Expose
        public String image;
        @SerializedName("slug")
        @Expose
        public String slug;

        public int getParentId() {
            return parentId;
        }

        public String getTitle() {
            return title;
        }

        public String getIcon() {
            return icon;
        }

        public String getImage() {
            return image;
        }

        public String getSlug() {
            return slug;
        }
    }
}
