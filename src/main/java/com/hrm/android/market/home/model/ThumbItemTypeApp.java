/*
 * Row model whose items are App entries; the title and type come from ThumbsItem.
 */
package com.hrm.android.market.home.model;

import com.hrm.android.market.app.App;

import java.util.List;

/**
 * A home row of apps.
 */
public class ThumbItemTypeApp extends ThumbsItem {

    private List<App> items;

    public List<App> getItems() {
        return items;
    }
}
