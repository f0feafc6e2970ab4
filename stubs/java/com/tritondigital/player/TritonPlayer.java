// Stand-in for the Triton Digital player SDK's com.tritondigital.player.TritonPlayer. It plays no
// audio: play() connects to the backend stand-in (string resource server_base_url) and reads the
// station's current cue point from GET <server>triton/<station_mount>/cuepoint (a flat JSON object,
// e.g. {"cue_type":"track","cue_title":"...","track_artist_name":"...","track_cover_url":"..."}),
// then reports PLAYING and the cue point, or ERROR when the backend does not answer.
package com.tritondigital.player;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class TritonPlayer extends MediaPlayer {
    private static final int TIMEOUT_MS = 10000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String stationUrl;
    // Incremented on stop/release, so an answer that arrives late is dropped.
    private int requestGeneration;
    private float volume = 1f;

    public TritonPlayer(Context context, Bundle settings) {
        String server = context.getString(context.getResources().getIdentifier("server_base_url", "string", context.getPackageName()));
        stationUrl = server + "triton/" + settings.getString("station_mount");
    }

    @Override
    public void play() {
        if (getState() == STATE_RELEASED || getState() == STATE_PLAYING || getState() == STATE_CONNECTING) return;
        // A stop or release before the answer arrives bumps requestGeneration, so the posted
        // result is dropped: play takes 1, stop makes it 2, and the late answer for 1 leaves the
        // state at STOPPED.
        final int generation = ++requestGeneration;
        setState(STATE_CONNECTING);
        new Thread(() -> {
            Bundle cuePoint = null;
            try {
                cuePoint = readCuePoint();
            } catch (IOException | RuntimeException e) {
                cuePoint = null;
            }
            final Bundle result = cuePoint;
            handler.post(() -> {
                if (generation != requestGeneration) return;
                if (result == null) {
                    setState(STATE_ERROR);
                } else {
                    setState(STATE_PLAYING);
                    sendCuePoint(result);
                }
            });
        }, "TritonStandIn-cuepoint").start();
    }

    private Bundle readCuePoint() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(stationUrl + "/cuepoint").openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Cue point request failed: " + connection.getResponseCode());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            JsonObject json = JsonParser.parseString(out.toString("UTF-8")).getAsJsonObject();
            Bundle bundle = new Bundle();
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                // Only primitive values are kept, as strings; objects, arrays and JSON null are
                // dropped.
                if (entry.getValue().isJsonPrimitive()) {
                    bundle.putString(entry.getKey(), entry.getValue().getAsString());
                }
            }
            return bundle;
        } finally {
            connection.disconnect();
        }
    }

    @Override
    public void stop() {
        if (getState() == STATE_RELEASED) return;
        requestGeneration++;
        setState(STATE_STOPPED);
    }

    @Override
    public void release() {
        requestGeneration++;
        setState(STATE_RELEASED);
    }

    @Override
    public void setVolume(float volume) {
        // The value is only stored; no audio plays, so it changes nothing heard.
        this.volume = volume;
    }

    public String getCastStreamingUrl() {
        return stationUrl + "/stream";
    }
}
