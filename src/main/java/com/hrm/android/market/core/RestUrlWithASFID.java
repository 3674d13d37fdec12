/*
 * Extends RestUrl so that requests carry an ASFID header taken from MainActivity.ASFID unless the
 * caller already set one. The header is filled both at construction and again whenever headers are
 * read.
 */
package com.hrm.android.market.core;

import com.hrm.android.core.network.RestUrl;
import com.hrm.android.market.main.view.MainActivity;

import java.util.HashMap;
import java.util.Map;

public class RestUrlWithASFID extends RestUrl {

    private static String cachedAsfid = null;

    public RestUrlWithASFID(String url, Map<String, String> headers,
                             HttpMethod method, String bodyParamsPayload) {
        super(url, headers, method, bodyParamsPayload);
        if(headers == null) {
            headers = new HashMap<String, String>();
        }
        // A caller-supplied ASFID is kept; only a missing key is filled.
        if(!headers.containsKey("ASFID")) {
            headers.put("ASFID", MainActivity.ASFID);
        }

        super.setHeaders(headers);
    }
    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();

        // Checked again on read because the headers may have been replaced after construction; the
        // value comes from MainActivity.ASFID at this moment.
        if(!headers.containsKey("ASFID")) {
            headers.put("ASFID",MainActivity.ASFID);
        }


        return headers;
    }
}
