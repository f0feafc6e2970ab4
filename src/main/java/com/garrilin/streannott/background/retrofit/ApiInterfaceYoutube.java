/*
 * Declares two read-only requests as cold RxJava Observables, so nothing is sent until something
 * subscribes.
 */
package com.garrilin.streannott.background.retrofit;

import com.garrilin.streannott.model.youtube.YoutubeReponse;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The YouTube Data API v3 (base URL from R.string.youtube_api_base_url).
 */
public interface ApiInterfaceYoutube {

    /**
     * maxResults caps how many playlist items one response holds.
     */
    @GET("playlistItems")
    Observable<YoutubeReponse> getPlaylistItems(@Query("part") String part, @Query("playlistId") String playlistId,
                                                @Query("maxResults") int maxResults, @Query("key") String key);

    /**
     * id may hold several video ids joined by commas, all fetched in one request.
     */
    @GET("videos")
    Observable<YoutubeReponse> getVideos(@Query("part") String part, @Query("id") String id, @Query("key") String key);
}
