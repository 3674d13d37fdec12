/*
 * Plain serializable holder for one book's details page; fields are read through getters, and only
 * the purchase flag has a setter.
 */
package com.hrm.android.market.audio;

import com.hrm.android.market.app.Comment;

import java.io.Serializable;
import java.util.List;

/**
 * The details page of a book: the book, whether the current user bought it and its latest
 * comments.
 */
public class AudioDetailDto implements Serializable {

    private Audio book;
    private boolean purchased;
    private List<Comment> lastComments;

    public Audio getBook() {
        return book;
    }

    public boolean isPurchased() {
        return purchased;
    }

    /**
     * Lets the flag be changed in place without rebuilding the object, for example once a purchase
     * goes through.
     */
    public void setIsPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public List<Comment> getLastComments() {
        return lastComments;
    }
}
