/*
 * A comment with its rating, like count and author. Only the like count and the liked flag have
 * setters, which lets the client change them after a like without building a new comment.
 */
package com.hrm.android.market.app;

import java.io.Serializable;

/**
 * One user's comment on an app or book, with its rating and like count.
 */
public class Comment implements Serializable {

    private long id;
    private String commentText;
    /**
     * The rating given with the comment, a float like App's rate.
     */
    private float rate;
    private int likeCount;
    private boolean likedByCurrentUser;
    /**
     * The version of the app the comment was written for.
     */
    private int versionCode;
    /**
     * The readable version name that goes with versionCode.
     */
    private String versionName;
    private String deviceName;
    /**
     * The date as yyyy-MM-dd.
     */
    private String lastUpdate;
    private User user;

    public long getId() {
        return id;
    }

    public String getCommentText() {
        return commentText;
    }

    public float getRate() {
        return rate;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setLikedByCurrentUser(boolean likedByCurrentUser) {
        this.likedByCurrentUser = likedByCurrentUser;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public User getUser() {
        return user;
    }
}
