/*
 * Plays video through one of two outputs inside a single FrameLayout: the ExoPlayer shared through
 * ExoPlayerSingleton, or a platform VideoView. While a station overlay is shown, play state goes
 * to the station player singleton instead. play() stops the old output and starts an RxJava
 * pipeline: on an IO thread it resolves redirects and downloads the progress and preview images,
 * and on the main thread it picks a DASH, HLS or progressive source by file extension or hands the
 * URI to the VideoView. ExoPlayer state events drive the loading image, up to two automatic
 * replays per run of errors, and the PlayerListener callbacks. Side containers, a replaceable
 * controller row and an overlay slot let callers place their own views around or over the video.
 */
package com.zalvomex.exo2player;

import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.example.tritonmediaplayer.TritonMediaPlayerSingleton;
import com.github.rubensousa.previewseekbar.exoplayer.PreviewTimeBarLayout;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Implements both PlayerInstance and PlayerViewInstance itself, so getPlayer and getPlayerView
 * hand back this same object. Every routing method picks its target by comparing currentPlayer
 * against the singleton's ExoPlayer.
 */
public class Player extends FrameLayout implements PlayerInstance, PlayerViewInstance {
    private static final String TAG = "EXOPlayer";
    private ExoPlayerManager exoPlayerManager;
    private LinearLayout playerWrapper;
    private PlayerView playerView;
    private Uri uri;
    private String url;
    private String previewUrl;
    private FrameLayout containerLeft;
    private FrameLayout containerRight;
    private ImageView player_size;
    private PreviewTimeBarLayout previewTimeBarLayout;
    private Bitmap streamImage;
    private Bitmap progressImage;
    private ImageView artwork;
    private LinearLayout loadingImageWrapper;
    private DefaultTrackSelector trackSelector;
    private TrackSelectionHelper trackSelectionHelper;
    private boolean isViewSplittable;
    /**
     * Holds either the ExoPlayer from ExoPlayerSingleton or mVideoView, compared by identity
     * everywhere. Only setCurrentPlayer changes it, and it stays null if inflation failed.
     */
    private Object currentPlayer;
    private DefaultBandwidthMeter bandwidthMeter;
    /**
     * Controller visibility as last reported by the PlayerView listener; it reads true before the
     * first report arrives.
     */
    private boolean isControllerVisible = true;
    /**
     * Controller setting last asked for through setUseController. play() switches the ExoPlayer
     * controller off, and onPlayerPrepared puts this value back once the stream is ready.
     */
    private boolean controllerState = true;
    private boolean canSeek = true;
    private String progressUrl;
    /**
     * True from play() until the stream counts as prepared. It is cleared by the VideoView
     * prepared callback, by the delayed task in onPlayerPrepared, or after the last failed retry.
     * restartStream does nothing while it is set, and onPlayerPrepared acts only while it is set.
     */
    private boolean isPreparing = false;
    private boolean followRedirects;
    private PlayerListener mCallback;
    private PlayerController mMediaController;
    /**
     * Set by release() and cleared by play(). Both stages of the play pipeline check it, so image
     * downloads and source selection still queued from an earlier play() stop after a release.
     */
    private boolean mPlayerReleased;
    private VideoView mVideoView;
    /**
     * The MediaPlayer handed over by the VideoView prepared callback. It is null until the first
     * native preparation, so setVolume then drops the request and getDuration reports
     * C.TIME_UNSET.
     */
    private MediaPlayer mMediaPlayer;
    private ImageView mProgressIv;
    private TritonMediaPlayerSingleton.Listener mTritonListener;
    private ImageButton exoNext;
    private View mOverlayView = null;
    /**
     * Number of automatic replays done for the current run of ExoPlayer errors. It is reset to
     * zero on STATE_READY and after giving up.
     */
    private int retries = 0;
    private Thread hlsThread;
    /**
     * Which source builder ran last, so onPlayerError can rebuild the same kind of source. While
     * it is NONE, an error only raises the retry count and nothing is replayed.
     */
    private StreamType mStreamType = StreamType.NONE;
    /**
     * Kept in a field so the same listener object can be removed on detach or in removePlayer, and
     * added again on attach.
     */
    private com.google.android.exoplayer2.Player.EventListener mExoListener;
    /**
     * Subscription of the most recent play() pipeline; the next play() disposes it before starting
     * its own.
     */
    private Disposable mPlayDisposable;

    public Player(Context context) {
        super(context);
        init(context);
    }

