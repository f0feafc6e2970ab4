// Stand-in for the Cast framework's
// com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity (Google Play
// services, not served on Maven Central): a full-screen remote for the current cast session with
// the media's title, its position and play/pause and stop buttons.
package com.google.android.gms.cast.framework.media.widget;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class ExpandedControllerActivity extends AppCompatActivity {
    private final Handler handler = new Handler();
    private TextView titleView;
    private TextView positionView;
    private Button playPauseButton;
    private final Runnable refresher = new Runnable() {
        @Override
        public void run() {
            refresh();
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are built in code with fixed English texts; no Cast layout resource, style or
        // images are used.
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        titleView = new TextView(this);
        positionView = new TextView(this);
        playPauseButton = new Button(this);
        playPauseButton.setOnClickListener(v -> {
            RemoteMediaClient client = getRemoteMediaClient();
            if (client != null) {
                client.togglePlayback();
                refresh();
            }
        });
        Button stopButton = new Button(this);
        stopButton.setText("Stop");
        stopButton.setOnClickListener(v -> {
            CastContext.getSharedInstance(this).getSessionManager().endCurrentSession(true);
            finish();
        });
        layout.addView(titleView);
        layout.addView(positionView);
        layout.addView(playPauseButton);
        layout.addView(stopButton);
        setContentView(layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.post(refresher);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(refresher);
    }

    private RemoteMediaClient getRemoteMediaClient() {
        CastSession session = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession();
        return session != null ? session.getRemoteMediaClient() : null;
    }

    private void refresh() {
        RemoteMediaClient client = getRemoteMediaClient();
        MediaInfo info = client != null ? client.getMediaInfo() : null;
        if (info == null) {
            titleView.setText("");
            positionView.setText("");
            playPauseButton.setEnabled(false);
            playPauseButton.setText("Play");
            return;
        }
        MediaMetadata metadata = info.getMetadata();
        titleView.setText(metadata != null && metadata.containsKey(MediaMetadata.KEY_TITLE)
                ? metadata.getString(MediaMetadata.KEY_TITLE) : info.getContentId());
        // Shows whole seconds only, so 65432 ms shows "65 s"; there is no seek bar as in the Cast
        // SDK's controller.
        positionView.setText((client.getApproximateStreamPosition() / 1000) + " s");
        playPauseButton.setEnabled(true);
        playPauseButton.setText(client.isPlaying() ? "Pause" : "Play");
    }
}
