package com.telriza.tamilactressalbum.network;

import com.google.gson.internal.Excluder;
import com.google.gson.internal.sql.a_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import l8.a0_2;
import l8.c_2;
import l8.j_2;
import l8.v_2;
import l8.w_2;

import o9.b0_2;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds one lazily built Retrofit instance shared by all callers.
 */
public class ServiceGenerator {

    /**
     * This URL has no path, so CreateService paths resolve from the root. If a path segment is
     * added here it must end with "/", which Retrofit checks when building.
     */
    public static final String API_BASE_URL = "https://albumapp.example";

    private static Retrofit retrofit = null;

    /**
     * Builds the client on the first call and returns the same instance on later calls.
     */
    public static Retrofit getClient() {
        if (retrofit == null) {
            // The HTTP client keeps builder defaults. No interceptors or timeouts are set here.
            b0_2.a_2 builder = new b0_2.a_2();
            b0_2 okHttpClient = new b0_2(builder);

            // Gson built with the same settings a default builder would use
            Excluder excluder = Excluder.j;
            v_2 longSerializationPolicy = v_2.DEFAULT;
            c_2 fieldNamingPolicy = c_2.IDENTITY;
            HashMap instanceCreators = new HashMap<>();
            List<a0_2> factories = new ArrayList<>();
            List hierarchyFactories = new ArrayList<>();
            w_2 objectToNumberStrategy = w_2.DOUBLE;
            w_2 numberToNumberStrategy = w_2.LAZILY_PARSED_NUMBER;
            int factoryCount = factories.size();
            // Room for both factory lists plus 3 more. With both lists empty, as here, the
            // capacity is 0 + 0 + 3 = 3.
            int capacity = hierarchyFactories.size() + factoryCount + 3;
            ArrayList allFactories = new ArrayList<>(capacity);
            allFactories.addAll(factories);
            // Reversed so that later-added factories are consulted first. With both lists empty,
            // neither reversal changes anything.
            Collections.reverse(allFactories);
            ArrayList reversedHierarchyFactories = new ArrayList<>(hierarchyFactories);
            Collections.reverse(reversedHierarchyFactories);
            allFactories.addAll(reversedHierarchyFactories);
            boolean sqlTypesSupported = a_2.a;
            j_2 gson = new j_2(excluder, fieldNamingPolicy, instanceCreators, false, false, false, true, false, true,
                    false, longSerializationPolicy, null, 2, 2, factories, hierarchyFactories, allFactories,
                    objectToNumberStrategy, numberToNumberStrategy);
            // Non-Call return types in CreateService go through the RxJava call adapter. The Gson
            // converter parses responses into the models and writes DefaultObject as the request
            // body.
            retrofit = new Retrofit.Builder()
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .baseUrl(API_BASE_URL).addConverterFactory(GsonConverterFactory.create(gson))
                    .client(okHttpClient)
                    .build();
        }

        return retrofit;
    }
}
