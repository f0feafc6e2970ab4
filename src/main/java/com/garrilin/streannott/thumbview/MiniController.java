/*
 * Shows a mini player bar for whatever media a static shared holder currently names: a title, a
 * play/pause toggle, a close button, and either station artwork (Radio, Triton) or a video surface
 * bound to the ExoPlayer singleton. The static setMEDIA and updateMEDIA push changes into that
 * holder, a java.util.Observable, and each instance's observer turns UpdateType notifications into
 * a delayed refresh on its Handler. The refresh runs in two steps: updateMedia sets visibility,
 * toggle and title, then schedules setMedia, which chooses artwork or surface. Triton media is
 * read and paused through TritonMediaPlayerSingleton, and all other media through the ExoPlayer
 * player. onPause cancels pending steps and detaches the surface, while taps start
 * FloatingPlayerService with a "mainAction" or "close" action.
 */
package com.garrilin.streannott.thumbview;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.example.tritonmediaplayer.TritonMediaPlayerSingleton;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.zalvomex.exo2player.ExoPlayerSingleton;
import com.garrilin.streannott.R;
import com.garrilin.streannott.model.content.Channel;
import com.garrilin.streannott.model.content.Radio;
import com.garrilin.streannott.model.content.Triton;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.services.ChromecastService;
import com.garrilin.streannott.util.FloatingPlayerService;
import com.garrilin.streannott.util.Helper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Observable;
import java.util.Observer;

public class MiniController extends Fragment implements View.OnClickListener {

    private static final String TAG = MiniController.class.getSimpleName();
    /**
     * The three values are internal toggle states, mapped from each player's own state codes in
     * getPlayerState.
     */
    private static final int BUFFERING = 0;
    private static final int PLAYING = 1;
    private static final int PAUSED = 2;
    /**
     * Starts as PAUSED and keeps its last value whenever getPlayerState sees a state code it does
     * not map.
     */
    private int mState = PAUSED;
    private LinearLayout mWrapper;
    private ImageView mIconView;
    private ImageView mToggle;
    private TextView mTitle;
    private ImageView mClose;
    private Bitmap mIcon;
    private FrameLayout mIconWrapper;
    private PlayerView mPlayerView;
    /**
     * True once UPDATE_PLAYER has attached the surface, so later UPDATE_PLAYER notifications do
     * not attach it again.
     */
    private boolean mPlayerViewSet = false;
    private RelativeLayout mPlayerWrapper;
    /**
     * Set in onPause and cleared in onResume; every delayed step checks it, so none touches the
     * views while the fragment is paused.
     */
    private boolean isPaused = false;
    private Observer mObserver;
    /**
     * Shared by all instances. Each instance adds its observer in init, dropping the one an earlier
     * init of the same instance added, and removes it in onDetach, since this static would
     * otherwise keep the fragment reachable.
     */
    private static ObservedMedia OBSERVED_MEDIA = new ObservedMedia(null);
    // Artwork downloads still running; cleared in onDetach so none calls back into a detached
    // fragment.
    private final CompositeDisposable mIconDownloads = new CompositeDisposable();
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
     * every delayed UI step runs there.
     */
    private Handler mHandler = new Handler();
    /**
     * Static and never reset: each init adds 10, so it is 30 after the first inflation and 40
     * after the second, across all instances.
     */
    private static int DELAY = 20;


    /**
     * Storing media equal to what is already held notifies nothing.
     */
    public static void setMEDIA(Object media) {
        OBSERVED_MEDIA.setValue(media);
        // A cleared media also gets UPDATE_STATUS, so each instance's refresh runs setVisibility
        // and hides its bar.
        if (media == null) updateMEDIA(MiniController.UpdateType.UPDATE_STATUS);
    }

