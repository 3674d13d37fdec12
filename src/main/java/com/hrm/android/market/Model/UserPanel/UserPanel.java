/*
 * A plain bean filled field by field through setters. Nothing here checks the values, so a card
 * whose id or title was never set keeps null, and an unset icon keeps 0.
 */
package com.hrm.android.market.Model.UserPanel;

/**
 * A card of the user panel: its id, which decides what a click does, its title, message and icon.
 */
public class UserPanel {

    private String id;
    private String title;
    private String message;
    /**
     * A drawable resource id.
     */
    private int icon;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
