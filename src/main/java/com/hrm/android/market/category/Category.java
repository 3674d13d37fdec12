/*
 * Holds one category, read through getters, with a display title chosen by locale and an order
 * used for sorting.
 */
package com.hrm.android.market.category;

import com.hrm.android.market.core.Config;

import java.io.Serializable;

/**
 * A category of apps, games or books. Top-level groups have no parent id; categories sort by
 * title, then by id.
 */
public class Category implements Comparable<Category>, Serializable {

    private Long id;
    private Long parentId;
    private String title;
    private String titleEn;
    private String iconURL;

    public Long getId() {
        return id;
    }

    public Long getParentId() {
        return parentId;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleEn() {
        return titleEn;
    }

    /**
     * The English title when the English locale is on and one is given, otherwise the title.
     */
    public String titleTranslate() {
        if (Config.isEn && titleEn != null && titleEn.length() > 0)
            return titleEn;
        return title;
    }

    /**
     * The icon path, relative to the host.
     */
    public String getIconURL() {
        return iconURL;
    }

    @Override
    public int compareTo(Category other) {
        // Null titles compare as empty text, so untitled categories sort first; titles compare by
        // char code, not by locale.
        String a = title == null ? "" : title;
        String b = other.title == null ? "" : other.title;
        int byTitle = a.compareTo(b);
        if (byTitle != 0)
            return byTitle;
        // Null ids count as 0; for example, two "Games" entries with ids 12 and 3 sort with 3
        // first.
        long x = id == null ? 0 : id;
        long y = other.id == null ? 0 : other.id;
        // Compares the ids instead of subtracting them, since casting x - y to int could overflow
        // and flip the sign.
        return x < y ? -1 : (x == y ? 0 : 1);
    }
}
