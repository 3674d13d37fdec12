/*
 * Describes the GET call that fetches the category list. The endpoint path is chosen from the type
 * set beforehand, and the response is parsed as a list of Category. setType has to run before
 * createRestUrl for the books path to be chosen; with no type or any other value the apps path is
 * used.
 */
package com.hrm.android.market.category.rest;

import com.google.gson.reflect.TypeToken;
import com.hrm.android.core.network.RestCommand;
import com.hrm.android.core.network.RestUrl;
import com.hrm.android.market.category.Category;
import com.hrm.android.market.core.RestUrlWithASFID;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class GetAllCategoriesRestCommand extends RestCommand<Void, List<Category>> {

    public final static String REST_COMMAND_NAME = "GetAllCategoriesRestCommand";
    public final static String REST_COMMAND_NAME_AUDIO = "GetAudioCategoriesRestCommand";
    private String type;

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public RestUrl createRestUrl(Map<String, Object> params) {
        String restUrl = "apps/categories";
        // The comparison ignores case and is made on the literal, so a null type is simply not a
        // match.
        if ("type-audio".equalsIgnoreCase(this.type))
            restUrl = "books/categories";

        return new RestUrlWithASFID(restUrl, null, RestUrl.HttpMethod.GET, null);
    }

    @Override
    public Type getResultType() {
        // The anonymous TypeToken subclass keeps the generic argument, so the parser gets
        // List<Category> and not a raw List.
        Type type = new TypeToken<List<Category>>() {
        }.getType();
        return type;
    }
}
