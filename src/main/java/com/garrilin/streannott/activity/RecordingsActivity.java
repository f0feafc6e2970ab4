package com.garrilin.streannott.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.adapter.normal.ChannelListAdapter;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user's recordings, fetched from the server; a tap plays the recording (its url) in the full
 * player.
 */
public class RecordingsActivity extends BaseActivity {
    private static final String TAG = "RecordingsActivity";
    private ListView mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recordings);
        mList = findViewById(R.id.recordings_list);
        mList.setEmptyView(findViewById(R.id.recordings_list_empty));
        mList.setOnItemClickListener((parent, view, position, id) -> {
            FeaturedContentDTO recording = (FeaturedContentDTO) parent.getItemAtPosition(position);
            if (TextUtils.isEmpty(recording.getUrl())) return;
            Intent intent = new Intent(this, LivePlayerWithAdsActivity.class);
            intent.putExtra("from", "fromVod");
            intent.putExtra("intentVod", new VideoOnDemand(recording));
            intent.putExtra("URL", recording.getUrl());
            startActivity(intent);
        });

        AppController.getInstance().getApiInterface().getRecordings(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken())
                .enqueue(new Callback<List<FeaturedContentDTO>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<FeaturedContentDTO>> call, @NonNull Response<List<FeaturedContentDTO>> response) {
                        List<FeaturedContentDTO> recordings = response.isSuccessful() && response.body() != null ? response.body() : new ArrayList<>();
                        mList.setAdapter(new ChannelListAdapter(RecordingsActivity.this, recordings));
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<FeaturedContentDTO>> call, @NonNull Throwable t) {
                        Logger.logError(TAG + " getRecordings", t);
                        mList.setAdapter(new ChannelListAdapter(RecordingsActivity.this, new ArrayList<>()));
                    }
                });
    }
}
