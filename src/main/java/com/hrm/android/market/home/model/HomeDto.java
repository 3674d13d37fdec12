/*
 * Holds the home page content as a thumbnail list, two marketing lists and seven App lists, mostly
 * with plain getters and setters. For some app lists, a getter that takes a count returns a new
 * list of at most the first count items. Most of those replace a null field with an empty list,
 * but getEditorChooseApps(int) returns null instead.
 */
package com.hrm.android.market.home.model;

import com.hrm.android.market.app.App;

import java.util.ArrayList;
import java.util.List;

public class HomeDto {
    List<ThumbsItem> thumbs;
    List<MarketingItem> marketing;
    /**
     * This class gives no getter or setter for this list.
     */
    List<MarketingItem> marketing1;
    List<App> bestSellers;
    List<App> newApps;
    List<App> suggestedApp;
    List<App> suggestedGame;
    List<App> editorChooseApps;
    List<App> editorChooseGames;
    List<App> trendApps;

    public List<ThumbsItem> getThumbs() {
        return thumbs;
    }

    public void setThumbs(List<ThumbsItem> thumbs) {
        this.thumbs = thumbs;
    }

    public List<MarketingItem> getMarketing() {
        return marketing;
    }

    public void setMarketing(List<MarketingItem> marketing) {
        this.marketing = marketing;
    }

    public List<App> getBestSellers() {
        return bestSellers;
    }

    public void setBestSellers(List<App> bestSellers) {
        this.bestSellers = bestSellers;
    }


    /**
     * Copies the first count items into a new list, clipped to the list size. For example, 10 best
     * sellers with count 4 gives items 0 to 3, and count 20 gives all 10. Zero or a negative count
     * gives an empty list.
     */
    public List<App> getBestSellers(int count) {
        List<App> list = new ArrayList<>();
        try {
            if (bestSellers == null) {
                // A null field is replaced in place, so the plain getter returns an empty list
                // afterwards instead of null.
                bestSellers = new ArrayList<>();
            }
            if (bestSellers.size() < count) {
                count = bestSellers.size();
            }
            for (int i = 0; i < count; i++) {
                list.add(bestSellers.get(i));
            }
        } catch (Exception e) {

        }

        return list;
    }

    public List<App> getNewApps() {
        return newApps;
    }

    /**
     * Same clipping and null handling as getBestSellers(int), applied to newApps.
     */
    public List<App> getNewApps(int count) {
        List<App> list = new ArrayList<>();
        try {
            if (newApps == null) {
                newApps = new ArrayList<>();
            }
            if (newApps.size() < count) {
                count = newApps.size();
            }
            for (int i = 0; i < count; i++) {
                list.add(newApps.get(i));
            }
        } catch (Exception e) {

        }

        return list;
    }

    public void setNewApps(List<App> newApps) {
        this.newApps = newApps;
    }

    public List<App> getSuggestedApp() {
        return suggestedApp;
    }

    public void setSuggestedApp(List<App> suggestedApp) {
        this.suggestedApp = suggestedApp;
    }

    public List<App> getEditorChooseApps() {
        return editorChooseApps;
    }

    /**
     * Unlike the other count getters, a null field gives a null result and the field is left null,
     * so callers must check for null.
     */
    public List<App> getEditorChooseApps(int count) {
        List<App> list = new ArrayList<>();
        try {
            if (editorChooseApps == null) {
                list = null;
            } else {
                if (editorChooseApps.size() < count) {
                    count = editorChooseApps.size();
                }
                for (int i = 0; i < count; i++) {
                    list.add(editorChooseApps.get(i));
                }
            }
        } catch (Exception e) {

        }

        return list;
    }

    public void setEditorChooseApps(List<App> editorChooseApps) {
        this.editorChooseApps = editorChooseApps;
    }

    public List<App> getTrendApps() {
        return trendApps;
    }

    /**
     * Same clipping as getBestSellers(int): with 3 trend apps and count 5, count becomes 3 and all
     * three are copied.
     */
    public List<App> getTrendApps(int count) {

        List<App> list = new ArrayList<>();
        try {
            if (trendApps == null) {
                trendApps = new ArrayList<>();
            }
            if (trendApps.size() < count) {
                count = trendApps.size();
            }
            for (int i = 0; i < count; i++) {
                list.add(trendApps.get(i));
            }
        } catch (Exception e) {

        }

        return list;
    }

    public void setTrendApps(List<App> trendApps) {
        this.trendApps = trendApps;
    }

    public List<App> getSuggestedGame() {
        return suggestedGame;
    }

    public void setSuggestedGame(List<App> suggestedGame) {
        this.suggestedGame = suggestedGame;
    }

    public List<App> getEditorChooseGames() {
        return editorChooseGames;
    }

    /**
     * Same clipping and null replacement as getBestSellers(int), applied to editorChooseGames.
     */
    public List<App> getEditorChooseGames(int count) {
        List<App> list = new ArrayList<>();
        try {
            if (editorChooseGames == null) {
                editorChooseGames = new ArrayList<>();
            }
            if (editorChooseGames.size() < count) {
                count = editorChooseGames.size();
            }
            for (int i = 0; i < count; i++) {
                list.add(editorChooseGames.get(i));
            }
        } catch (Exception e) {

        }
        return list;
    }

    public void setEditorChooseGames(List<App> editorChooseGames) {
        this.editorChooseGames = editorChooseGames;
    }
}
