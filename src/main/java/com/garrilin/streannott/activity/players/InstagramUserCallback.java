/*
 * Retrofit callback for an Instagram user request made for the player activity. A successful
 * response is not acted on. A failed call is only logged, together with its throwable.
 */
package com.garrilin.streannott.activity.players;

import com.garrilin.streannott.model.instagram.InstagramUserResponse;
import com.garrilin.streannott.util.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*package*/class InstagramUserCallback implements Callback<InstagramUserResponse> {
    final LivePlayerWithAdsActivity outerActivity;
    /*package*/ InstagramUserCallback(LivePlayerWithAdsActivity livePlayerWithAdsActivity) {
        outerActivity = livePlayerWithAdsActivity;
    }

    @Override
    public void onResponse(Call<InstagramUserResponse> call, Response<InstagramUserResponse> response) {
    }

    @Override
    public void onFailure(Call<InstagramUserResponse> call, Throwable t) {
        Logger.logError("getApplicationLayout  erroe ", t);
    }
}
