/*
 * Builds the GET request URL for an app search. It joins the trimmed search words with '+',
 * encoding each one as UTF-8, and turns the caller's start index into a 1-based page number.
 * getResultType tells the caller to parse the response as a collection of App.
 */
package com.hrm.android.market.search.rest;

import com.google.gson.reflect.TypeToken;
import com.hrm.android.core.network.RestCommand;
import com.hrm.android.core.network.RestUrl;
import com.hrm.android.market.app.App;
import com.hrm.android.market.core.RestUrlWithASFID;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class GetAppsBySearchWordRestCommand extends RestCommand<Void, List<App>> {

    public static final String REST_COMMAND_URL = "apps";
    public static final String REST_COMMAND_NAME = "getAppsBySearch";
    public static final String PAGE_SIZE = "pageSize";
    public static final String START_INDEX = "page";
    public static final String PARAM_SEARCH_WORDS = "search_words";
    public static final String TYPE = "appType";
    public static final String TYPE_ALL = "all";
    public static final String TYPE_FREE = "free";
    public static final String TYPE_NONE_FREE = "nonefree";

    @Override
    public RestUrl createRestUrl(Map<String, Object> params) {

        String searchWords = (String) params.get(PARAM_SEARCH_WORDS);
        searchWords = searchWords.trim();
        // The split is on single spaces, so each extra space leaves an empty word. For example, "a
        // b" becomes "a++b".
        String[] split = searchWords.split(" ");


        String query = "";
        for (String searchWord : split) {
            if (query.length() > 0) query += "+";
            try {
                query += URLEncoder.encode(searchWord,"utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }


        // Both params must be present as Integers, or unboxing throws.
        int pageNumberToReturn = (Integer) params.get(START_INDEX);
        int pageSize = (Integer) params.get(PAGE_SIZE);
        // Start index 0 with page size 30 gives ceil(0)+1 = 1. Index 30 gives page 2, and index 45
        // gives ceil(1.5)+1 = 3.
        pageNumberToReturn = (int) Math.ceil((double)pageNumberToReturn / pageSize ) + 1;
        String formatted = REST_COMMAND_URL + "?q="+query+"&page=" + pageNumberToReturn + "&pageSize=" + (int) pageSize;

        return new RestUrlWithASFID(formatted, null, RestUrl.HttpMethod.GET, null);

    }

    @Override
    public Type getResultType() {
        return new TypeToken<Collection<App>>() {
        }.getType();
    }

}
