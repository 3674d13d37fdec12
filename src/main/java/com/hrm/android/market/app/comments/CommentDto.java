/*
 * Wraps a Comment together with the author's display name and a liked flag. The liked flag exists
 * here as well as on Comment, and the setters let the client change either after a like.
 */
package com.hrm.android.market.app.comments;

import com.hrm.android.market.app.Comment;

import java.io.Serializable;

/**
 * A comment as the comment lists return it: the comment, its author's display name and whether
 * the current user liked it.
 */
public class CommentDto implements Serializable {

    private Comment comment;
    private String userName;
    private boolean likedByCurrentUser;

    public Comment getCommentObject() {
        return comment;
    }

    public void setComment(Comment comment) {
        this.comment = comment;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isLikedByCurrentUser() {
        return likedByCurrentUser;
    }

    public void setLikedByCurrentUser(boolean likedByCurrentUser) {
        this.likedByCurrentUser = likedByCurrentUser;
    }
}
