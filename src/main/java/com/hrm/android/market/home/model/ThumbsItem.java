/*
 * Base row model holding only title and type; each subclass adds its own typed item list, and
 * these two getters serve them all.
 */
package com.hrm.android.market.home.model;

/**
 * A row of the home screen: its title and whether it holds apps ("APP") or books.
 */
public class ThumbsItem {

    private String title;
    private String type;

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }
}
