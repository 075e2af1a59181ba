package com.telriza.tamilactressalbum.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds one lazily built Retrofit instance shared by all callers.
 */
public class ServiceGenerator {

    /**
     * This URL has no path, so CreateService paths resolve from the root. If a path segment is
     * added here it must end with "/", which Retrofit checks when building. The system property
     * api.base.url, where set, takes its place.
     */
    public static final String API_BASE_URL = "https://albumapp.example";

    private static Retrofit retrofit = null;

    /**
     * Builds the client on the first call and returns the same instance on later calls.
     */
    public static Retrofit getClient() {
        if (retrofit == null) {
            // The HTTP client keeps builder defaults. No interceptors or timeouts are set here.
            OkHttpClient okHttpClient = new OkHttpClient.Builder().build();

            // Gson built with a default builder's settings, made lenient
            Gson gson = new GsonBuilder().setLenient().create();
            // Non-Call return types in CreateService go through the RxJava call adapter. The Gson
            // converter parses responses into the models and writes DefaultObject as the request
            // body.
            retrofit = new Retrofit.Builder()
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .baseUrl(System.getProperty("api.base.url", API_BASE_URL)).addConverterFactory(GsonConverterFactory.create(gson))
                    .client(okHttpClient)
                    .build();
        }

        return retrofit;
    }
}
