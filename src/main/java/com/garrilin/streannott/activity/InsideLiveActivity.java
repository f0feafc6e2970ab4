package com.garrilin.streannott.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.garrilin.streannott.R;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.garrilin.streannott.util.constants.Constants;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user's own live broadcast in the category chosen on InsideLiveConfigActivity (opened first
 * when no category is given). Start registers the stream with the server, which answers the
 * stream id and ingest address; stop ends it. The camera and the stream encoder are devices this
 * build has not: the preview is a placeholder and nothing is sent to the ingest address.
 */
public class InsideLiveActivity extends BaseActivity {

    private static final String TAG = "InsideLiveActivity";

    private TextView mStatusTv;
    private Button mStartBtn;
    private String mCategory;
    private String mStreamId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getIntent().hasExtra(Constants.CATEGORY_KEY)) {
            startActivity(new Intent(this, InsideLiveConfigActivity.class));
            finish();
            return;
        }
        mCategory = getIntent().getStringExtra(Constants.CATEGORY_KEY);
        setContentView(R.layout.activity_inside_live);
        hideGlobalProgress();
        ((TextView) findViewById(R.id.inside_live_category)).setText(mCategory);
        mStatusTv = findViewById(R.id.inside_live_status);
        mStartBtn = findViewById(R.id.inside_live_start);
        mStartBtn.setOnClickListener(v -> {
            if (mStreamId == null) startStream();
            else stopStream();
        });
        mStatusTv.setText(R.string.inside_live_ready);
    }

    private void startStream() {
        mStartBtn.setEnabled(false);
        AppController.getInstance().getApiInterface()
                .startInsideLive(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken(), mCategory)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        mStartBtn.setEnabled(true);
                        if (response.isSuccessful() && response.body() != null && response.body().has("id")) {
                            mStreamId = response.body().get("id").getAsString();
                            mStatusTv.setText(R.string.inside_live_on_air);
                            mStartBtn.setText(R.string.inside_live_stop);
                        } else {
                            mStatusTv.setText(R.string.inside_live_failed);
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        Logger.logError(TAG + " startInsideLive", t);
                        mStartBtn.setEnabled(true);
                        mStatusTv.setText(R.string.inside_live_failed);
                    }
                });
    }

    private void stopStream() {
        String id = mStreamId;
        mStreamId = null;
        mStatusTv.setText(R.string.inside_live_ready);
        mStartBtn.setText(R.string.inside_live_start);
        AppController.getInstance().getApiInterface()
                .stopInsideLive(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken(), id)
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        Logger.logError(TAG + " stopInsideLive", t);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        if (mStreamId != null) stopStream();
        super.onDestroy();
    }
}
