/*
 * Retrofit service for a nearby-places search: getMosques issues a GET on the relative path "json"
 * with location, key, type and rankby as query parameters.
 */
package com.ixrodor.ramzan.utils;

import com.ixrodor.ramzan.models.ApiResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiInterface {

    @GET("json")
    Call<ApiResponse> getMosques(@Query("location") String location, @Query("key") String key, @Query("type") String type, @Query("rankby") String rankby);
}
