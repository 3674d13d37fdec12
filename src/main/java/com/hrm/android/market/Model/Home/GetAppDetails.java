/*
 * Gson maps the full details reply of one app: Response wraps an App. App holds the titles and
 * descriptions, the version, price and type, the rating and star counts, and the size, dates and
 * download figures. It also holds the age, permissions and screenshot info, and the nested Owner
 * and Category. Three fields, lastChanges, permissions and screenshotObject, are strings that
 * encode structure, and whoever shows them has to parse them. Primitive fields read 0 when their
 * key is missing, and string or object fields read null.
 */
package com.hrm.android.market.Model.Home;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Holder of the app details call types: the body is a Response whose "app" is an App.
 */
public class GetAppDetails {

    /**
     * Body of the app details call.
     */
    public static class Response {

        /**
         * null when the reply has no "app" key, and calling any getter on it then throws.
         */
        @SerializedName("app")
        @Expose
        public App app;

        public App getApp() {
            return app;
        }
    }

    /**
     * The details of one app.
     */
    public static class App {

        @SerializedName("packageId")
        @Expose
        public String packageId;
        @SerializedName("title")
        @Expose
        public String title;
        @SerializedName("titleFa")
        @Expose
        public String titleFa;
        @SerializedName("description")
        @Expose
        public String description;
        @SerializedName("descriptionFa")
        @Expose
        public String descriptionFa;
        /**
         * A primitive int, so a missing key reads as 0; GetVersionCode maps the same key as a
         * boxed Integer instead.
         */
        @SerializedName("versionCode")
        @Expose
        public int versionCode;
        /**
         * A free-form string, kept apart from the numeric versionCode.
         */
        @SerializedName("version")
        @Expose
        public String version;
        /**
         * 0 means free.
         */
        @SerializedName("price")
        @Expose
        public int price;
        /**
         * "nonefree" marks a paid app.
         */
        @SerializedName("type")
        @Expose
        public String type;
        /**
         * Like the star counts, a primitive that reads 0 when absent, so an app with no votes and
         * a reply missing the key look the same.
         */
        @SerializedName("rate")
        @Expose
        public float rate;
        /**
         * The four fields after this one hold the two- to five-star counts, and none of them is
         * checked here against rate.
         */
        @SerializedName("oneStar")
        @Expose
        public int oneStar;
        @SerializedName("twoStar")
        @Expose
        public int twoStar;
        @SerializedName("threeStar")
        @Expose
        public int threeStar;
        @SerializedName("fourStar")
        @Expose
        public int fourStar;
        @SerializedName("fiveStar")
        @Expose
        public int fiveStar;
        /**
         * 0 when the app has no in-app purchase.
         */
        @SerializedName("hasInapp")
        @Expose
        public int hasInapp;
        /**
         * Shown as is, followed by the megabyte label.
         */
        @SerializedName("size")
        @Expose
        public String size;
        /**
         * Kept as the server sent it; no date parsing happens in this class.
         */
        @SerializedName("publishDate")
        @Expose
        public String publishDate;
        /**
         * Both download figures are strings, so any number formatting comes from the server.
         */
        @SerializedName("downloadsLocal")
        @Expose
        public String downloadsLocal;
        @SerializedName("downloadsCount")
        @Expose
        public String downloadsCount;
        /**
         * "3+", "7+", "12+", "15+" or "18+" show an age badge.
         */
        @SerializedName("minimum_age")
        @Expose
        public String minimum_age;
        /**
         * Kept as a plain string and not read any further here.
         */
        @SerializedName("shamad")
        @Expose
        public String shamad;
        /**
         * A string that looks like a JSON array; brackets and quotes are stripped for display.
         */
        @SerializedName("lastChanges")
        @Expose
        public String lastChanges;
        /**
         * Comma-separated permission names.
         */
        @SerializedName("permissions")
        @Expose
        public String permissions;
        /**
         * A JSON object encoded in a string, such as {"mobile": 3}: the number of mobile screenshots.
         */
        @SerializedName("screenshotObject")
        @Expose
        public String screenshotObject;
        /**
         * null when the reply has no "owner" object.
         */
        @SerializedName("owner")
        @Expose
        public Owner owner;
        /**
         * null when the reply has no "category" object.
         */
        @SerializedName("category")
        @Expose
        public Category category;

        public String getPackageId() {
            return packageId;
        }

        public String getTitle() {
            return title;
        }

        public String getTitleFa() {
            return titleFa;
        }

        public String getDescription() {
            return description;
        }

        public String getDescriptionFa() {
            return descriptionFa;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public String getVersion() {
            return version;
        }

        /**
         * Returns 0 both for a free app and for a reply without "price", because the field is a
         * primitive.
         */
        public int getPrice() {
            return price;
        }

        /**
         * May be null when the key is absent; price and type are separate fields and are not
         * checked against each other here.
         */
        public String getType() {
            return type;
        }

        public float getRate() {
            return rate;
        }

        public int getOneStar() {
            return oneStar;
        }

        public int getTwoStar() {
            return twoStar;
        }

        public int getThreeStar() {
            return threeStar;
        }

        public int getFourStar() {
            return fourStar;
        }

        public int getFiveStar() {
            return fiveStar;
        }

        /**
         * Any value other than 0 means the app has in-app purchases; 0 also comes back when the
         * key is missing.
         */
        public int getHasInapp() {
            return hasInapp;
        }

        public String getSize() {
            return size;
        }

        public String getPublishDate() {
            return publishDate;
        }

        public String getDownloadsLocal() {
            return downloadsLocal;
        }

        public String getDownloadsCount() {
            return downloadsCount;
        }

        /**
         * Returned as the raw string, so null or a value outside the five listed ones matches no
         * badge.
         */
        public String getMinimum_age() {
            return minimum_age;
        }

        public String getShamad() {
            return shamad;
        }

        /**
         * For example, the string ["Bug fixes","New menu"] becomes Bug fixes,New menu once its
         * brackets and quotes are stripped.
         */
        public String getLastChanges() {
            return lastChanges;
        }

        /**
         * For example, "android.permission.INTERNET,android.permission.CAMERA" holds two names
         * split at the comma; this getter returns the string unsplit.
         */
        public String getPermissions() {
            return permissions;
        }

        /**
         * Returned as a string, so it has to be parsed as JSON before the count can be read; with
         * {"mobile": 3} the count is 3.
         */
        public String getScreenshotObject() {
            return screenshotObject;
        }

        public Owner getOwner() {
            return owner;
        }

        public Category getCategory() {
            return category;
        }
    }

    /**
     * The developer of an app.
     */
    public static class Owner {

        @SerializedName("developerName")
        @Expose
        public String developerName;
        /**
         * A primitive, so it is 0 when the key is absent.
         */
        @SerializedName("id")
        @Expose
        public int id;

        public String getDeveloperName() {
            return developerName;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * The category of an app; the title is shown, titleEn when the title is null.
     */
    public static class Category {

        /**
         * null when the key is missing, which is the case where titleEn is shown instead.
         */
        @SerializedName("title")
        @Expose
        public String title;
        @SerializedName("titleEn")
        @Expose
        public String titleEn;

        public String getTitle() {
            return title;
        }

        /**
         * The fallback used when title is null.
         */
        public String getTitleEn() {
            return titleEn;
        }
    }
}
