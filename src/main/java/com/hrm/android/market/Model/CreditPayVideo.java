package com.hrm.android.market.Model;

/**
 * Reply to paying for a video with credit; only the HTTP status is read.
 */
public class CreditPayVideo {

}
