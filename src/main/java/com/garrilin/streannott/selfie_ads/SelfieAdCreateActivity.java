/*
 * Builds and uploads a selfie ad from one screen. The take and pick buttons start the camera or
 * the gallery for a result. onActivityResult turns either answer into a Bitmap, and showPhoto
 * stores and previews it, so mPhoto holds the last picture successfully chosen. The upload button
 * runs upload, which needs a photo and non-blank text, compresses the photo to JPEG in memory and
 * sends it with the text as a multipart request, together with both auth tokens, through the
 * selfie-ad API. The button stays disabled from sending until a callback answers, and the status
 * line reports the outcome.
 */
package com.garrilin.streannott.selfie_ads;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.BaseActivity;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Makes a selfie ad: a picture taken with the device's camera or picked from its gallery, and the
 * ad's text (its name), uploaded to the selfie-ad server, which shows it as an inside ad of type
 * "selfie_ad" once approved.
 */
public class SelfieAdCreateActivity extends BaseActivity {

    private static final String TAG = "SelfieAdCreateActivity";
    /**
     * The request codes tell onActivityResult which source answered. They only need to differ from
     * each other and from any other request this activity starts.
     */
    private static final int REQUEST_TAKE = 1;
    private static final int REQUEST_PICK = 2;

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
        // the device's camera answers the picture in the extra "data"; its gallery answers a content URI
        findViewById(R.id.selfie_take).setOnClickListener(v ->
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_TAKE));
        findViewById(R.id.selfie_pick).setOnClickListener(v ->
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK));
        findViewById(R.id.selfie_upload).setOnClickListener(v -> upload());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns a result code other than RESULT_OK, and returning early here
        // keeps the previous photo.
        if (resultCode != RESULT_OK || data == null) return;
        if (requestCode == REQUEST_TAKE && data.getExtras() != null) {
            // Without an output URI, the capture intent returns only a small thumbnail Bitmap. A
            // missing "data" extra gives null, which showPhoto ignores.
            showPhoto((Bitmap) data.getExtras().get("data"));
        } else if (requestCode == REQUEST_PICK && data.getData() != null) {
            // The stream is closed by try-with-resources. decodeStream returns null for data that
            // is not an image, and an unreadable URI throws and is only logged, so the user sees
            // no status.
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                showPhoto(BitmapFactory.decodeStream(in));
            } catch (Exception e) {
                Logger.logError(TAG + " pick", e);
            }
        }
    }

    private void showPhoto(Bitmap photo) {
        // A null photo leaves the previous picture and its preview in place.
        if (photo == null) return;
        mPhoto = photo;
        mPreview.setImageBitmap(mPhoto);
    }

    private void upload() {
        // trim makes a text of only spaces count as empty.
        String message = mMessageEt.getText().toString().trim();
        // The photo is checked before the text, so when both are missing only the photo message
        // appears.
        if (mPhoto == null) {
            mStatusTv.setText(R.string.selfie_take_photo_first);
            return;
        }
        if (TextUtils.isEmpty(message)) {
            mMessageEt.setError(getString(R.string.selfie_message_hint));
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 85 of 100. The whole compressed image is held in memory, then copied into a byte
        // array for the request.
        mPhoto.compress(Bitmap.CompressFormat.JPEG, 85, out);
        // The picture goes as the form part "image" with the file name selfie.jpg, and the text
        // goes as a separate text/plain part.
        MultipartBody.Part image = MultipartBody.Part.createFormData("image", "selfie.jpg",
                RequestBody.create(MediaType.parse("image/jpeg"), out.toByteArray()));
        RequestBody text = RequestBody.create(MediaType.parse("text/plain"), message);
        // Disabled before enqueueing so that a second tap cannot send a duplicate. Both callbacks
        // enable it again.
        findViewById(R.id.selfie_upload).setEnabled(false);
        AppController.getInstance().getSelfieAdApiInterface()
                .uploadSelfieAd(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken(), text, image)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // On Android, Retrofit delivers callbacks on the main thread, so views can
                        // be touched here. Any non-2xx answer counts as failed.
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
