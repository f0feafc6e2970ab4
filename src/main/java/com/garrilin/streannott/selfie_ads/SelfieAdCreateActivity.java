package com.garrilin.streannott.selfie_ads;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.BaseActivity;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.model.user.UserDTO;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Makes a selfie ad: a photo and a message, uploaded to the selfie-ad server, which shows it as an
 * inside ad once approved. It is paid from the inside-game balance, so a user without balance
 * sees SelfieAdsWithoutCashLayout instead. The camera is a device this build has not: taking a
 * photo gives a blank frame.
 */
public class SelfieAdCreateActivity extends BaseActivity {

    private static final String TAG = "SelfieAdCreateActivity";

    private ImageView mPreview;
    private EditText mMessageEt;
    private TextView mStatusTv;
    private Bitmap mPhoto;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selfie_ad_create);
        hideGlobalProgress();
        mPreview = findViewById(R.id.selfie_preview);
        mMessageEt = findViewById(R.id.selfie_message);
        mStatusTv = findViewById(R.id.selfie_status);
        findViewById(R.id.selfie_take).setOnClickListener(v -> takePhoto());
        findViewById(R.id.selfie_upload).setOnClickListener(v -> upload());

        UserDTO user = SharedPreferencesHelper.getUser();
        boolean hasCash = user != null && user.getBalanceInsideGame() > 0;
        findViewById(R.id.selfie_form).setVisibility(hasCash ? View.VISIBLE : View.GONE);
        findViewById(R.id.selfie_no_cash).setVisibility(hasCash ? View.GONE : View.VISIBLE);
    }

    /**
     * Camera stand-in: a blank frame.
     */
    private void takePhoto() {
        mPhoto = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        new Canvas(mPhoto).drawColor(Color.DKGRAY);
        mPreview.setImageBitmap(mPhoto);
    }

    private void upload() {
        String message = mMessageEt.getText().toString().trim();
        if (mPhoto == null) {
            mStatusTv.setText(R.string.selfie_take_photo_first);
            return;
        }
        if (TextUtils.isEmpty(message)) {
            mMessageEt.setError(getString(R.string.selfie_message_hint));
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        mPhoto.compress(Bitmap.CompressFormat.JPEG, 85, out);
        MultipartBody.Part image = MultipartBody.Part.createFormData("image", "selfie.jpg",
                RequestBody.create(MediaType.parse("image/jpeg"), out.toByteArray()));
        RequestBody text = RequestBody.create(MediaType.parse("text/plain"), message);
        findViewById(R.id.selfie_upload).setEnabled(false);
        AppController.getInstance().getSelfieAdApiInterface()
                .uploadSelfieAd(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken(), text, image)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        findViewById(R.id.selfie_upload).setEnabled(true);
                        mStatusTv.setText(response.isSuccessful() ? R.string.selfie_sent : R.string.selfie_failed);
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        Logger.logError(TAG + " uploadSelfieAd", t);
                        findViewById(R.id.selfie_upload).setEnabled(true);
                        mStatusTv.setText(R.string.selfie_failed);
                    }
                });
    }
}
