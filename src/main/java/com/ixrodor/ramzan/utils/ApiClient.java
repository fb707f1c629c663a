package com.ixrodor.ramzan.utils;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit for the Places nearby-search service. The system property "nearbysearch.url"
 * points it at another base URL (e.g. the local stand-in server).
 */
public class ApiClient {

    private static Retrofit retrofit = null;

    public static Retrofit getClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("nearbysearch.url", AppConstants.BASE_URL_PROD))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
