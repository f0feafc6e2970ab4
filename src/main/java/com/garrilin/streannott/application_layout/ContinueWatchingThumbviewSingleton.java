/*
 * Produces the continue-watching row for lists. The type saved last through
 * SharedPreferencesHelper picks which stored item to read, and each branch takes an image URL and
 * a player intent from it, which a tap then starts. Only one instance is created, on the first
 * getInstance call.
 */
package com.garrilin.streannott.application_layout;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.model.content.Channel;
import com.garrilin.streannott.model.content.Radio;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.util.ConnectionHelper;
import com.garrilin.streannott.util.ImageUtil;
import com.garrilin.streannott.util.SharedPreferencesHelper;

/**
 * Builds the continue-watching row: the last played channel, radio or VOD, which opens in the
 * player when tapped. Each call gives a new view, so several lists can show the row at once.
 */
public class ContinueWatchingThumbviewSingleton {

    private static ContinueWatchingThumbviewSingleton mInstance;

    private ContinueWatchingThumbviewSingleton() {
    }

    public static ContinueWatchingThumbviewSingleton getInstance() {
        if (mInstance == null) {
            mInstance = new ContinueWatchingThumbviewSingleton();
        }
        return mInstance;
    }

    public View getView(Context context) {
        // Inflated without a parent, so the row layout params are set by hand to full width and
        // content height.
        View view = LayoutInflater.from(context).inflate(R.layout.view_continue_watching, null, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
        ImageView image = view.findViewById(R.id.continue_watching_image);

        Class<?> type = SharedPreferencesHelper.getLastPlayedType();
        String imageUrl = null;
        Intent intent = null;
        // Types other than these three, or a missing stored item, leave both the URL and the
        // intent null: the default logo shows and taps do nothing.
        if (type == Channel.class) {
            Channel channel = SharedPreferencesHelper.getLastPlayedChannel(Channel.class);
            if (channel != null) {
                imageUrl = channel.getImage();
                // Channels get their intent from the player's own factory, unlike radio and VOD,
                // whose extras are filled here.
                intent = LivePlayerWithAdsActivity.getIntent(context, channel);
            }
        } else if (type == Radio.class) {
            Radio radio = SharedPreferencesHelper.getLastPlayedChannel(Radio.class);
            if (radio != null) {
                // Radios use their player image, and the intent carries the stream URL built from
                // the id and the external stream type.
                imageUrl = radio.getImagePlayer();
                intent = new Intent(context, LivePlayerWithAdsActivity.class);
                intent.putExtra("from", "fromRadio");
                intent.putExtra("URL", ConnectionHelper.getRadioURL(radio.getId(), radio.getExternalStreamType()));
                intent.putExtra("intentRadio", radio);
            }
        } else if (type == VideoOnDemand.class) {
            VideoOnDemand vod = SharedPreferencesHelper.getLastPlayedChannel(VideoOnDemand.class);
            if (vod != null) {
                imageUrl = vod.getImage();
                intent = new Intent(context, LivePlayerWithAdsActivity.class);
                intent.putExtra("from", "fromVod");
                intent.putExtra("intentVod", vod);
                // The VOD URL depends on the id alone.
                intent.putExtra("URL", ConnectionHelper.getVodURL(vod.getId()));
            }
        }

        if (!TextUtils.isEmpty(imageUrl)) {
            ImageUtil.setImage(image, imageUrl);
        } else {
            image.setImageResource(R.mipmap.default_channel_logo);
        }
        // The lambda needs an effectively final copy, since intent is reassigned above.
        final Intent playIntent = intent;
        view.setOnClickListener(v -> {
            if (playIntent != null) {
                // Started from the view's context rather than the context argument.
                v.getContext().startActivity(playIntent);
            }
        });
        return view;
    }
}
