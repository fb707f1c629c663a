package com.ixrodor.ramzan.utils;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit for the Places nearby-search service. The system property "nearbysearch.url"
 * points it at another base URL (e.g. the local stand-in server). Callbacks run on the main
 * thread, as Retrofit does by itself only on Dalvik.
 */
public class ApiClient {

    private static Retrofit retrofit = null;

    public static Retrofit getClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("nearbysearch.url", AppConstants.BASE_URL_PROD))
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
        return retrofit;
    }
}
