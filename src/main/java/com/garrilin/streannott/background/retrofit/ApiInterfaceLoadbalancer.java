package com.garrilin.streannott.background.retrofit;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * The load balancer API (lbApiUrl from getServerUrl), which follows the streams being watched.
 */
public interface ApiInterfaceLoadbalancer {

    /** Tells the load balancer that this device stopped its stream. */
    @FormUrlEncoded
    @POST("stream-end")
    Call<Void> sendStreamEnd(@Header("Authorization") String fullAccessToken, @Field("deviceId") String deviceId);
}
