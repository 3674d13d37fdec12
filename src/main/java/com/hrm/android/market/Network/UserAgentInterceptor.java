/*
 * OkHttp interceptor that rebuilds each outgoing request with an added "sdk" header holding the
 * device's Android API level, e.g. "33". addHeader appends, so any existing "sdk" value stays.
 */
package com.hrm.android.market.Network;

import android.os.Build;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class UserAgentInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Request.Builder builder = originalRequest.
                newBuilder();
        builder.addHeader("sdk",
                String.valueOf(Build.VERSION.SDK_INT));
        Request newRequest = builder.build();
        return chain.proceed(newRequest);
    }
}
