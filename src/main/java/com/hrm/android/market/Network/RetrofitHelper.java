/*
 * Builds the Retrofit clients that reach the app's two servers: the store's own API at URL_BASE
 * and the push-notification host. Each factory method makes a fresh OkHttpClient with 120-second
 * connect, read and write timeouts. It wraps that client in a Retrofit instance with a Gson
 * converter and returns a RetrofitInterface proxy bound to that base URL. Nothing is cached, so
 * every call creates new clients, each with its own connection pool.
 */
package com.hrm.android.market.Network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitHelper {

    public static RetrofitInterface generalInterface()
    {
        //@Formatter:off
        //Okhttp Constant
        HttpLoggingInterceptor interceptor = new

                HttpLoggingInterceptor();

        // NONE level keeps the headers and body of every request and response, including
        // login, payment and upload traffic, out of the log.
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();

        okHttpBuilder.addInterceptor(interceptor);

        // Each timeout covers one phase on its own, so a slow request can take longer than two
        // minutes in total.
        okHttpBuilder.connectTimeout(120, TimeUnit.SECONDS);

        okHttpBuilder.readTimeout(120, TimeUnit.SECONDS);

        okHttpBuilder.writeTimeout(120, TimeUnit.SECONDS);

        OkHttpClient okHttpClient = okHttpBuilder.build();
        //@Formatter:on

        //Building Retrofit Constant
        Retrofit.Builder retrofitBuilder = new

                Retrofit.Builder();

        // Retrofit rejects a base URL that does not end in "/", and URL_BASE has none, so one is
        // added here.
        retrofitBuilder.baseUrl(ConstHelper.URL_BASE + "/");

        retrofitBuilder.client(okHttpClient);

        //Making Interface
        retrofitBuilder.
                addConverterFactory(GsonConverterFactory.create());

        Retrofit retrofit = retrofitBuilder.build();

        RetrofitInterface retrofitInterface = retrofit.create(RetrofitInterface.class);

        return retrofitInterface;
    }

    public static RetrofitInterface oneSignalInterface() {

        //@Formatter:off
        //Okhttp Constant
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();

        okHttpBuilder.connectTimeout(120, TimeUnit.SECONDS);

        okHttpBuilder.readTimeout(120, TimeUnit.SECONDS);

        okHttpBuilder.writeTimeout(120, TimeUnit.SECONDS);

        OkHttpClient okHttpClient = okHttpBuilder.build();
        //@Formatter:on

        //Building Retrofit Constant
        Retrofit.Builder retrofitBuilder = new

                Retrofit.Builder();

        // Apart from having no logging interceptor and using the push-server base URL, this client
        // matches generalInterface.
        retrofitBuilder.baseUrl(ConstHelper.URL_BASE_ONESIGNAL_ADD + "/");

        retrofitBuilder.client(okHttpClient);

        //Making Interface
        retrofitBuilder.
                addConverterFactory(GsonConverterFactory.create());

        Retrofit retrofit = retrofitBuilder.build();

        RetrofitInterface retrofitInterface = retrofit.create(RetrofitInterface.class);

        return retrofitInterface;
    }

}
