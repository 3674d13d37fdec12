/*
 * Keeps apps and audio books in separate lists, App for apps and Audio for books, next to three
 * float scores for the month, the season and the year. Every field is read-only.
 */
package com.hrm.android.market.app;

import com.hrm.android.market.audio.Audio;

import java.util.List;

/**
 * What the user bought, and the user's competition scores.
 */
public class PurchasedAppsDto {

    private List<App> purchasedApps;
    private List<Audio> purchasedBooks;
    private float monthlyScore;
    private float seasonalScore;
    private float yearlyScore;

    public List<App> getPurchasedApps() {
        return purchasedApps;
    }

    public List<Audio> getPurchasedBooks() {
        return purchasedBooks;
    }

    public float getMonthlyScore() {
        return monthlyScore;
    }

    public float getSeasonalScore() {
        return seasonalScore;
    }

    public float getYearlyScore() {
        return yearlyScore;
    }
}
