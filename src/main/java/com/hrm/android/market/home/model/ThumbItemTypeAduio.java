/*
 * Row model whose items are Audio entries; the title and type come from ThumbsItem.
 */
package com.hrm.android.market.home.model;

import com.hrm.android.market.audio.Audio;

import java.util.List;

/**
 * A home row of books.
 */
public class ThumbItemTypeAduio extends ThumbsItem {

    private List<Audio> items;

    public List<Audio> getItems() {
        return items;
    }
}
