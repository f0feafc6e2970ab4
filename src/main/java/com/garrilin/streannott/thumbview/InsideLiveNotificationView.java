/*
 * A bar anchored to the bottom of its FrameLayout parent that announces a live stream.
 * showNotification stores the stream id, fills the text and image, and brings the bar to the
 * front. Either button first hides the bar, then reports to the hosting Context only if that
 * Context implements InsideLiveCallback: "watch" reports following true with the stored id, and
 * "close" reports removal. The bar keeps only the id of the last stream it showed.
 */
package com.garrilin.streannott.thumbview;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrilin.streannott.R;
import com.squareup.picasso.Picasso;

/**
 * A bar at the bottom of a screen telling that a user went live, with "watch" and "close". The
 * screen (its Context) implements InsideLiveCallback. Hidden until showNotification.
 */
public class InsideLiveNotificationView extends FrameLayout {

    private final TextView mText;
    private final ImageView mImage;
    private String mStreamingId;

    public interface InsideLiveCallback {
        void onRemoved();

        void onFollowStatusChanged(boolean following, String streamingId);
    }

    public InsideLiveNotificationView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_inside_live_notification, this, true);
        // Bottom gravity only takes effect when the parent is a FrameLayout, because these are
        // FrameLayout params.
        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        mText = findViewById(R.id.inside_live_text);
        mImage = findViewById(R.id.inside_live_image);
        findViewById(R.id.inside_live_watch).setOnClickListener(v -> {
            hideView();
            // The bar hides even when the Context is not a callback, so a tap always closes it.
            if (getContext() instanceof InsideLiveCallback) {
                ((InsideLiveCallback) getContext()).onFollowStatusChanged(true, mStreamingId);
            }
        });
        findViewById(R.id.inside_live_close).setOnClickListener(v -> {
            hideView();
            if (getContext() instanceof InsideLiveCallback) {
                ((InsideLiveCallback) getContext()).onRemoved();
            }
        });
        setVisibility(GONE);
    }

    public void showNotification(String id, String text, String imgUrl, boolean fromSystemNotification) {
        mStreamingId = id;
        mText.setText(text);
        // Resetting to the launcher icon first keeps the previous stream's picture from showing
        // while the new one loads, and leaves the icon in place when there is no URL.
        mImage.setImageResource(R.mipmap.ic_launcher);
        if (!TextUtils.isEmpty(imgUrl)) {
            Picasso.get().load(imgUrl).into(mImage);
        }
        setVisibility(VISIBLE);
        // Brings the bar above the sibling views added after it.
        bringToFront();
    }

    public void hideView() {
        setVisibility(GONE);
    }
}
