package com.hrm.android.market.Model;

/**
 * Reply to the is-bookmarked call; nothing of it is read.
 */
public class IsBookmarked {

}
