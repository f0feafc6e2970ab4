package com.garrilin.streannott.activity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.adapter.normal.ChannelListAdapter;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.database.EpgDatabaseHelper;
import com.garrilin.streannott.model.content.Channel;
import com.garrilin.streannott.model.content.ChannelDTO;
import com.garrilin.streannott.model.content.ProgramDTO;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The TV list: every channel of the user with the programme on air from the guide; a tap opens it in
 * the live player, where the live window can be rewound. Channels not yet stored are fetched from the
 * server first.
 */
public class DVRActivity extends BaseActivity {
    private static final String TAG = "DVRActivity";
    private ListView mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dvr);
        mList = findViewById(R.id.dvr_list);
        mList.setEmptyView(findViewById(R.id.dvr_list_empty));
        mList.setOnItemClickListener((parent, view, position, id) -> {
            ChannelDTO channel = SharedPreferencesHelper.getChannelById(((FeaturedContentDTO) parent.getItemAtPosition(position)).getId());
            if (channel != null) {
                startActivity(LivePlayerWithAdsActivity.getIntent(this, new Channel(channel)));
            }
        });

        loadGuide();
        if (SharedPreferencesHelper.getChannels() != null) {
            showChannels();
            return;
        }
        AppController.getInstance().getApiInterface().getChannels(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken())
                .enqueue(new Callback<List<ChannelDTO>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<ChannelDTO>> call, @NonNull Response<List<ChannelDTO>> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            SharedPreferencesHelper.putChannels(response.body());
                        }
                        showChannels();
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<ChannelDTO>> call, @NonNull Throwable t) {
                        Logger.logError(TAG + " getChannels", t);
                        showChannels();
                    }
                });
    }

    /** Fetches the programme guide into the EPG database, dropping what has ended, then shows it. */
    private void loadGuide() {
        AppController.getInstance().getApiInterface().getEpg(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken())
                .enqueue(new Callback<List<ProgramDTO>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<ProgramDTO>> call, @NonNull Response<List<ProgramDTO>> response) {
                        if (!response.isSuccessful() || response.body() == null) return;
                        SQLiteDatabase db = AppController.getInstance().getEpgWritableDatabase();
                        db.beginTransaction();
                        try {
                            EpgDatabaseHelper.deleteProgramsEndedBefore(db, System.currentTimeMillis());
                            for (ProgramDTO program : response.body()) {
                                EpgDatabaseHelper.insertProgram(db, program.getChannelId(), program.getTitle(),
                                        program.getDescription(), program.getStart(), program.getEnd());
                            }
                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                        }
                        showChannels();
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<ProgramDTO>> call, @NonNull Throwable t) {
                        Logger.logError(TAG + " getEpg", t);
                    }
                });
    }

    /** Each channel with the programme on air now, from the EPG database. */
    private void showChannels() {
        List<FeaturedContentDTO> items = new ArrayList<>();
        List<ChannelDTO> channels = SharedPreferencesHelper.getChannels();
        SQLiteDatabase db = AppController.getInstance().getEpgWritableDatabase();
        long now = System.currentTimeMillis();
        if (channels != null) {
            for (ChannelDTO channel : channels) {
                FeaturedContentDTO item = new FeaturedContentDTO(channel, channel.getLogoLightBg(), 2);
                try (Cursor program = EpgDatabaseHelper.getPrograms(db, channel.getId(), now, now + 1)) {
                    if (program.moveToFirst()) {
                        item.setName(getString(R.string.dvr_on_air, channel.getName(),
                                program.getString(program.getColumnIndexOrThrow(EpgDatabaseHelper.COLUMN_TITLE))));
                    }
                }
                items.add(item);
            }
        }
        mList.setAdapter(new ChannelListAdapter(this, items));
    }
}
