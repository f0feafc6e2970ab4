/*
 * Keeps one process-wide SimpleExoPlayer set up for Widevine DRM from a license URL, along with
 * the bandwidth meter, track selector and adaptive selection factory it was built with, and
 * manages audio focus around its playback. getInstance hands out the single instance;
 * instantiatePlayer has to run before getPlayer or the getters return anything but null, and each
 * call rebuilds every component. A player listener requests focus when playback becomes ready and
 * releases it when playback ends, while the focus listener pauses or resumes the shared player.
 * mAudioFocusState links the two: -1 means focus is not requested, and otherwise it holds the last
 * request result or focus change. The surface texture callbacks only write log lines.
 */
package com.zalvomex.exo2player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.util.Log;
import android.view.TextureView;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class ExoPlayerSingleton implements TextureView.SurfaceTextureListener {
    /**
     * Static, so all callers share one player; it stays null until instantiatePlayer runs.
     */
    private static SimpleExoPlayer mPlayer;
    private static ExoPlayerSingleton mInstance;
    private AudioManager mAudioManager;
    /**
     * -1 means focus has not been requested; any other value is the last requestAudioFocus result
     * or focus change code.
     */
    private int mAudioFocusState = -1;
    private DefaultBandwidthMeter mBandwidthMeter;
    private DefaultTrackSelector mTrackSelector;
    private AdaptiveTrackSelection.Factory mVideoTrackSelectionFactory;
    /**
     * Focus changes drive the shared player directly; codes other than the three handled below are
     * only recorded in mAudioFocusState.
     */
    private AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            mAudioFocusState = focusChange;
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    mPlayer.setPlayWhenReady(true);
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    mPlayer.setPlayWhenReady(false);
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    mPlayer.setPlayWhenReady(false);
                    // A permanent loss both pauses playback and gives focus back to the system.
                    releaseAudioFocus();
                    break;
            }
        }
    };

    private ExoPlayerSingleton() {

    }

    /**
     * Created on the first call; later calls return the same object.
     */
    public static ExoPlayerSingleton getInstance() {
        if (mInstance == null) {
            mInstance = new ExoPlayerSingleton();
        }
        return mInstance;
    }

    public SimpleExoPlayer getPlayer() {
        return mPlayer;
    }

    /**
     * Every call releases the previous player, then builds a new one and overwrites the shared
     * reference. The application context is used so the player does not keep the caller alive.
     */
    public SimpleExoPlayer instantiatePlayer(Context ctx, String licenceURL) {
        if (mPlayer != null) mPlayer.release();
        createPlayer(ctx.getApplicationContext(), licenceURL);
        return mPlayer;
    }


    public DefaultBandwidthMeter getBandWithMeter() {
        return mBandwidthMeter;
    }

    public DefaultTrackSelector getTrackSelctor() {
        return mTrackSelector;
    }

    public AdaptiveTrackSelection.Factory getVideoTrackSelectionFactory() {
        return mVideoTrackSelectionFactory;
    }


    /**
     * Builds a Widevine session manager whose license requests go over HTTP to laURL, with a user
     * agent made from the app_name string.
     */
    private DrmSessionManager<FrameworkMediaCrypto> buildOnlineDrmSessionManager(String laURL, Context context) throws UnsupportedDrmException {
        DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory(Util.getUserAgent(context, context.getString(R.string.app_name)));
        HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(laURL, dataSourceFactory);
        return DefaultDrmSessionManager.newWidevineInstance(drmCallback, null, null, null);
    }


    private void createPlayer(Context ctx, String licenceURL) {
        createAudioManager(ctx);
        mBandwidthMeter = new DefaultBandwidthMeter();
        // Per ExoPlayer's constructor: raise quality after at least 5000 ms of buffer, lower it
        // when below 10000 ms, keep 10000 ms after a discard, and count on the full measured
        // bandwidth (fraction 1).
        mVideoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(5000, 10000, 10000, 1);
        mTrackSelector = new DefaultTrackSelector(mVideoTrackSelectionFactory);
        // If Widevine is unsupported the exception is only printed and null is passed on, so the
        // renderers are built without a DRM session manager.
        DrmSessionManager<FrameworkMediaCrypto> drmSessionManager = null;
        try {
            drmSessionManager = buildOnlineDrmSessionManager(licenceURL, ctx);
        } catch (UnsupportedDrmException e) {
            e.printStackTrace();
        }
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(ctx.getApplicationContext(), drmSessionManager);
        mPlayer = ExoPlayerFactory.newSimpleInstance(ctx.getApplicationContext(), renderersFactory, mTrackSelector);
        mPlayer.addListener(new Player.EventListener() {

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                // Focus is requested only when the player is about to play and has no request
                // outstanding.
                if (playWhenReady && playbackState == Player.STATE_READY && mAudioFocusState == -1) {
                    requestAudioFocus();
                }

                // Focus is released when playback ends, and the state goes back to -1 so the next
                // ready playback asks for it again.
                if (mAudioFocusState != -1 && playbackState == Player.STATE_ENDED) {
                    releaseAudioFocus();
                    mAudioFocusState = -1;
                }
            }
        });
    }


    /**
     * Must run before the focus methods, which do nothing while mAudioManager is null.
     */
    private void createAudioManager(Context ctx) {
        mAudioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
    }

    private void requestAudioFocus() {
        if (mAudioManager != null) {
            // The result replaces -1, so later ready states do not ask again until playback ends
            // and resets it.
            mAudioFocusState = mAudioManager.requestAudioFocus(mOnAudioFocusChangeListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    private void releaseAudioFocus() {
        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
        }
    }


    /**
     * The surface callbacks only log; nothing here connects the SurfaceTexture to the player.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        Log.d("T", "onSurfaceTextureAvailable: test123 " + surfaceTexture);
        Log.d("T", "onSurfaceTextureAvailable: test123 " + width);
        Log.d("T", "onSurfaceTextureAvailable: test123 " + height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        Log.d("t", "onSurfaceTextureSizeChanged: test123 " + surfaceTexture);
        Log.d("t", "onSurfaceTextureSizeChanged: test123 " + width);
        Log.d("t", "onSurfaceTextureSizeChanged: test123 " + height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        Log.d("t", "onSurfaceTextureUpdated: test123 " + surfaceTexture);
    }
}
