package com.garrilin.streannott.background.retrofit;

import com.garrilin.streannott.model.instagram.InstagramUserResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The Instagram API v1 (base URL from R.string.instagram_api_base_url).
 */
public interface ApiInterfaceInstagram {

    @GET("users/self")
    Call<InstagramUserResponse> getUser(@Query("access_token") String accessToken);
}
