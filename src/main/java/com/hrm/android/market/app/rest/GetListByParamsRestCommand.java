/*
 * Builds the GET request for a filtered, paged list of apps or books and picks the matching Gson
 * result type. The type field, set through setType, drives both methods. "type-audio" in any case
 * selects the books path and an Audio collection; anything else, null included, selects apps and
 * App.
 */
package com.hrm.android.market.app.rest;

import com.google.gson.reflect.TypeToken;
import com.hrm.android.core.network.RestCommand;
import com.hrm.android.core.network.RestUrl;
import com.hrm.android.market.app.App;
import com.hrm.android.market.audio.Audio;
import com.hrm.android.market.core.RestUrlWithASFID;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class GetListByParamsRestCommand extends RestCommand<Void, List<Object>> {

    public static final String APP_REST_COMMAND_NAME = "getApps";
    public static final String AUDIO_REST_COMMAND_NAME = "getAudios";

    public static final String START_INDEX = "page";
    public static final String PAGE_SIZE = "pageSize";
    public static final String FILTER = "filter";
    public static final String TYPE = "appType";
    public static final String CATEGORY_ID = "category";
    public static final String FILTER_TREND = "trend";
    public static final String FILTER_NEW = "new";
    public static final String FILTER_TOP = "top";
    public static final String FILTER_EDITOR_CHOICE = "editor-choice";
    public static final String FILTER_EDITOR_CHOICE_GAMES = "editor-choice-games";
    public static final String FILTER_EDITOR_CHOICE_APPS = "editor-choice-apps";
    public static final String FILTER_POPULARITY = "popularity";
    public static final String FILTER_BEST_SELLERS = "BEST_SELLERS";
    public static final String FILTER_MCI = "mci";
    public static final String FILTER_IRANIAN = "avvalmarket_originated";


    public static final String TYPE_ALL = "all";
    public static final String TYPE_FREE = "free";
    public static final String TYPE_NONE_FREE = "nonefree";
    /**
     * Shared by createRestUrl and getResultType, so set it before either call to keep the
     * requested path and the decoded type in agreement.
     */
    private String type;

    @Override
    public RestUrl createRestUrl(Map<String, Object> parameters) {

        int startIndex = (Integer) parameters.get(START_INDEX);
        int pageSize = (Integer) parameters.get(PAGE_SIZE);

        // START_INDEX is sent as the page number itself and is not converted from an offset as in
        // the comments command. Only 0 is raised, so 0 and 1 both request page 1 and 2 requests
        // page 2.
        int parameter_StartIndex = (Integer) parameters.get(START_INDEX);
        if (parameter_StartIndex == 0) {
            parameter_StartIndex = parameter_StartIndex + 1;
        }

        String temp;

        if (type != null && "type-audio".equalsIgnoreCase(type)) {
            temp = "books";
        } else {
            temp = "apps";
        }

        // A present category adds &category= between appType and filter; without one the segment
        // is left out. TYPE and FILTER are always concatenated, so a missing one shows as "null".
        if (parameters.get(CATEGORY_ID) != null) {
            // Example: books, start 0, size 20, appType "free", category 5 and filter "top" give
            // "books?page=1&pageSize=20&appType=free&category=5&filter=top".
            String restOperationPath = temp + "?page=" + parameter_StartIndex + "&pageSize=" + pageSize + "&appType=" + parameters.get(TYPE) + "&category=" + parameters.get(CATEGORY_ID) + "&filter=" + parameters.get(FILTER);
            return new RestUrlWithASFID(restOperationPath, null, RestUrl.HttpMethod.GET, null);
        } else {
            String restOperationPath = temp + "?page=" + parameter_StartIndex + "&pageSize=" + pageSize + "&appType=" + parameters.get(TYPE) + "&filter=" + parameters.get(FILTER);
            return new RestUrlWithASFID(restOperationPath, null, RestUrl.HttpMethod.GET, null);
        }
    }

    @Override
    public Type getResultType() {
        Type resultType;
        // Repeats the test in createRestUrl, so the decoded element type follows the requested
        // path.
        if (type != null && "type-audio".equalsIgnoreCase(type)) {
            resultType = new TypeToken<Collection<Audio>>() {
            }.getType();
        } else {
            resultType = new TypeToken<Collection<App>>() {
            }.getType();
        }
        return resultType;
    }

    public void setType(String type) {
        this.type = type;
    }
}
