/*
 * Mirrors App for audio books, except that the string id serves as the equality key and there is
 * no package id. Most fields come from the server data through getters, while installed and
 * hasUpdate start false and are set by the client. titleTranslate and descriptionTranslate read
 * the static Config.isEn on every call.
 */
package com.hrm.android.market.audio;

import com.hrm.android.market.app.User;
import com.hrm.android.market.category.Category;
import com.hrm.android.market.core.Config;

import java.io.Serializable;
import java.util.Locale;

/**
 * An audio book as the server lists it, plus the download state the client keeps on it. Two
 * books are equal when their ids match ignoring case, so lists read back from preferences still
 * find them.
 */
public class Audio implements Serializable {

    /**
     * A string id that serves as the key of equals and hashCode, compared ignoring case.
     */
    private String id;
    private String title;
    private String titleEn;
    private String description;
    private String descriptionEn;
    private long price;
    /**
     * A single int, unlike App, which has a separate versionCode and version name.
     */
    private int version;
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
    private String publishDate;
    private String image;

    private boolean installed;
    private boolean hasUpdate;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The English title when the English locale is on and one is given, otherwise the title.
     */
    public String titleTranslate() {
        // With Config.isEn true and titleEn "Book", "Book" is returned. With titleEn null the null
        // check stops before length() is called, and with "" the length check fails; in both cases
        // title comes back.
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

    public long getPrice() {
        return price;
    }

    /**
     * A book is free when it costs nothing.
     */
    public boolean isFree() {
        // A zero price and a negative price both count as free.
        return price <= 0;
    }

    /**
     * The version number of the book's files.
     */
    public int getVersion() {
        return version;
    }

    /**
     * The download size in megabytes.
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
     * Takes a primitive long, so unlike App's setter it can never store null.
     */
    public void setDownloadsLocal(long downloadsLocal) {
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

    public String getPublishDate() {
        return publishDate;
    }

    /**
     * The cover URL; the client fills it in before showing the book in a grid.
     */
    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Whether the book's files are on the device.
     */
    public boolean isInstalled() {
        return installed;
    }

    /**
     * Set by the client; nothing here looks at the files themselves.
     */
    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public void setHasUpdate(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof Audio))
            return false;
        Audio other = (Audio) o;
        // A null id never equals anything, not even another Audio with a null id, though the same
        // instance still matches through the first check. For example, "Ab12" equals "ab12".
        return id != null && id.equalsIgnoreCase(other.id);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0. Otherwise, lowercasing with Locale.US gives ids that differ only
        // in case the same hash under any device locale, which matches equals.
        return id == null ? 0 : id.toLowerCase(Locale.US).hashCode();
    }
}