    /**
     * Unlike setMEDIA, this skips the equality check and notifies on every call, with the
     * UpdateType as argument.
     */
    public static void updateMEDIA(UpdateType updateType) {
        OBSERVED_MEDIA.update(updateType);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.mini_controller, container, false);
        return init(inflate);
    }

    /**
     * The work runs DELAY ms later and reads the static media at that time, not when the
     * notification arrived.
     */
    private void updateMedia(final UpdateType updateType) {
        mHandler.postDelayed(() -> {
            if (isPaused) return;
            setVisibility();
            // With no media, only the visibility step runs, so the toggle, title and surface keep
            // their last state until media returns.
            if (OBSERVED_MEDIA.media != null) {
                setToggle();
                setMedia(updateType);
                setText();
            }
        }, DELAY);
    }

    /**
     * Runs 10 ms after updateMedia's step, so it reads the media again. The media may have become
     * null in between, in which case the surface is detached and the next UPDATE_PLAYER attaches
     * it again.
     */
    private void setMedia(final UpdateType updateType) {
        mHandler.postDelayed(() -> {
            if (isPaused) return;
            if (OBSERVED_MEDIA.media == null) {
                mPlayerViewSet = false;
                mPlayerView.setPlayer(null);
                setVisibility();
            } else if (OBSERVED_MEDIA.media instanceof Radio || OBSERVED_MEDIA.media instanceof Triton) {
                mIconWrapper.setVisibility(View.VISIBLE);
                mPlayerWrapper.setVisibility(View.GONE);
                setIcon(updateType);
            } else {
                mPlayerWrapper.setVisibility(View.VISIBLE);
                mIconWrapper.setVisibility(View.GONE);
                setPlayer(updateType);
            }
        }, DELAY + 10);
    }

    /**
     * The views must be bound before the first updateMedia is posted, because the delayed steps
     * use every one of these fields.
     */
    private View init(View inflate) {
        // Raising the shared delay means a fragment inflated later schedules its refresh later
        // than the ones inflated before it.
        DELAY += 10;
        mWrapper = inflate.findViewById(R.id.wrapper);
        mIconView = inflate.findViewById(R.id.icon);
        mToggle = inflate.findViewById(R.id.toggle);
        mTitle = inflate.findViewById(R.id.title);
        mClose = inflate.findViewById(R.id.close);
        mIconWrapper = inflate.findViewById(R.id.iconWrapper);
        mPlayerWrapper = inflate.findViewById(R.id.playerWrapper);
        mPlayerView = inflate.findViewById(R.id.miniSurfaceView);
        mPlayerView.setUseArtwork(true);
        // The surface only shows the player; with no controller and no touch listener, taps reach
        // the click handlers instead.
        mPlayerView.setUseController(false);
        mPlayerView.setOnTouchListener(null);

        setVisibility();

        mToggle.setOnClickListener(this);
        mWrapper.setOnClickListener(this);
        mClose.setOnClickListener(this);
        mTitle.setOnClickListener(this);
        inflate.findViewById(R.id.mediaWrapper).setOnClickListener(this);
        updateMedia(UpdateType.UPDATE_STATUS);
        Log.d(TAG, "init: test123 " + DELAY);

        OBSERVED_MEDIA.deleteObserver(mObserver);
        // The holder also notifies with a Boolean from setValue; that argument is not an
        // UpdateType, so the observer ignores it.
        mObserver = (observable, o) -> {
            if (o instanceof UpdateType) updateMedia((UpdateType) o);
        };

        OBSERVED_MEDIA.addObserver(mObserver);
        updateUIForCrpReseller();
        return inflate;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setPlayer(UpdateType updateType) {
        Log.d(TAG, "setPlayer: test123 " + updateType);
        Log.d(TAG, "setPlayer: test123 " + mPlayerViewSet);
        Log.d(TAG, "setPlayer: test123 " + mPlayerView.getPlayer());
        // UPDATE_PLAYER attaches at most once, until RELEASE_PLAYER, onPause or cleared media
        // clears mPlayerViewSet. UPDATE_STATUS leaves the surface as it is.
        switch (updateType) {
            case UPDATE_PLAYER:
                if (mPlayerViewSet) return;
                mPlayerViewSet = true;
                // A player that is already attached is kept, and the flag is still set to true.
                if(mPlayerView.getPlayer() == null)
                    mPlayerView.setPlayer(ExoPlayerSingleton.getInstance().getPlayer());
                break;
            case RELEASE_PLAYER:
                mPlayerViewSet = false;
                mPlayerView.setPlayer(null);
                break;
            case UPDATE_STATUS:
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
        mPlayerViewSet = false;
        mPlayerView.setPlayer(null);
        // Removes every pending updateMedia and setMedia step, and the toggle, title and media
        // steps they would have scheduled.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
        setVisibility();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        OBSERVED_MEDIA.deleteObserver(mObserver);
        mIconDownloads.clear();
    }

    /**
     * Sets nothing when the media is of none of the four handled types, so the previous title
     * remains.
     */
    private void setText() {
        if (OBSERVED_MEDIA.media instanceof Triton) {
            // For Triton, the player's formatted text wins over the stream name: "ad" becomes the
            // localized advertisement string, any other non-empty text is shown as is, and empty
            // text falls back to getName().
            if (!TextUtils.isEmpty(TritonMediaPlayerSingleton.getInstance().getFormatedText())) {
                if (!TritonMediaPlayerSingleton.getInstance().getFormatedText().equals("ad")) {
                    mTitle.setText(TritonMediaPlayerSingleton.getInstance().getFormatedText());
                } else {
                    mTitle.setText(Helper.getAdvertisementString(getActivity()));
                }
            } else mTitle.setText(((Triton) OBSERVED_MEDIA.media).getName());
        } else if (OBSERVED_MEDIA.media instanceof Radio) {
            mTitle.setText(((Radio) OBSERVED_MEDIA.media).getRadioInfo().getName());
        } else if (OBSERVED_MEDIA.media instanceof VideoOnDemand) {
            mTitle.setText(((VideoOnDemand) OBSERVED_MEDIA.media).getVideoOnDemandInfo().getTitle());
        } else if (OBSERVED_MEDIA.media instanceof Channel) {
            mTitle.setText(((Channel) OBSERVED_MEDIA.media).getName());
        }
    }

    /**
     * Shows the cached bitmap, or the placeholder until one exists; only UPDATE_PLAYER starts a
     * download, and UPDATE_STATUS just redraws.
     */
    private void setIcon(UpdateType updateType) {
        // mIcon is kept across media changes, so a new station shows the previous artwork until
        // its own download finishes.
        if (mIcon != null) {
            mIconView.setImageBitmap(mIcon);
        } else {
            mIconView.setImageBitmap(BitmapFactory
                    .decodeResource(getResources(), R.drawable.cast_album_art_placeholder));
        }
        if (updateType == UpdateType.UPDATE_PLAYER) {
            if (OBSERVED_MEDIA.media instanceof Radio) {
                // The bitmap is fetched on an io thread into mIcon, then onNext on the main thread
                // calls setIcon with UPDATE_STATUS to display it.
                io.reactivex.Observable.just(((Radio) OBSERVED_MEDIA.media).getImageDarkBg())
                        .doOnNext(s -> mIcon = ChromecastService.getBitmapFromURL(s))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new io.reactivex.Observer<String>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                mIconDownloads.add(d);
                            }

                            @Override
                            public void onNext(String s) {
                                setIcon(UpdateType.UPDATE_STATUS);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // The placeholder goes into mIcon but is not drawn until setIcon
                                // runs again.
                                mIcon = BitmapFactory.decodeResource(getResources(),
                                        R.drawable.cast_album_art_placeholder);
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
            } else if (OBSERVED_MEDIA.media instanceof Triton) {
                // For Triton, the player's current cover URL is tried first, then the stream's own
                // image; if both are empty, no download starts.
                String coverUrl = TritonMediaPlayerSingleton.getInstance().getCoverUrl();
                if (!TextUtils.isEmpty(coverUrl)) {
                    io.reactivex.Observable.just(coverUrl)
                            .doOnNext(s -> {
                                // Errors are caught inside the step, so onNext still fires and
                                // setIcon redraws whatever mIcon holds, the old bitmap or the
                                // placeholder.
                                try {
                                    mIcon = ChromecastService.getBitmapFromURL(s);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new io.reactivex.Observer<String>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                    mIconDownloads.add(d);
                                }

                                @Override
                                public void onNext(String s) {
                                    setIcon(UpdateType.UPDATE_STATUS);
                                }

                                @Override
                                public void onError(Throwable e) {
                                }

                                @Override
                                public void onComplete() {
                                }
                            });
                } else if (!TextUtils.isEmpty(((Triton) OBSERVED_MEDIA.media).getImage())) {
                    io.reactivex.Observable.just(((Triton) OBSERVED_MEDIA.media).getImage())
                            .doOnNext(s -> {
                                try {
                                    mIcon = ChromecastService.getBitmapFromURL(s);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new io.reactivex.Observer<String>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                    mIconDownloads.add(d);
                                }

                                @Override
                                public void onNext(String s) {
                                    setIcon(UpdateType.UPDATE_STATUS);
                                }

                                @Override
                                public void onError(Throwable e) {
                                }

                                @Override
                                public void onComplete() {
                                }
                            });
                }
            } else setIcon(UpdateType.UPDATE_STATUS);
        }
    }

    /**
     * Refreshes mState from the active player first, so the toggle matches the player's live state
     * and not an older value.
     */
    private void setToggle() {
        getPlayerState();

        switch (mState) {
            case BUFFERING:
                // Disabled while buffering, so togglePlayer cannot be reached from the toggle
                // until the state is known.
                mToggle.setEnabled(false);
                break;
            case PLAYING:
                mToggle.setEnabled(true);
                // Selected means paused, so the selected drawable presumably offers play; playing
                // leaves it unselected.
                mToggle.setSelected(false);
                break;
            case PAUSED:
                mToggle.setEnabled(true);
                mToggle.setSelected(true);
                break;
        }
    }

    /**
     * The bar is visible exactly when the shared media is non-null, whatever the player's state.
     */
    private void setVisibility() {
        mWrapper.setVisibility((OBSERVED_MEDIA.media != null) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The bar, the title and the media area all open the floating player the same way.
        switch (v.getId()) {
            case R.id.mediaWrapper:
            case R.id.title:
            case R.id.wrapper:
                Intent start = new Intent(getActivity(), FloatingPlayerService.class);
                start.setAction("mainAction");
                getActivity().startService(start);
                break;
            case R.id.toggle:
                togglePlayer();
                break;
            case R.id.close:
                Intent stop = new Intent(getActivity(), FloatingPlayerService.class);
                stop.setAction("close");
                getActivity().startService(stop);
                // The bar is hidden at once, without waiting for a cleared media to reach
                // setVisibility.
                mWrapper.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Reads the live state, so a buffering player (neither PLAYING nor PAUSED) gets no command.
     */
    private void togglePlayer() {
        if (OBSERVED_MEDIA.media != null) {
            int playerState = getPlayerState();

            // Triton media uses the Triton player's pause and play, and other media toggles
            // playWhenReady on the ExoPlayer player.
            if (playerState == PLAYING) {
                if (OBSERVED_MEDIA.media instanceof Triton) {
                    TritonMediaPlayerSingleton.getInstance().pause();
                } else {
                    ExoPlayerSingleton.getInstance().getPlayer().setPlayWhenReady(false);
                }
            } else if (playerState == PAUSED) {
                if (OBSERVED_MEDIA.media instanceof Triton) {
                    TritonMediaPlayerSingleton.getInstance().play();
                } else {
                    ExoPlayerSingleton.getInstance().getPlayer().setPlayWhenReady(true);
                }
            }

        } else {
            mWrapper.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the result into mState as well as returning it; codes not listed here leave mState at
     * its previous value.
     */
    private int getPlayerState() {
        if (OBSERVED_MEDIA.media instanceof Triton) {
            int playbackState = TritonMediaPlayerSingleton.getInstance().getPlaybackState();

            // Triton playback state codes
            if (playbackState == TritonMediaPlayerSingleton.STATE_PLAYING) {
                mState = PLAYING;
            } else if (playbackState == TritonMediaPlayerSingleton.STATE_BUFFERING) {
                mState = BUFFERING;
            } else if (playbackState == TritonMediaPlayerSingleton.STATE_PAUSED) {
                mState = PAUSED;
            } else if (playbackState == TritonMediaPlayerSingleton.STATE_STOPPED) {
                // A stopped Triton stream counts as paused, so the toggle offers to play and
                // togglePlayer calls play().
                mState = PAUSED;
            }
        } else {
            int playbackState = ExoPlayerSingleton.getInstance().getPlayer().getPlaybackState();

            // When READY, playWhenReady alone decides PLAYING or PAUSED; IDLE and ENDED are not
            // mapped and keep the previous state.
            if (playbackState == Player.STATE_READY) {

                if (ExoPlayerSingleton.getInstance().getPlayer().getPlayWhenReady()) mState = PLAYING;
                else mState = PAUSED;

            } else if (playbackState == Player.STATE_BUFFERING) {
                mState = BUFFERING;
            }
        }
        return mState;
    }

    /**
     * UPDATE_STATUS refreshes the views only, UPDATE_PLAYER also attaches the surface or starts an
     * artwork download, and RELEASE_PLAYER detaches the surface.
     */
    public enum UpdateType {
        UPDATE_STATUS, UPDATE_PLAYER, RELEASE_PLAYER
    }

    /**
     * Holds the current media for every instance; access through setValue and update is
     * synchronized on the holder.
     */
    static class ObservedMedia extends Observable {
         private Object media;

        /**
         * The single instance is created with null, so no media is shown until setMEDIA is called.
         */
        ObservedMedia(String value) {
            this.media = value;
        }

        public synchronized void setValue(Object value) {
            // A null current value always takes the new one, so setting null while empty still
            // notifies; a value equal by equals is ignored.
            if (this.media == null || !this.media.equals(value)) {
                this.media = value;
                // java.util.Observable delivers only while its changed flag is set, then clears
                // it, so setting the flag after notifying means each call delivers only when an
                // earlier call left the flag set.
                notifyObservers(true);
                setChanged();
            }
        }

        /**
         * Every caller gets a notification attempt, with the same flag order as setValue.
         */
        public synchronized void update(UpdateType updateType) {
            notifyObservers(updateType);
            setChanged();
        }
    }
    private void updateUIForCrpReseller()
    {
    }
}
