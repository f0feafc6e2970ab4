/*
 * Lets the user pick a category and open InsideLiveActivity once camera, microphone and storage
 * permissions are all granted. onCreate starts an asynchronous API call that fills items and the
 * spinner, wires the start button, then checks permissions. The authorized flag is written by
 * verifyPermissions and onRequestPermissionsResult. It decides whether the button starts streaming
 * or shows a Snackbar whose action asks for permissions again. start maps the spinner position
 * back into items to pass the chosen category name.
 */
package com.garrilin.streannott.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.google.android.material.snackbar.Snackbar;
import com.garrilin.streannott.R;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.model.content.CategoryDTO;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.constants.Constants;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InsideLiveConfigActivity extends BaseActivity {

    Spinner categoryDropDown;
    private static final int REQUEST_STREAM = 1;
    private static String[] PERMISSIONS_STREAM = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    /**
     * Stays false until all three permissions are confirmed, either when they are checked or in
     * the permission result callback.
     */
    boolean authorized = false;
    /**
     * Category names in spinner order. The adapter wraps this list, so a spinner position is also
     * an index here.
     */
    ArrayList<String> items = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inside_live_config);
        categoryDropDown = findViewById(R.id.categoryDropDown);

        getCategories();

        findViewById(R.id.btn_start).setOnClickListener(v -> {
            if (authorized) {
                start();
            } else
                Snackbar.make(getWindow().getDecorView().getRootView(), "streaming need permissions!", Snackbar.LENGTH_LONG)
                        .setAction("auth", v1 -> verifyPermissions()).show();
        });
        verifyPermissions();
    }

    private void start() {
        // The position is -1 while nothing is selected, for example before categories load or when
        // none came back, and then the intent carries no category extra.
        int category = categoryDropDown.getSelectedItemPosition();
        Intent intent = new Intent(this, InsideLiveActivity.class);
        if (category > -1) {
            intent.putExtra(Constants.CATEGORY_KEY, items.get(category));
        }
        startActivity(intent);
    }

    public void verifyPermissions() {

        int permissionCamera = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);
        int permissionRECORD = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO);
        int permissionStorage = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);


        // Requesting permissions is asynchronous, so the flag is cleared here and can only turn
        // true later in onRequestPermissionsResult.
        if (permissionCamera == PackageManager.PERMISSION_GRANTED && permissionRECORD == PackageManager.PERMISSION_GRANTED && permissionStorage == PackageManager.PERMISSION_GRANTED) {
            authorized = true;
        } else {
            ActivityCompat.requestPermissions(
                    this,
                    PERMISSIONS_STREAM,
                    REQUEST_STREAM
            );
            authorized = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is empty when the request was interrupted
        if (requestCode == REQUEST_STREAM && grantResults.length >= 3) {
            // Indexes follow PERMISSIONS_STREAM order: camera, audio, storage. A denial leaves the
            // flag unchanged, so it keeps the false set by verifyPermissions.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                authorized = true;
            }
        }
    }

    private void getCategories() {
        AppController.getInstance().getApiInterface().getInsideLiveCategory("5d446a972cdc697896102705")
                .enqueue(new Callback<List<CategoryDTO>>() {
                    @Override
                    public void onResponse(Call<List<CategoryDTO>> call, Response<List<CategoryDTO>> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            for (CategoryDTO dto : response.body()) {
                                // Only the first category info's name is shown. Entries with an
                                // empty list or a null first element are skipped, so three DTOs
                                // where one has an empty list give two spinner rows.
                                if (dto.getCategoryInfos().size() > 0 && dto.getCategoryInfos().get(0) != null)
                                    items.add(dto.getCategoryInfos().get(0).getName());
                            }
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(InsideLiveConfigActivity.this, android.R.layout.
                                    simple_spinner_dropdown_item, items);
                            categoryDropDown.setAdapter(adapter);
                        } else {
                            // On an unsuccessful or empty response the spinner gets no adapter, so
                            // start sends no category.
                            Logger.log("getServerTime  response " + response.raw().toString());
                        }
                    }

                    @Override
                    public void onFailure(Call<List<CategoryDTO>> call, Throwable t) {
                        Logger.logError("getServerTime  errore ", t);
                    }
                });
    }

}
