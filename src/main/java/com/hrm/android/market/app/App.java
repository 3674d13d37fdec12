/*
 * Most fields have only getters, so their values come from the server data the object is built
 * from. The installed, hasUpdate, downloaded and paused flags start false and are set by the
 * client afterwards. titleTranslate and descriptionTranslate read the static Config.isEn on every
 * call. equals and hashCode decide how an app is found in collections, so a package id that
 * arrives with different capitalisation still matches.
 */
package com.hrm.android.market.app;

import com.hrm.android.market.category.Category;
import com.hrm.android.market.core.Config;

import java.io.Serializable;
import java.util.Locale;

/**
 * An app as the server lists it, plus the install, update and download state the client keeps on
 * it. Two apps are equal when their package ids match ignoring case (books listed as apps, which
 * have no package id, are compared by id), so lists read back from preferences still find them.
 */
public class App implements Serializable {

    /**
     * equals and hashCode use this number only when the package id is null.
     */
    private long id;
    /**
     * This is the key of equality: equals compares it ignoring case, and hashCode lowercases it.
     */
    private String packageId;
    private String title;
    private String titleEn;
    private String description;
    private String descriptionEn;
    private String type;
    private long price;
    private int hasInapp;
    /**
     * Boxed, so it is null when the data carries no version code, and unboxing that null to an int
     * throws NullPointerException.
     */
    private Integer versionCode;
    private String version;
    private float size;
    private float rate;
    private long oneStar;
    private long twoStar;
    private long threeStar;
    private long fourStar;
    private long fiveStar;
    private long downloadsCount;
    /**
     * Downloads counted on this device since the details were fetched; starts at 0 when the
     * server sends none.
     */
    private Long downloadsLocal = 0L;
    private User owner;
    private Category category;
    private String email;
    private String website;
    private String permissions;
    private String lastChanges;
    private String screenshotObject;
    private String publishDate;
    private String esra;
    private String shamad;
    private String image;

    private boolean installed;
    private boolean hasUpdate;
    private boolean downloaded;
    private boolean paused;

    public long getId() {
        return id;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The English title when the English locale is on and one is given, otherwise the title.
     */
    public String titleTranslate() {
        // With Config.isEn true and titleEn "", the length check fails and title is returned. With
        // Config.isEn false, titleEn is never examined.
        if (Config.isEn && titleEn != null && titleEn.length() > 0)
            return titleEn;
        return title;
    }

    /**
     * The English description when the English locale is on and one is given, otherwise the
     * description.
     */
    public String descriptionTranslate() {
        if (Config.isEn && descriptionEn != null && descriptionEn.length() > 0)
            return descriptionEn;
        return description;
    }

    /**
     * "free" or "nonefree", as the list filters name them.
     */
    public String getType() {
        return type;
    }

    public long getPrice() {
        return price;
    }

    /**
     * An app is free when it costs nothing; in-app purchases do not change that.
     */
    public boolean isFree() {
        // A zero price and a negative price both count as free.
        return price <= 0;
    }

    /**
     * 1 when the app sells in-app products.
     */
    public int getHasInapp() {
        return hasInapp;
    }

    public Integer getVersionCode() {
        return versionCode;
    }

    public String getVersion() {
        return version;
    }

    /**
     * The APK size in megabytes.
     */
    public float getSize() {
        return size;
    }

    public float getRate() {
        return rate;
    }

    public long getOneStar() {
        return oneStar;
    }

    public long getTwoStar() {
        return twoStar;
    }

    public long getThreeStar() {
        return threeStar;
    }

    public long getFourStar() {
        return fourStar;
    }

    public long getFiveStar() {
        return fiveStar;
    }

    public long getDownloadsCount() {
        return downloadsCount;
    }

    public Long getDownloadsLocal() {
        return downloadsLocal;
    }

    /**
     * The parameter is boxed, so null can replace the initial 0, and getDownloadsLocal then
     * returns null.
     */
    public void setDownloadsLocal(Long downloadsLocal) {
        this.downloadsLocal = downloadsLocal;
    }

    public User getOwner() {
        return owner;
    }

    public Category getCategory() {
        return category;
    }

    public String getEmail() {
        return email;
    }

    public String getWebsite() {
        return website;
    }

    /**
     * The permissions as the server sends them (a JSON array in a string).
     */
    public String getPermissions() {
        return permissions;
    }

    /**
     * This version's changes as a JSON array in a string.
     */
    public String getLastChanges() {
        return lastChanges;
    }

    /**
     * The screenshot counts as a JSON object in a string, e.g. {"mobile":4}.
     */
    public String getScreenshotObject() {
        return screenshotObject;
    }

    public String getPublishDate() {
        return publishDate;
    }

    /**
     * The age rating code.
     */
    public String getEsra() {
        return esra;
    }

    /**
     * The registration code of the publisher.
     */
    public String getShamad() {
        return shamad;
    }

    /**
     * The icon URL; the client fills it in before showing the app in a grid.
     */
    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    /**
     * Whether a newer version than the installed one is offered; the caller works it out.
     */
    public boolean hasUpdate() {
        return hasUpdate;
    }

    public void setHasUpdate(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setIsDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof App))
            return false;
        App other = (App) o;
        // The package ids decide whenever either side has one. For example, "com.Example.app"
        // equals "com.example.app", but an app with a package id never equals one without,
        // whatever their numeric ids.
        if (packageId != null || other.packageId != null)
            return packageId != null && packageId.equalsIgnoreCase(other.packageId);
        // The numeric ids are compared only when both package ids are null; for example, two
        // entries with id 42 and no package id are equal.
        return id == other.id;
    }

    @Override
    public int hashCode() {
        if (packageId != null)
            return packageId.toLowerCase(Locale.US).hashCode();
        // The usual fold of a long into an int XORs the high 32 bits into the low ones. For
        // example, id 5 hashes to 5, and id 2^32 + 5 hashes to 4.
        return (int) (id ^ (id >>> 32));
    }
}