    public Player(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public Player(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Inflates the layout into this view, binds the child views and wires up the shared ExoPlayer.
     * The order matters: the preview time bar must be bound and tinted before ExoPlayerManager is
     * built with it and set as its preview loader, and createPlayers runs before createPlayer adds
     * the event listener and gives the player to the PlayerView. If inflation throws, the method
     * logs and returns early, leaving every view field null.
     */
    private void init(Context context) {
        // A context that implements PlayerListener, such as a hosting Activity, becomes the
        // callback without a call to setListener.
        if (context instanceof PlayerListener) {
            mCallback = (PlayerListener) context;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View v;
        try {
            v = inflater.inflate(R.layout.view_player, this, true);
        } catch (Exception e) {
            Log.e(TAG, "init: ", e);
            return;
        }
        mVideoView = v.findViewById(R.id.mVideoView);
        setListeners();
        artwork = v.findViewById(R.id.artwork);
        loadingImageWrapper = v.findViewById(R.id.loading_image_wrapper);
        mProgressIv = v.findViewById(R.id.loading_image);
        player_size = v.findViewById(R.id.player_size);
        containerRight = v.findViewById(R.id.container_right);
        containerLeft = v.findViewById(R.id.container_left);
        playerView = v.findViewById(R.id.playerView);

        previewTimeBarLayout = v.findViewById(R.id.previewSeekBarLayout);
        previewTimeBarLayout.setTintColorResource(R.color.colorPrimary);

        exoPlayerManager = new ExoPlayerManager(context, previewTimeBarLayout, findViewById(R.id.preview));

        previewTimeBarLayout.setPreviewLoader(exoPlayerManager);

        playerWrapper = v.findViewById(R.id.playerWrapper);
        // Orders the side containers for the orientation the view starts in; later changes arrive
        // through onConfigurationChanged.
        setOrientation(context.getResources().getConfiguration());

        exoPlayerManager.createPlayers();
        createPlayer();

        // The back button seeks 30000 ms before the current position of the player the PlayerView
        // shows. Any exception, such as no player being attached, is only printed.
        v.findViewById(R.id.exo_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    playerView.getPlayer().seekTo(playerView.getPlayer().getCurrentPosition() - 30000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        exoNext = v.findViewById(R.id.exo_next);

        // Only GONE counts as hidden, so the flag follows the controller's own show and hide
        // cycle.
        playerView.setControllerVisibilityListener(new PlayerControlView.VisibilityListener() {
            @Override
            public void onVisibilityChange(int visibility) {
                isControllerVisible = View.GONE != visibility;
            }
        });
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        ExoPlayerSingleton.getInstance().getPlayer().setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);

        // currentPlayer is still null at this point, so setCurrentPlayer stops nothing and only
        // makes the PlayerView visible.
        setCurrentPlayer(ExoPlayerSingleton.getInstance().getPlayer());
    }

    /**
     * Wires the VideoView callbacks that matter only when play() was asked for native playback.
     */
    private void setListeners() {
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Keeping the prepared MediaPlayer lets setVolume and getDuration reach it later,
                // since VideoView itself offers no volume control.
                mMediaPlayer = mp;
                isPreparing = false;
                if (mCallback != null) {
                    mCallback.onPlayerPrepared();
                }
            }
        });

        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // On any native playback error, the same URI and images are played again with
                // mp4NatVid false, which moves playback to ExoPlayer. Returning true marks the
                // error as handled, so the completion listener is not called for it as well.
                play(uri, previewUrl, progressUrl, followRedirects, false);
                return true;
            }
        });

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mCallback != null) {
                    mCallback.onPlayerComplete();
                }
            }
        });
    }

    /**
     * Takes the bandwidth meter and track selector from the singleton, so source factories and
     * track dialogs act on the shared player. Then it registers the event listener that drives the
     * loading image, the next button, retries and the PlayerListener callbacks.
     */
    private void createPlayer() {
        bandwidthMeter = ExoPlayerSingleton.getInstance().getBandWithMeter();
        trackSelector = ExoPlayerSingleton.getInstance().getTrackSelctor();
        trackSelectionHelper = new TrackSelectionHelper(trackSelector, ExoPlayerSingleton.getInstance().getVideoTrackSelectionFactory());
        ExoPlayerSingleton.getInstance().getPlayer().addListener(mExoListener = new com.google.android.exoplayer2.Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                Log.v(TAG, "Listener-onTimelineChanged...");
                try {
                    // An HLS playlist with an end tag is finished content and keeps the 30-second
                    // forward button. A playlist without one is live, so the same button gets the
                    // live icon and jumps to the default position, the live edge.
                    if (manifest instanceof HlsManifest) {
                        if (((HlsManifest) manifest).mediaPlaylist.hasEndTag) {
                            set30SecsNext();
                        } else {
                            exoNext.setImageDrawable(getResources().getDrawable(R.drawable.ic_playbar_live));
                            exoNext.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        ExoPlayerSingleton.getInstance().getPlayer().seekToDefaultPosition();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } else {
                        // Every non-HLS manifest, and a null one for progressive sources, gets the
                        // forward button.
                        set30SecsNext();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                Log.v(TAG, "Listener-onTracksChanged...");
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                Log.v(TAG, "Listener-onLoadingChanged...isLoading:" + isLoading);
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Maps ExoPlayer states onto the loading image and the listener callbacks.
                // Buffering shows the loading image; ready and any other state hide it.
                switch (playbackState) {
                    case com.google.android.exoplayer2.Player.STATE_BUFFERING:
                        loadingImageWrapper.setVisibility(VISIBLE);
                        break;
                    case com.google.android.exoplayer2.Player.STATE_ENDED:
                        // When playback ends the artwork is shown again over the finished video.
                        playerView.setUseArtwork(true);
                        if (mCallback != null) {
                            mCallback.onPlayerComplete();
                        }
                        break;
                    case com.google.android.exoplayer2.Player.STATE_IDLE:
                        if (mCallback != null) {
                            mCallback.onPlayerIdle();
                        }
                        break;
                    case com.google.android.exoplayer2.Player.STATE_READY:
                        // Each ready transition resets the retry count. onPlayerPrepared checks
                        // isPreparing, so it acts only on the first ready state after a play().
                        retries = 0;
                        onPlayerPrepared();
                        loadingImageWrapper.setVisibility(GONE);
                        break;
                    default:
                        loadingImageWrapper.setVisibility(GONE);
                        break;
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
                Log.v(TAG, "Listener-onRepeatModeChanged...");
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.w(TAG, "Listener-onPlayerError...", error);
                // Rebuilds the same kind of source up to twice in a row. With retries at 0 and
                // then 1 the source is rebuilt and retries rises to 1 and 2. A third error in a
                // row, with retries at 2, resets the player, hides the loading image, reports the
                // error and clears retries and isPreparing. A ready state in between starts the
                // count again.
                if (retries < 2) {
                    retries++;
                    switch (mStreamType) {
                        case HLS:
                            playHLS();
                            break;
                        case MP4:
                            playMP4();
                            break;
                        case DASH:
                            playDash();
                            break;
                    }
                } else {
                    // stop(true) also drops the failed source, so the player stays idle until the
                    // next play().
                    ExoPlayerSingleton.getInstance().getPlayer().stop(true);
                    loadingImageWrapper.setVisibility(GONE);
                    if (mCallback != null) {
                        mCallback.onPlayerError(error);
                    }
                    playerView.setUseArtwork(true);
                    retries = 0;
                    isPreparing = false;
                }
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                Log.v(TAG, "Listener-onPlaybackParametersChanged...");
            }

            @Override
            public void onSeekProcessed() {
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            }
        });
        playerView.setPlayer(ExoPlayerSingleton.getInstance().getPlayer());
    }

    /**
     * Turns the next button into a 30000 ms forward seek on the shared ExoPlayer, replacing any
     * live-edge click handler set earlier.
     */
    private void set30SecsNext() {
        exoNext.setImageDrawable(getResources().getDrawable(R.drawable.ic_playbar_next));
        exoNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    ExoPlayerSingleton.getInstance().getPlayer().seekTo(ExoPlayerSingleton.getInstance().getPlayer().getCurrentPosition() + 30000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Rotation reaches this view directly, so the side containers are reordered without rebuilding
     * the layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setOrientation(newConfig);
    }

    private void setOrientation(Configuration newConfig) {
        // Needs at least three children in playerWrapper: the two side containers and at least one
        // other child.
        if (playerWrapper != null && playerWrapper.getChildCount() >= 3) {
            // change the orientation when change the configuration
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                playerWrapper.setOrientation(LinearLayout.HORIZONTAL);
                playerWrapper.removeView(containerLeft);
                // With the two containers and one other child, landscape gives a row of left
                // container, other child, right container. For example [A, left, right] becomes
                // [left, A] after the first move, then [left, A, right].
                playerWrapper.addView(containerLeft, 0);
                playerWrapper.removeView(containerRight);
                playerWrapper.addView(containerRight, 2);
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                playerWrapper.setOrientation(LinearLayout.VERTICAL);
                playerWrapper.removeView(containerLeft);
                // Portrait gives a column of other child, right container, left container. For
                // example [left, A, right] becomes [A, right, left] after the two moves.
                playerWrapper.addView(containerLeft, 2);
                playerWrapper.removeView(containerRight);
                playerWrapper.addView(containerRight, 1);
            }
        }
    }
    /**
     * Readable values for the boolean side argument of splitView and isViewSplitted.
     */
    public static final boolean LEFT = true;
    public static final boolean RIGHT = false;
    public static final int STATE_PLAYING = 3;

    /**
     * Puts one view into a side container, replacing whatever it held, centred and full width. It
     * slides in from the edge where that container sits in the current orientation. Nothing
     * happens until setIsViewSplittable(true) has been called. The view must not already have a
     * parent, because addView would throw.
     */
    public void splitView(View view, boolean left_container) {
        if (!isViewSplittable) return;

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;

        if (left_container) {
            containerLeft.removeAllViews();
            containerLeft.addView(view, lp);

            if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                containerLeft.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_left));
            } else if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                containerLeft.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_bottom));
            }

            containerLeft.setVisibility(VISIBLE);
        } else {
            containerRight.removeAllViews();
            containerRight.addView(view, lp);

            if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                containerRight.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_right));
            } else if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                containerRight.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_top));
            }

            containerRight.setVisibility(VISIBLE);
        }
    }

    /**
     * True only when the chosen side container is currently visible, whether or not it holds a
     * view.
     */
    public boolean isViewSplitted(boolean left) {
        return (left && containerLeft.getVisibility() == View.VISIBLE) ||
                (!left && containerRight.getVisibility() == View.VISIBLE);
    }


    /**
     * Hides and empties both side containers whatever they hold.
     */
    public void cancelSplit() {
        if(containerLeft.getChildCount() > 0 ){
            containerLeft.setVisibility(GONE);
            containerLeft.removeAllViews();
        } else {
            containerLeft.setVisibility(GONE);
            containerLeft.removeAllViews();
        }
        if(containerRight.getChildCount() > 0){
            containerRight.setVisibility(GONE);
            containerRight.removeAllViews();
        } else {
            containerRight.setVisibility(GONE);
            containerRight.removeAllViews();
        }
    }

    /**
     * Applies the setting to the current output and stores it for onPlayerPrepared. With the
     * VideoView current and no native controller installed, only the stored value changes.
     */
    public void setUseController(boolean state) {
        if (currentPlayer == ExoPlayerSingleton.getInstance().getPlayer()) {
            playerView.setUseController(state);
        } else if (mMediaController != null) {
            mMediaController.setEnabled(state);
        }
        controllerState = state;
    }

    /**
     * Empties the PlayerView's controller_wrapper and puts controllerView in it. Then it moves
     * this player's own position text, preview time bar and duration text into the caller's
     * layout: each takes the index and layout parameters of the matching caller view, and that
     * caller view is removed. Each of the three caller views must have a parent, and the player's
     * own views leave their original parents. The controller ends up enabled whatever
     * controllerState holds.
     */
    public void setController(View controllerView, PreviewTimeBarLayout previewTimeBarLayout, TextView positionView, TextView durationView) {
        TextView position = findViewById(R.id.exo_position);
        TextView duration = findViewById(R.id.exo_duration);

        LinearLayout controller = playerView.findViewById(R.id.controller_wrapper);
        controller.removeAllViews();
        controller.addView(controllerView);

        ViewGroup parent = (ViewGroup) positionView.getParent();
        int index = parent.indexOfChild(positionView);
        parent.removeView(positionView);
        ((ViewGroup) position.getParent()).removeView(position);
        position.setLayoutParams(positionView.getLayoutParams());
        parent.addView(position, index);

        parent = (ViewGroup) previewTimeBarLayout.getParent();
        index = parent.indexOfChild(previewTimeBarLayout);
        parent.removeView(previewTimeBarLayout);
        ((ViewGroup) this.previewTimeBarLayout.getParent()).removeView(this.previewTimeBarLayout);
        this.previewTimeBarLayout.setLayoutParams(previewTimeBarLayout.getLayoutParams());
        parent.addView(this.previewTimeBarLayout, index);

        parent = (ViewGroup) durationView.getParent();
        index = parent.indexOfChild(durationView);
        parent.removeView(durationView);
        ((ViewGroup) duration.getParent()).removeView(duration);
        duration.setLayoutParams(durationView.getLayoutParams());
        parent.addView(duration, index);

        // The caller's original views were already detached above; they are also set to GONE.
        previewTimeBarLayout.setVisibility(GONE);
        positionView.setVisibility(GONE);
        durationView.setVisibility(GONE);

        playerView.setUseController(true);
    }

    /**
     * Installs a PlayerController on the VideoView. setUseController, isControllerVisible and the
     * show and hide methods use it while native playback is current.
     */
    public void setNativePlayerController() {
        mMediaController = new PlayerController(getContext());
        mVideoView.setMediaController(mMediaController);
    }

    /**
     * Opens the track dialog for renderer index 0 of the current mapping. Nothing happens before
     * tracks are mapped. A context that is not an Activity makes the cast throw, which is caught
     * and printed.
     */
    public void showBitrateSelectionDialog() {
        try {
            MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo != null) {
                trackSelectionHelper.showSelectionDialog((Activity) getContext(), "", mappedTrackInfo, 0, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fixed browser user-agent string sent by every ExoPlayer data source built here.
     */
    public static final String WEB_CHROME_UA = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/74.0.3729.169 Safari/537.36";

    /**
     * Builds a progressive extractor source for uri and prepares the shared player with it. The
     * uri also goes to the preview manager with false as its second argument. The null check
     * covers a manager already cleared by removePlayer.
     */
    private void playMP4() {
        mStreamType = StreamType.MP4;
        Log.d(TAG, "playMP4");
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getContext(), WEB_CHROME_UA, bandwidthMeter);
        ExtractorMediaSource.Factory factory = new ExtractorMediaSource.Factory(dataSourceFactory);
        ExtractorMediaSource mediaSources = factory.createMediaSource(uri);
        ExoPlayerSingleton.getInstance().getPlayer().prepare(mediaSources);
        if (exoPlayerManager != null) exoPlayerManager.setUri(uri, false);
    }

    @SuppressLint("CheckResult")
    public void addArtwork(final String previewUrl) {
        this.previewUrl = previewUrl;

        Observable.just(previewUrl).doOnNext(new Consumer<String>() {
            @Override
            public void accept(String s) {
                // Reads the field rather than the argument, so a later call that has already
                // replaced previewUrl decides which image is fetched.
                streamImage = Helper.getBitmapFromURL(Player.this.previewUrl);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(String s) {
                        if (currentPlayer == ExoPlayerSingleton.getInstance().getPlayer()) {
                            playerView.setDefaultArtwork(streamImage);
                        } else {
                            artwork.setImageBitmap(streamImage);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /* Add progress image */
    @SuppressLint("CheckResult")
    public void addProgress(final String progressUrl) {
        // Works like addArtwork but for the loading image. With ExoPlayer current, the image
        // starts its flip animation through setLoading and the wrapper is then hidden, so it only
        // shows again on the next buffering state. With the VideoView current, the image is set
        // without animation.
        this.progressUrl = progressUrl;
        Observable.just(progressUrl).doOnNext(new Consumer<String>() {
            @Override
            public void accept(String s) {
                progressImage = Helper.getBitmapFromURL(Player.this.progressUrl);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String s) {
                if (currentPlayer == ExoPlayerSingleton.getInstance().getPlayer()) {
                    setLoading(progressImage);
                    loadingImageWrapper.setVisibility(GONE);
                } else {
                    mProgressIv.setImageBitmap(progressImage);
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Older entry point; passes mp4NatVid false, so ExoPlayer is always chosen.
     */
    @Deprecated
    public void play(final Uri uri, final String previewUrl, final String progressUrl, final boolean followRedirects) {
        this.play(uri, previewUrl, progressUrl, followRedirects, false);
    }

    /**
     * Starts a new stream. It pauses and resets the old output, picks the player, stores the
     * addresses for restartStream and the error replays, and cancels the earlier pipeline. Then it
     * emits the stream url, progressUrl and an optional previewUrl, in that order. Each item is
     * first processed on an IO thread and then handled on the main thread in the same order, so
     * playback is normally started before the images are downloaded. A null uri returns at once
     * with nothing changed.
     */
    @SuppressLint("CheckResult")
    public void play(final Uri uri, final String previewUrl, final String progressUrl, final boolean followRedirects, final boolean mp4NatVid) {
        if (uri == null) return;
        /* We stop every player and release the previous one */
        stop();
        // stop() only pauses; stop(true) also resets the shared player, so the old source and
        // position are gone before the new one is prepared.
        ExoPlayerSingleton.getInstance().getPlayer().stop(true);
        mPlayerReleased = false;
        isPreparing = true;
        if (mp4NatVid) {
            setCurrentPlayer(mVideoView);
        } else {
            setCurrentPlayer(ExoPlayerSingleton.getInstance().getPlayer());
        }
        // The controller stays off until onPlayerPrepared restores controllerState, and the
        // artwork covers the view until the video's tracks are known.
        playerView.setUseController(false);
        playerView.setUseArtwork(true);

        this.uri = uri;
        url = uri.toString();
        this.previewUrl = previewUrl;
        this.progressUrl = progressUrl;
        this.followRedirects = followRedirects;
        // A play still resolving or downloading for the previous stream is dropped.
        if (mPlayDisposable != null) mPlayDisposable.dispose();
        // The empty third item passes both stages below without effect.
        String returnLastItem = "";

        // progressUrl must not be null here. When it equals previewUrl, the preview is not fetched
        // separately and the empty placeholder is skipped. In onNext the progress branch also wins
        // for an equal URL.
        if (!progressUrl.equals(previewUrl)) {
            returnLastItem = previewUrl;
        }

        // Example: a url ending in .m3u8 with progressUrl p and previewUrl q emits the url, p, q.
        // The url may be resolved through redirects and then starts playHLS, p downloads and shows
        // the progress image, and q downloads the preview image. A url equal to one of the image
        // addresses is treated only as an image, so no playback starts.
        Observable.just(url, progressUrl, returnLastItem).doOnNext(new Consumer<String>() {
            @Override
            public void accept(String s) {
                // Items still queued after release() do nothing.
                if(mPlayerReleased) return;
                if (s != null && s.equals(progressUrl)) {
                    progressImage = Helper.getBitmapFromURL(progressUrl);
                } else if (s != null && s.equals(Player.this.previewUrl)) {
                    streamImage = Helper.getBitmapFromURL(Player.this.previewUrl);
                } else if (!TextUtils.isEmpty(s)) {
                    try {
                        // Only a non-empty item that matches neither image URL reaches this branch. With
                        // followRedirects it replaces uri and url with the resolved address, which
                        // the later play* call and getCurrentUrl then use.
                        if (s != null && followRedirects) {
                            Player.this.uri = Uri.parse(Helper.resolveURL(Player.this.url));
                            url = Player.this.uri.toString();
                            Log.d(TAG, "accept: " + url);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                mPlayDisposable = d;
            }

            @Override
            public void onNext(String s) {
                // Repeats the release check on the main thread, since release() can run between
                // the two stages.
                if(mPlayerReleased) return;
                if (s != null && (s.equals(progressUrl) || s.equals(Player.this.previewUrl))) {
                    if (s.equals(progressUrl)) {
                        if (currentPlayer == ExoPlayerSingleton.getInstance().getPlayer()) {
                            setLoading(progressImage);
                            playerView.setDefaultArtwork(progressImage);
                        } else {
                            mProgressIv.setImageBitmap(progressImage);
                            artwork.setImageBitmap(progressImage);
                        }
                    } else if (s.equals(Player.this.previewUrl)) {
                        if (currentPlayer == ExoPlayerSingleton.getInstance().getPlayer()) {
                            playerView.setDefaultArtwork(streamImage);
                        } else {
                            artwork.setImageBitmap(streamImage);
                        }
                    }
                } else if (!TextUtils.isEmpty(s)) {
                    // Uses the field url, which the IO stage may have replaced with the resolved
                    // redirect target.
                    if (!TextUtils.isEmpty(url)) {
                        if (currentPlayer == ExoPlayerSingleton.getInstance().getPlayer()) {
                            // MimeTypeMap takes the extension from the path and ignores any query
                            // or fragment. mpd selects DASH, m3u8 selects HLS, and anything else,
                            // including no extension, gets a progressive source. The comparison is
                            // case-sensitive.
                            if (MimeTypeMap.getFileExtensionFromUrl(url).equals("mpd")) {
                                playDash();
                            } else if (MimeTypeMap.getFileExtensionFromUrl(url).equals("m3u8")) {
                                playHLS();
                            } else {
                                playMP4();
                            }
                        } else {
                            // The native path ignores the extension and gives the URI straight to
                            // the VideoView.
                            playOnVideoView();
                        }
                    }
                }
            }

            // An exception from an image download ends the pipeline here without notice, so the
            // items after it are not handled.
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Builds a DASH source that uses one data source factory for both the manifest and the chunks,
     * with no event handler or listener. It prepares the shared player with it and passes uri to
     * the preview manager, whose failures are ignored.
     */
    private void playDash() {
        mStreamType = StreamType.DASH;

        Log.d(TAG, "playDash");
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(
                getContext(), WEB_CHROME_UA, bandwidthMeter);
        DashMediaSource mediaSource = new DashMediaSource(uri, dataSourceFactory,
                new DefaultDashChunkSource.Factory(dataSourceFactory), null, null);
        ExoPlayerSingleton.getInstance().getPlayer().prepare(mediaSource);

        try {
            exoPlayerManager.setUri(uri, false);
        } catch (Exception ignored) {
        }

    }

    /**
     * Queues setting the URI and starting on the VideoView's message queue, so both run on the UI
     * thread in that order.
     */
    private void playOnVideoView() {
        mVideoView.post(new Runnable() {
            @Override
            public void run() {
                mVideoView.setVideoURI(uri);
                mVideoView.start();
            }
        });
    }

    /**
     * Switches output between ExoPlayer and the VideoView: the old one is stopped and hidden, and
     * the new one is shown. The artwork ImageView is shown only with the VideoView, because
     * ExoPlayer shows artwork through the PlayerView. Asking for the player that is already
     * current returns early, so nothing is stopped.
     */
    private void setCurrentPlayer(Object player) {
        if (currentPlayer == player) return;

        if (currentPlayer == ExoPlayerSingleton.getInstance().getPlayer()) {
            playerView.setVisibility(GONE);
            ExoPlayerSingleton.getInstance().getPlayer().stop(true);
        } else if (currentPlayer == mVideoView) {
            mVideoView.stopPlayback();
            mVideoView.setVisibility(GONE);
            artwork.setVisibility(GONE);
        }

        currentPlayer = player;

        if (currentPlayer == ExoPlayerSingleton.getInstance().getPlayer()) {
            playerView.setVisibility(VISIBLE);
        } else if (currentPlayer == mVideoView) {
            mVideoView.setVisibility(VISIBLE);
            artwork.setVisibility(VISIBLE);
        }
    }

    /**
     * Builds an HLS source and prepares the shared player with it. It passes true to the preview
     * manager, unlike the other two source builders. Any failure, including one from a manager
     * cleared by removePlayer, is printed and ignored.
     */
    private void playHLS() {
        mStreamType = StreamType.HLS;
        Log.d(TAG, "playHLS");
        try {
            if (playerView == null) return;
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(
                    getContext(), WEB_CHROME_UA, bandwidthMeter);
            HlsMediaSource.Factory factory = new HlsMediaSource.Factory(dataSourceFactory);
            HlsMediaSource mediaSource = factory.createMediaSource(uri);
            ExoPlayerSingleton.getInstance().getPlayer().prepare(mediaSource);
            exoPlayerManager.setUri(uri, true);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Acts once per play(): it restores the stored controller setting and notifies the listener.
     * Two seconds later it checks the track mapping, hides the loading image and only then clears
     * isPreparing. Until that delay ends, restartStream still refuses to replay.
     */
    private void onPlayerPrepared() {
        if (!isPreparing) return;
        playerView.setUseController(controllerState);
        if (mCallback != null) {
            mCallback.onPlayerPrepared();
        }

        playerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                final MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                if (mappedTrackInfo != null) {
                    // If renderer index 0 has no track groups, the artwork stays shown; otherwise
                    // it is hidden.
                    if (mappedTrackInfo.getTrackGroups(0).length == 0)
                        playerView.setUseArtwork(true);
                     else
                        playerView.setUseArtwork(false);

                    // The size button opens the dialog with the mapping captured at this moment,
                    // not one read again at click time.
                    player_size.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            trackSelectionHelper.showSelectionDialog((Activity) getContext(),
                                    "", mappedTrackInfo, 0, true);
                        }
                    });
                }
                if (loadingImageWrapper.getVisibility() != GONE) {
                    loadingImageWrapper.setVisibility(GONE);
                }
                isPreparing = false;
            }
        }, 2000);
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            // The HLS thread field is only interrupted and cleared here.
            if (hlsThread != null){
                try {
                    hlsThread.interrupt();
                    hlsThread = null;
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            Log.e(TAG, "onDetachedFromWindow: ", e);
        }
        // Dropping the callback, the player listener and the station listener stops the singletons
        // from calling into a detached view.
        mCallback = null;
        ExoPlayerSingleton.getInstance().getPlayer().removeListener(mExoListener);
        if (mTritonListener != null) {
            TritonMediaPlayerSingleton.getInstance().removeListener(mTritonListener);
            mTritonListener = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        // Adds back the listener removed on detach. mCallback is not restored, so callbacks resume
        // only after setListener is called again.
        super.onAttachedToWindow();
        if (mExoListener != null) ExoPlayerSingleton.getInstance().getPlayer().addListener(mExoListener);
    }

    /**
     * Pauses rather than resets: ExoPlayer's playWhenReady turns false, the overlay is removed and
     * the station is paused. The VideoView is left running.
     */
    public void stop() {
        ExoPlayerSingleton.getInstance().getPlayer().setPlayWhenReady(false);
        clearOverlay();
        pauseTritonStation();
    }

    /**
     * Answers for the current output. With the VideoView current and no native controller, it
     * answers false.
     */
    public boolean isControllerVisible() {
        if (currentPlayer == ExoPlayerSingleton.getInstance().getPlayer()) {
            Log.d(TAG, "isControllerVisible: " + this.isControllerVisible);
            return this.isControllerVisible;
        } else if (mMediaController != null) {
            return mMediaController.isShowing();
        }
        return false;
    }

    /**
     * A null image clears the loading icon. Otherwise the icon gets the image and a flip animator
     * that repeats forever with one-second cycles; each call starts one more animator on the same
     * view.
     */
    private void setLoading(Bitmap image) {
        if (image == null) {
            mProgressIv.setImageDrawable(null);
        } else {
            mProgressIv.setImageBitmap(image);
            ObjectAnimator animator = (ObjectAnimator) AnimatorInflater.
                    loadAnimator(getContext(), R.animator.flipping_image);
            animator.setTarget(mProgressIv);
            animator.setRepeatCount(ObjectAnimator.INFINITE);
            animator.setDuration(1000);
            animator.start();
        }
    }

    /**
     * Clears both side containers before changing the flag, so switching it off also removes any
     * split views.
     */
    public void setIsViewSplittable(boolean isViewSplittable) {
        cancelSplit();
        this.isViewSplittable = isViewSplittable;
    }

    /**
     * Returns the redirect-resolved address once play() has resolved it, and otherwise the address
     * that was given.
     */
    public String getCurrentUrl() {
        return url;
    }

    /**
     * Plays again with the stored images and redirect setting, always through ExoPlayer. It runs
     * only when no preparation is pending and the uri is not null.
     */
    public void restartStream(Uri uri) {
        if (!isPreparing && uri != null) {
            play(uri, previewUrl, progressUrl, followRedirects);
        }
    }

    public void setListener(PlayerListener listener) {
        mCallback = listener;
    }

    /**
     * While a station overlay is present, reports whether the station is unpaused instead of
     * asking the video players. For the VideoView it reports whether it is actually playing, not a
     * stored intent.
     */
    @Override
    public boolean getPlayWhenReady() {
        if (hasOverlay()) {
            return isTritonPlaying();
        }
        if (currentPlayer == ExoPlayerSingleton.getInstance().getPlayer()) {
            return ExoPlayerSingleton.getInstance().getPlayer().getPlayWhenReady();
        } else {
            return mVideoView.isPlaying();
        }
    }

    /**
     * Routes play and pause to the station while an overlay is present, otherwise to the current
     * video output.
     */
    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (hasOverlay()) {
            if (playWhenReady) {
                playTritonStation();
            } else {
                pauseTritonStation();
            }
        } else {
            if (currentPlayer == ExoPlayerSingleton.getInstance().getPlayer()) {
                ExoPlayerSingleton.getInstance().getPlayer().setPlayWhenReady(playWhenReady);
            } else {
                if (playWhenReady) {
                    mVideoView.start();
                } else {
                    mVideoView.pause();
                }
            }
        }
    }

    /**
     * Marks the instance as released so queued play work is skipped, stops both video outputs and
     * releases the station singleton. play() clears the mark again.
     */
    @Override
    public void release() {
        mPlayerReleased = true;
        mVideoView.stopPlayback();
        ExoPlayerSingleton.getInstance().getPlayer().stop(true);
        releaseTriton();
    }

    @Override
    public boolean isCurrentWindowDynamic() {
        if (currentPlayer == ExoPlayerSingleton.getInstance().getPlayer()) {
            return ExoPlayerSingleton.getInstance().getPlayer().isCurrentWindowDynamic();
        } else {
            return mVideoView.getDuration() < 0;
        }
    }

    @Override
    public void seekToDefaultPosition() {
        if (currentPlayer == ExoPlayerSingleton.getInstance().getPlayer()) {
            ExoPlayerSingleton.getInstance().getPlayer().seekToDefaultPosition();
        } else {
            mVideoView.seekTo(mVideoView.getDuration());
        }
    }

    @Override
    public void seekTo(long timeMs) {
        if (canSeek) {
            canSeek = false;
            if (currentPlayer == ExoPlayerSingleton.getInstance().getPlayer()) {
                ExoPlayerSingleton.getInstance().getPlayer().seekTo(timeMs);
            } else {
                mVideoView.seekTo((int) timeMs);
            }
        }
        canSeek = true;
    }

    @Override
    public long getCurrentPosition() {
        if (currentPlayer == ExoPlayerSingleton.getInstance().getPlayer()) {
            return ExoPlayerSingleton.getInstance().getPlayer().getCurrentPosition();
        } else {
            return mVideoView.getCurrentPosition();
        }
    }

    @Override
    public int getPlaybackState() {
        if (hasOverlay()) {
            if (isTritonPlaying()) {
                return com.google.android.exoplayer2.Player.STATE_READY;
            } else {
                return com.google.android.exoplayer2.Player.STATE_BUFFERING;
            }
        }
        if (currentPlayer == ExoPlayerSingleton.getInstance().getPlayer()) {
            return ExoPlayerSingleton.getInstance().getPlayer().getPlaybackState();
        } else {
            if (mVideoView.isPlaying()) {
                return com.google.android.exoplayer2.Player.STATE_READY;
            } else {
                return com.google.android.exoplayer2.Player.STATE_BUFFERING;
            }
        }
    }

    @Override
    public void setVolume(float volume) {
        if (currentPlayer == ExoPlayerSingleton.getInstance().getPlayer()) {
            ExoPlayerSingleton.getInstance().getPlayer().setVolume(volume);
        } else {
            if (mMediaPlayer != null) {
                mMediaPlayer.setVolume(volume, volume);
            }
        }
    }

    @Override
    public long getDuration() {
        if (currentPlayer == ExoPlayerSingleton.getInstance().getPlayer()) {
            return ExoPlayerSingleton.getInstance().getPlayer().getDuration();
        } else {
            // mMediaPlayer is set only once the VideoView is prepared; until then the duration is
            // unknown.
            return mMediaPlayer != null ? mMediaPlayer.getDuration() : C.TIME_UNSET;
        }
    }

    @Override
    public void hideController() {
        if (currentPlayer == ExoPlayerSingleton.getInstance().getPlayer()) {
            playerView.hideController();
        } else if (mMediaController != null) {
            mMediaController.hide();
        }
    }

    @Override
    public void showController() {
        if (currentPlayer == ExoPlayerSingleton.getInstance().getPlayer()) {
            playerView.showController();
        } else if (mMediaController != null) {
            mMediaController.show();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void addOnTouchListener(OnTouchListener touchListener) {
        mVideoView.setOnTouchListener(touchListener);
        playerView.setOnTouchListener(touchListener);
    }

    @Override
    public void removePlayer() {
        playerView.setPlayer(null);
        ExoPlayerSingleton.getInstance().getPlayer().removeListener(mExoListener);
        playerWrapper.removeAllViews();
        if (exoPlayerManager != null) {
            exoPlayerManager.releasePlayers();
        }
        exoPlayerManager = null;
        mCallback = null;
        removeAllViews();
    }

    /**
     * Destroys each WebView sitting directly in the overlay frame before removing all children. It
     * then clears mOverlayView, so play controls go back to the video players.
     */
    public void clearOverlay() {
        for (int i = 0; i < playerView.getOverlayFrameLayout().getChildCount(); i++) {
            if (playerView.getOverlayFrameLayout().getChildAt(i) instanceof WebView) {
                ((WebView) playerView.getOverlayFrameLayout().getChildAt(i)).destroy();
            }
        }
        playerView.getOverlayFrameLayout().removeAllViews();
        mOverlayView = null;
    }

    /**
     * The overlay's presence is what switches getPlayWhenReady, setPlayWhenReady and
     * getPlaybackState over to the station.
     */
    public boolean hasOverlay() {
        return mOverlayView != null;
    }

    public View getOverlayView() {
        return mOverlayView;
    }

    /**
     * Moves view into the PlayerView's overlay frame, replacing what was there. If the frame has
     * not been measured yet, the add waits for the next global layout, and the listener removes
     * itself so it runs only once. mOverlayView is set only after the view is added, so hasOverlay
     * stays false until then.
     */
    public void setOverlayView(final View view) {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        final FrameLayout container = playerView.getOverlayFrameLayout();
        if (container != null) {
            container.removeAllViews();
            // Example: a frame measuring 0 wide defers the add; one measuring 1080 wide adds at
            // once and sets the view's height to the frame's measured height.
            if (container.getMeasuredWidth() < 1) {
                container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        container.addView(view);
                        if (view.getMeasuredHeight() > container.getMeasuredWidth()) {
                            view.getLayoutParams().width = container.getMeasuredWidth();
                        } else {
                            view.getLayoutParams().height = container.getMeasuredWidth();
                        }
                        ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity = Gravity.CENTER;
                        mOverlayView = view;
                    }
                });
            } else {
                container.addView(view);
                view.getLayoutParams().height = container.getMeasuredHeight();
                ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity = Gravity.CENTER;
                mOverlayView = view;
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void playTritonStation(String station, String mountID, String stationName, String stationImageUrl) {
        TritonMediaPlayerSingleton.getInstance().playStation(getContext(), mountID, stationName, station);
        setTritonStationView(stationImageUrl, stationName);
    }

    /**
     * Builds the station overlay: a title, an image and a WebView. It then registers the single
     * station listener this view keeps, which updates the title and image from cue points and
     * state changes.
     */
    public void setTritonStationView(final String stationImageUrl, final String stationName) {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.triton_view, null);
        setOverlayView(v);
        final TextView title = v.findViewById(R.id.title);
        title.setGravity(Gravity.CENTER);
        final WebView webView = v.findViewById(R.id.webview);
        final ImageView image = v.findViewById(R.id.img);
        // The third-party cookie setting exists only from API 21 and the safe-browsing setting
        // only from API 26, so each call is guarded by the SDK level.
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        CookieManager.getInstance().setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= 26) {
            webView.getSettings().setSafeBrowsingEnabled(false);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Every link followed inside the page loads in the same WebView rather than being handed
        // to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        image.setVisibility(VISIBLE);
        // The station image is dropped from Picasso's memory cache and fetched without reading or
        // writing any cache, so a changed image at the same address shows up.
        Picasso.get().invalidate(stationImageUrl);
        Picasso.get()
                .load(stationImageUrl)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                .into(image);
        // A listener left from an earlier station view is removed before the new one is
        // registered. In that case the title and image are also set straight away.
        if (mTritonListener != null) {
            TritonMediaPlayerSingleton.getInstance().removeListener(mTritonListener);
            title.setText(stationName);
            Picasso.get()
                    .load(stationImageUrl)
                    .into(image);
        }
        mTritonListener = new TritonMediaPlayerSingleton.Listener() {
            @Override
            public void onCuePointReceived(Bundle bundle) {
                try {
                    if (bundle != null) {
                        try {
                            title.setText(TritonMediaPlayerSingleton.getInstance().getFormatedText(bundle));
                        }catch (Exception e){
                            Log.e(TAG, "onCuePointReceived: ", e);
                        }
                        try {
                            // Cue points are checked in a fixed order. A track cover shows the
                            // cover and hides the WebView. An ad cue or a VAST address shows the
                            // station image with the advertisement label. A sweeper restores the
                            // station name. Anything else shows the station image and hides the
                            // WebView.
                            if (bundle.containsKey("track_cover_url")) {
                                image.setVisibility(VISIBLE);
                                Picasso.get()
                                        .load(bundle.getString("track_cover_url"))
                                        .into(image);
                                webView.setVisibility(GONE);
                            } else if (bundle.containsKey("cue_type") && bundle.get("cue_type").equals("ad")) {
                                Picasso.get()
                                        .load(stationImageUrl)
                                        .into(image);
                                image.setVisibility(VISIBLE);
                                title.setText(getResources().getString(R.string.advertisement));
                            } else if (bundle.containsKey("cue_type") && bundle.get("cue_type").equals("sweeper")) {
                                title.setText(stationName);
                            } else if (bundle.containsKey("ad_vast_url")) {
                                Picasso.get()
                                        .load(stationImageUrl)
                                        .into(image);
                                image.setVisibility(VISIBLE);
                                title.setText(getResources().getString(R.string.advertisement));
                            } else {
                                image.setVisibility(VISIBLE);
                                Picasso.get()
                                        .load(stationImageUrl)
                                        .into(image);
                                webView.setVisibility(GONE);
                            }
                        }catch (Exception e){
                            Log.e(TAG, "onCuePointReceived: ", e);
                        }
                    } else {
                        // A null bundle resets the title to the station name.
                        title.setText(stationName);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onCuePointReceived: ", e);
                }
            }

            @Override
            public void onStateChanged(int state) {
                switch (state) {
                    case TritonMediaPlayerSingleton.STATE_BUFFERING:
                        // Placeholder text fills only an empty title, so metadata already shown is
                        // kept.
                        if (title.getText().length() == 0) {
                            title.setText(getContext().getString(R.string.buffering));
                        }
                        break;
                    case TritonMediaPlayerSingleton.STATE_ERROR:
                        // The error reaches the PlayerListener with a null exception, so listeners
                        // must accept null.
                        if (mCallback != null) mCallback.onPlayerError(null);
                        break;
                    case TritonMediaPlayerSingleton.STATE_STOPPED:
                        if (title.getText().length() == 0) {
                            title.setText(getContext().getString(R.string.stopped));
                        }
                        break;
                }
            }
        };
        TritonMediaPlayerSingleton.getInstance().setListener(mTritonListener);
    }

    /**
     * Pauses only when the station is not already paused, so repeated calls do nothing.
     */
    public void pauseTritonStation() {
        if (!TritonMediaPlayerSingleton.getInstance().isPaused()) {
            TritonMediaPlayerSingleton.getInstance().pause();
        }
    }

    /**
     * Resumes only from the paused state, the mirror of pauseTritonStation.
     */
    public void playTritonStation() {
        if (TritonMediaPlayerSingleton.getInstance().isPaused()) {
            TritonMediaPlayerSingleton.getInstance().play();
        }
    }

    /**
     * Counts any state other than paused as playing.
     */
    public boolean isTritonPlaying() {
        return !TritonMediaPlayerSingleton.getInstance().isPaused();
    }

    private void releaseTriton() {
        TritonMediaPlayerSingleton.getInstance().release();
    }

    private void setTritonVolume(float volume) {
        TritonMediaPlayerSingleton.getInstance().setVolume(volume);
    }

    /**
     * Detaches the shared player from the PlayerView and attaches it again 500 ms later.
     */
    public void resetPlayer() {
        playerView.setPlayer(null);
        playerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                playerView.setPlayer(ExoPlayerSingleton.getInstance().getPlayer());
            }
        }, 500);
    }

    /**
     * True when renderer index 2 has at least one track group. Before tracks are mapped, or if
     * that index throws, it returns false.
     */
    public boolean hasSubtitles() {
        try {
            MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            return (mappedTrackInfo != null && mappedTrackInfo.getTrackGroups(2) != null
                    && mappedTrackInfo.getTrackGroups(2).length > 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Needs more than one track group at the audio index, so a single audio track does not count.
     */
    public boolean hasAudio() {
        try {
            MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            return (mappedTrackInfo != null && mappedTrackInfo.getTrackGroups(C.TRACK_TYPE_AUDIO) != null
                    && mappedTrackInfo.getTrackGroups(C.TRACK_TYPE_AUDIO).length > 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Opens the track dialog for renderer index 2, with true as its last argument. As in the other
     * dialogs, the context must be an Activity, and failures are only printed.
     */
    public void showSubtitlesSelectionDialog(){
        try {
            MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo != null){
                trackSelectionHelper.showSelectionDialog((Activity) getContext(),
                        "", mappedTrackInfo, 2, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the track dialog for the audio index, with false as its last argument, as in the
     * bitrate dialog.
     */
    public void showAudioSelectionDialog(){
        try {
            MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo != null){
                trackSelectionHelper.showSelectionDialog((Activity) getContext(),
                        "", mappedTrackInfo, C.TRACK_TYPE_AUDIO, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // PlayerInstance and PlayerViewInstance
    public PlayerInstance getPlayer() {
        // Both accessors hand back this object, since the view implements both interfaces itself.
        return this;
    }


    public PlayerViewInstance getPlayerView() {
        return this;
    }
}
