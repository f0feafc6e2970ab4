package com.garrilin.streannott.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.adapter.normal.ChannelListAdapter;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.model.content.Radio;
import com.garrilin.streannott.model.content.RadioDTO;
import com.garrilin.streannott.model.content.Triton;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.util.ConnectionHelper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the Triton stations and radios; a tap plays the station in the full player. Radios not yet
 * stored are fetched from the server first.
 */
public class RadioActivity extends BaseActivity {
    private static final String TAG = "RadioActivity";
    private ListView mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio);
        mList = findViewById(R.id.radio_list);
        mList.setEmptyView(findViewById(R.id.radio_list_empty));
        mList.setOnItemClickListener((parent, view, position, id) ->
                onStationClicked((FeaturedContentDTO) parent.getItemAtPosition(position)));

        if (SharedPreferencesHelper.getRadios() != null) {
            showStations();
            return;
        }
        AppController.getInstance().getApiInterface().getRadios(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken())
                .enqueue(new Callback<List<RadioDTO>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<RadioDTO>> call, @NonNull Response<List<RadioDTO>> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            SharedPreferencesHelper.putRadios(response.body());
                        }
                        showStations();
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<RadioDTO>> call, @NonNull Throwable t) {
                        Logger.logError(TAG + " getRadios", t);
                        showStations();
                    }
                });
    }

    private void showStations() {
        List<FeaturedContentDTO> stations = new ArrayList<>();
        List<Triton> tritons = SharedPreferencesHelper.getTritonStations();
        if (tritons != null) {
            for (Triton triton : tritons) {
                stations.add(new FeaturedContentDTO(triton, triton.getImage(), 2));
            }
        }
        List<RadioDTO> radios = SharedPreferencesHelper.getRadios();
        if (radios != null) {
            for (RadioDTO radio : radios) {
                stations.add(new FeaturedContentDTO(new Radio(radio, null), radio.getImageLightBg()));
            }
        }
        mList.setAdapter(new ChannelListAdapter(this, stations));
    }

    private void onStationClicked(FeaturedContentDTO item) {
        Intent intent = new Intent(this, LivePlayerWithAdsActivity.class);
        if ("triton".equals(item.getType())) {
            for (Triton triton : SharedPreferencesHelper.getTritonStations()) {
                if (triton.getId().equals(item.getId())) {
                    intent.putExtra("from", "fromTriton");
                    intent.putExtra("intentTriton", triton);
                    startActivity(intent);
                    return;
                }
            }
            return;
        }
        RadioDTO radioDTO = SharedPreferencesHelper.getRadioById(item.getId());
        if (radioDTO == null) return;
        Radio radio = new Radio(radioDTO, null);
        intent.putExtra("from", "fromRadio");
        intent.putExtra("URL", ConnectionHelper.getRadioURL(radio.getId(), radio.getExternalStreamType()));
        intent.putExtra("intentRadio", radio);
        startActivity(intent);
    }
}
