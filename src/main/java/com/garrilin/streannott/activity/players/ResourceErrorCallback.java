/*
 * Retrofit callback that acts only on failure. It then shows a short toast with the
 * cannot_see_resources string, and only on devices at API level M (23) or lower. Successful
 * responses are ignored.
 */
package com.garrilin.streannott.activity.players;

import android.os.Build;
import android.widget.Toast;

import com.garrilin.streannott.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*package*/class ResourceErrorCallback implements Callback<Object> {
    final LivePlayerWithAdsActivity outerActivity;
    /*package*/ ResourceErrorCallback(LivePlayerWithAdsActivity livePlayerWithAdsActivity) {
        outerActivity = livePlayerWithAdsActivity;
    }

    @Override
    public void onResponse(Call<Object> call, Response<Object> response) {

    }

    @Override
    public void onFailure(Call<Object> call, Throwable t) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            Toast.makeText(outerActivity, outerActivity.getString(R.string.cannot_see_resources), Toast.LENGTH_SHORT).show();
        }
    }
}
