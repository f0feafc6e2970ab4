/*
 * Runs the floating player as an Android service that drives playback through one of two player
 * singletons and mirrors it in an ongoing media notification. Content whose type is "fromTriton"
 * uses the Triton player, and everything else, including a null type, uses the Exo player. Actions
 * arrive as Intents in onStartCommand: START builds the notification from the intent's extras, the
 * notification buttons send PendingIntents back for play, pause, rewind, fast forward and stop,
 * and tapping the notification reopens the full player activity from content stored in
 * SharedPreferencesHelper. mType chooses the player, mState chooses which play, pause or spinner
 * view is shown, mForeground gates all notification work, and mIcon holds a cover loaded off the
 * main thread. prepare() must run before a notification is built so the PendingIntents and player
 * listeners exist, and a Handler refreshes the notification every 2000 ms until closeWindow or
 * onDestroy clears it.
 */
package com.garrilin.streannott.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.media.app.NotificationCompat;

import com.example.tritonmediaplayer.TritonMediaPlayerSingleton;
import com.google.android.exoplayer2.Player;
import com.google.gson.Gson;
import com.zalvomex.exo2player.ExoPlayerSingleton;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.model.content.Channel;
import com.garrilin.streannott.model.content.Radio;
import com.garrilin.streannott.model.content.Triton;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.services.ChromecastService;
import com.garrilin.streannott.thumbview.MiniController;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;


public class FloatingPlayerService extends Service {
    private static final String TAG = "FloatingPlayerService";

    /**
     * Used to build and start foreground service.
     */
    private static final int NOTIFICATION_ID = 1;

    /**
     * Returned from onBind; bound clients call getService() on it to reach this instance and call
     * start, closePlayer or closeWindow directly instead of sending intents.
     */
    private final IBinder mBinder = new FloatingPlayerService.LocalBinder();
    /**
     * The "type" extra of the last intent passed to createNotification; it is null until then, and
     * every control method treats any value other than "fromTriton", null included, as Exo
     * content.
     */
    private String mType;
    /**
     * Last notification built; updateNotification edits the two RemoteViews below in place and
     * then re-posts this object under NOTIFICATION_ID.
     */
    private Notification mNotification;
    /**
     * Collapsed and expanded views of the current notification, kept so the periodic refresh can
     * change the icon, play state and seekbar without rebuilding the notification.
     */
    private RemoteViews mNotificationView;
    private RemoteViews mExpandedNotificationView;
    public static long startInitialTime;

    /**
     * The private actions are only reached through the notification buttons built in prepare();
     * the public ones can also be sent by other classes through startService.
     */
    private static final String PLAY_ACTION = "playAction";
    private static final String PAUSE_ACTION = "pauseAction";
    private static final String FAST_FORWARD_ACTION = "fastForwardAction";
    private static final String REWIND_ACTION = "rewindAction";
    public static final String MAIN_ACTION = "mainAction";
    public static final String CLOSE_PAUSE_ACTION = "closePauseAction";
    public static final String REMOVE_VIEW = "removeView";
    public static final String START = "start";
    public static final String STOP = "close";
    public static final String RESUME_AFTER_LANGUAGE_CHANGED_ACTION = "resumeAfterLanguageChangedAction";

    /**
     * Drives the 2000 ms refresh loop; removeCallbacksAndMessages(null) is used everywhere because
     * it clears every pending updateProgress post at once.
     */
    private Handler mHandler = new Handler();

    /**
     * All built once in prepare(); mPendingIntent also serves as the prepared flag, since
     * onStartCommand runs prepare() again only while it is null and closePlayer() resets it.
     */
    private PendingIntent pStopIntent;
    private Player.EventListener mExoListener;
    private PendingIntent pplayIntent;
    private PendingIntent ppauseIntent;
    private PendingIntent pRewindIntent;
    private PendingIntent pffIntent;
    private PendingIntent mPendingIntent;

    /**
     * True only after START (when Exo has not ended) or start(); closeWindow and onDestroy set it
     * false, and both notification builders return early while it is false.
     */
    private boolean mForeground = false;

    /**
     * Notification play states; mState starts at 0, which is BUFFERING, so the first notification
     * shows the spinner until updateNotification maps a real player state.
     */
    private static final int PLAYING = 1;
    private static final int PAUSED = 2;
    private static final int BUFFERING = 0;
    private int mState;

    private TritonMediaPlayerSingleton.Listener mTritonListener;
    /**
     * Cover bitmap written by the io thread in the cover loaders and read on the main thread;
     * updateNotification replaces a null value with the default channel logo.
     */
    private Bitmap mIcon;
    /**
     * The last START intent, replayed by the Triton cue point listener so the notification is
     * rebuilt with fresh stream metadata.
     */
    private Intent mIntent;

    /**
     * Dispatches on the intent action. Only START and a Triton cue point create a notification;
     * the control actions change the player and then refresh the existing one through
     * updateNotification.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Runs prepare() once per playback session, so the PendingIntents and player listeners are
        // in place before any branch below uses them.
        if (mPendingIntent == null) {
            prepare();
        }

        if (intent != null) {
            String action = intent.getAction();

            if (action != null) {
                switch (action) {
                    case START:
                        // A START that arrives after Exo has ended is ignored, so no notification
                        // appears for finished playback. The check reads the Exo player even for
                        // Triton content.
                        if (ExoPlayerSingleton.getInstance().getPlayer().getPlaybackState() != Player.STATE_ENDED) {
                            mForeground = true;
                            createNotification(intent);
                        }
                        break;
                    case STOP:
                        closePlayer();
                        break;
                    case REMOVE_VIEW:
                        closeWindow();
                        break;
                    case REWIND_ACTION:
                        rewind();
                        break;
                    case PLAY_ACTION:
                        play();
                        break;
                    case PAUSE_ACTION:
                        pause();
                        break;
                    case FAST_FORWARD_ACTION:
                        fastForward();
                        break;
                    case MAIN_ACTION:
                        clickOnFloatingPlayer();
                        break;
                    case CLOSE_PAUSE_ACTION:
                        //Triton and radio streams are paused instead of closed
                        if (mType != null && (mType.equals("fromTriton") || mType.equals("fromRadio"))) {
                            pause();
                        } else {
                            closePlayer();
                        }
                        break;
                    case RESUME_AFTER_LANGUAGE_CHANGED_ACTION:
                        // Playback resumes first, then the mini controller redraws so it shows the
                        // player again after the language change.
                        play();
                        MiniController.updateMEDIA(MiniController.UpdateType.UPDATE_PLAYER);
                        break;
                }
            }
        }
        // Restart mode for when the system kills the service: it may be recreated, but a new
        // onStartCommand call is not guaranteed.
        return START_STICKY_COMPATIBILITY;
    }

    /**
     * Builds six PendingIntents that target this service. They share request code 0 but differ by
     * action, and Intent equality includes the action, so each one stays distinct.
     */
    private void prepare() {
        Intent mainIntent = new Intent(this, FloatingPlayerService.class);
        mainIntent.setAction(MAIN_ACTION);
        mPendingIntent = PendingIntent.getService(this, 0, mainIntent, PendingIntent.FLAG_IMMUTABLE);

        Intent previousIntent = new Intent(this, FloatingPlayerService.class);
        previousIntent.setAction(REWIND_ACTION);
        pRewindIntent = PendingIntent.getService(this, 0, previousIntent, PendingIntent.FLAG_IMMUTABLE);

        Intent playIntent = new Intent(this, FloatingPlayerService.class);
        playIntent.setAction(PLAY_ACTION);
        pplayIntent = PendingIntent.getService(this, 0, playIntent, PendingIntent.FLAG_IMMUTABLE);

        Intent pauseIntent = new Intent(this, FloatingPlayerService.class);
        pauseIntent.setAction(PAUSE_ACTION);
        ppauseIntent = PendingIntent.getService(this, 0, pauseIntent, PendingIntent.FLAG_IMMUTABLE);

        Intent fastForwardIntent = new Intent(this, FloatingPlayerService.class);
        fastForwardIntent.setAction(FAST_FORWARD_ACTION);
        pffIntent = PendingIntent.getService(this, 0, fastForwardIntent, PendingIntent.FLAG_IMMUTABLE);

        Intent stopIntent = new Intent(this, FloatingPlayerService.class);
        stopIntent.setAction(STOP);
        pStopIntent = PendingIntent.getService(this, 0, stopIntent, PendingIntent.FLAG_IMMUTABLE);

        // Every Exo state change refreshes the notification buttons and progress. closePlayer()
        // removes the listener again.
        ExoPlayerSingleton.getInstance().getPlayer().addListener(mExoListener = new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                updateNotification();
            }
        });

        // Keeps only one Triton listener registered; closePlayer() removes it and nulls this
        // field, so the next prepare() registers a new one.
        if (mTritonListener == null) {
            // 1. create listener for TRITON extra events
            mTritonListener = new TritonMediaPlayerSingleton.Listener() {
                @Override
                public void onCuePointReceived(Bundle metadata) {
                    // A cue point usually carries new stream metadata. While foreground, the whole
                    // notification is rebuilt from mIntent, and for Triton that path reads the
                    // player's current title, description and cover.
                    if (metadata != null && mForeground) {
                        createNotification(mIntent);
                        MiniController.updateMEDIA(MiniController.UpdateType.UPDATE_PLAYER);
                    }
                }

                @Override
                public void onStateChanged(int state) {
                    // Triton play, pause and buffer changes only refresh the existing notification
                    // and do not rebuild it.
                    updateNotification();
                }
            };
            // 2. register listener for TRITON extra events
            TritonMediaPlayerSingleton.getInstance().setListener(mTritonListener);
        }
    }

    /**
     * Seeks 30000 ms, that is 30 seconds, ahead. Triton streams cannot seek, so for them only the
     * notification is refreshed. Before any start (mType null) the Exo player is used.
     */
    private void fastForward() {
        //If isn't Trition Stream
        if (!"fromTriton".equals(mType))
            ExoPlayerSingleton.getInstance().getPlayer().seekTo(ExoPlayerSingleton.getInstance().getPlayer().getCurrentPosition() + 30000);
        updateNotification();
    }

    /**
     * The Exo player only stops wanting to play and keeps its position. The flag and the mini
     * controller media are cleared, so the mini controller hides while the notification stays.
     */
    private void pause() {
        //If isn't Trition Stream
        if (!"fromTriton".equals(mType))
            ExoPlayerSingleton.getInstance().getPlayer().setPlayWhenReady(false);
        else
            TritonMediaPlayerSingleton.getInstance().pause();
        updateNotification();
        AppController.isFloatingPlaying = false;
        MiniController.setMEDIA(null);
    }

    private void play() {
        //If isn't Trition Stream
        if (!"fromTriton".equals(mType))
            ExoPlayerSingleton.getInstance().getPlayer().setPlayWhenReady(true);
        else
            TritonMediaPlayerSingleton.getInstance().play();
        updateNotification();
    }

    /**
     * Mirrors fastForward: seeks 30000 ms back on Exo, and for Triton only refreshes the
     * notification.
     */
    private void rewind() {
        //If isn't Trition Stream
        if (!"fromTriton".equals(mType))
            ExoPlayerSingleton.getInstance().getPlayer().seekTo(ExoPlayerSingleton.getInstance().getPlayer().getCurrentPosition() - 30000);
        updateNotification();
    }

    /**
     * Deserializes the content named by the "type" extra and sets it on the mini controller. It
     * then starts an async cover load and builds the notification with the current mIcon; the load
     * later refreshes the icon. Example: "fromVod" gives mode 1, the "fromVod" JSON extra is
     * parsed into a VideoOnDemand, and its title becomes both the title and the subtitle.
     */
    private void createNotification(Intent intent) {
        String title;
        String description;
        String subTitle;

        // Returns early when not foreground, so Triton cue points that arrive after closeWindow do
        // not bring the notification back.
        if (intent == null || !mForeground) {
            return;
        }
        AppController.isFloatingPlaying = true;

        // Saved before parsing so later cue points can replay the same intent.
        mIntent = intent;

        mType = intent.getStringExtra("type");

        // Local mode numbers used only by the switch below; this mapping differs from the one in
        // clickOnFloatingPlayer, where radio is 1 and channels are 0.
        int playerMode = -1;
        switch (mType) {
            case "fromRadio":
                playerMode = 0;
                break;
            case "fromChannels":
                playerMode = 2;
                break;
            case "fromVod":
                playerMode = 1;
                break;
            case "fromInsideLive":
                playerMode = 3;
                break;
            case "fromTriton":
                playerMode = 4;
                break;
        }

        switch (playerMode) {
            case 0:
                Radio radio = new Gson().fromJson(intent.getStringExtra("fromRadio"), Radio.class);
                MiniController.setMEDIA(radio);

                if (radio != null) {
                    //Load Cover Logo from URL
                    Observable.just(radio.getImageDarkBg())
                            .doOnNext(imageUrl ->
                                    mIcon = ChromecastService.getBitmapFromURL(imageUrl))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<String>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(String s) {
                                    updateNotification();
                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onComplete() {

                                }
                            });

                    // Radio uses its name for both the title and the subtitle, and its info
                    // message for the description.
                    title = radio.getRadioInfo().getName();
                    description = radio.getRadioInfo().getInfoMessage();
                    subTitle = radio.getRadioInfo().getName();

                    createNotification(title, description, subTitle, mIcon, mPendingIntent);
                }
                break;
            case 1:
                VideoOnDemand vod = new Gson().fromJson(intent.getStringExtra("fromVod"), VideoOnDemand.class);
                MiniController.setMEDIA(vod);
                if (vod != null) {
                    //Load Cover Logo from URL
                    Observable.just(vod.getImage())
                            .doOnNext(imageUrl ->
                                    mIcon = ChromecastService.getBitmapFromURL(imageUrl))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<String>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(String s) {
                                    updateNotification();
                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onComplete() {

                                }
                            });

                    title = vod.getVideoOnDemandInfo().getTitle();
                    description = vod.getVideoOnDemandInfo().getDescription();
                    subTitle = vod.getVideoOnDemandInfo().getTitle();
                    // Passes mPendingIntent, the MAIN_ACTION intent, so tapping the notification
                    // body runs clickOnFloatingPlayer.
                    createNotification(title, description, subTitle, mIcon, mPendingIntent);
                }
                break;
            case 2:
                Channel channel = new Gson().fromJson(intent.getStringExtra("fromChannels"), Channel.class);
                MiniController.setMEDIA(channel);
                if (channel != null) {
                    //Load Cover Logo from URL
                    Observable.just(channel.getImage())
                            .doOnNext(imageUrl ->
                                    mIcon = ChromecastService.getBitmapFromURL(imageUrl))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<String>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(String s) {
                                    updateNotification();
                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                    // Channels take the name and description straight from the Channel object.
                    title = channel.getName();
                    description = channel.getDescription();
                    subTitle = channel.getName();
                    createNotification(title, description, subTitle, mIcon, mPendingIntent);
                }
                break;
            case 3:
                // Inside-live content has no cover to load; it uses the serializable "url" extra
                // as mini controller media, with the app name and the default logo.
                MiniController.setMEDIA(intent.getSerializableExtra("url"));
                createNotification(getString(R.string.app_name), "", getString(R.string.app_name), BitmapFactory.decodeResource(getResources(), R.mipmap.default_channel_logo), mPendingIntent);
                break;
            case 4:
                Triton triton = (Triton) intent.getSerializableExtra("url");
                MiniController.setMEDIA(triton);
                // Cover priority: first the cover URL from the Triton player's stream metadata,
                // then the image from the Triton object. If both are empty, mIcon keeps its
                // previous bitmap.
                if (TritonMediaPlayerSingleton.getInstance().getCoverUrl() != null && !TextUtils.isEmpty(TritonMediaPlayerSingleton.getInstance().getCoverUrl())) {
                    //Load Cover Logo from get STREAM url
                    Observable.just(TritonMediaPlayerSingleton.getInstance().getCoverUrl())
                            .doOnNext(imageUrl -> {
                                // The exception is caught inside doOnNext, so the stream still
                                // emits and onNext refreshes the notification with whatever mIcon
                                // holds.
                                try {
                                    mIcon = ChromecastService.getBitmapFromURL(imageUrl);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<String>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(String s) {

                                    updateNotification();
                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                } else if (triton.getImage() != null && !TextUtils.isEmpty(triton.getImage())) {
                    //Load Cover Logo from API url
                    Observable.just(triton.getImage())
                            .doOnNext(imageUrl -> {
                                try {
                                    mIcon = ChromecastService.getBitmapFromURL(imageUrl);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<String>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(String s) {

                                    updateNotification();
                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                }

                String name;

                //While an ad is playing, the advertisement text replaces the name
                if (!TextUtils.isEmpty(TritonMediaPlayerSingleton.getInstance().getFormatedText())) {
                    // Name choice: formatted text "ad" gives the advertisement string; any other
                    // non-empty formatted text, or none at all, gives the player title if it is
                    // non-empty, else the Triton object's name.
                    if (TritonMediaPlayerSingleton.getInstance().getFormatedText().equals("ad")) {
                        name = Helper.getAdvertisementString(this);
                        Log.i("Advertisement", name);
                    } else if (!TextUtils.isEmpty(TritonMediaPlayerSingleton.getInstance().getTitle())) {
                        name = TritonMediaPlayerSingleton.getInstance().getTitle();
                    } else {
                        name = triton.getName();
                    }
                } else if (!TextUtils.isEmpty(TritonMediaPlayerSingleton.getInstance().getTitle())) {
                    name = TritonMediaPlayerSingleton.getInstance().getTitle();
                } else {
                    name = triton.getName();
                }

                String description1 = TritonMediaPlayerSingleton.getInstance().getDescription();

                // Falls back to the app name so the title is never null, and the description
                // becomes an empty string below.
                if (name == null) {
                    name = getString(R.string.app_name);
                }

                if (description1 == null) {
                    description1 = "";
                }
                createNotification(name, description1, name, mIcon, mPendingIntent);
                break;
            default:
                // An unknown type clears the mini controller and shows a generic notification with
                // the app name and the default logo.
                MiniController.setMEDIA(null);
                createNotification(getString(R.string.app_name), "", getString(R.string.app_name), BitmapFactory.decodeResource(getResources(), R.mipmap.default_channel_logo), mPendingIntent);
                break;
        }
    }

    /**
     * Recomputes the play state, progress and icon into the stored RemoteViews and re-posts the
     * notification. Player listeners, control actions, finished cover loads and the 2000 ms loop
     * all call it.
     */
    private void updateNotification() {

        //If isn't foreground then return
        if (!mForeground) {
            return;
        }

        int state = 0;

        long duration = 0;
        long progress = 0;

        // With mType null, mState keeps its last value and progress stays 0.
        if (mType != null) {
            MiniController.updateMEDIA(MiniController.UpdateType.UPDATE_STATUS);
            if (!mType.equals("fromTriton")) {
                // Exo READY with playWhenReady gives PLAYING, READY without it gives PAUSED, and
                // BUFFERING gives BUFFERING. IDLE and ENDED match nothing, so mState keeps its
                // previous value.
                int playerState = ExoPlayerSingleton.getInstance().getPlayer().getPlaybackState();
                if (playerState == Player.STATE_READY) {
                    if (ExoPlayerSingleton.getInstance().getPlayer().getPlayWhenReady()) {
                        state = PLAYING;
                        mState = state;
                    } else {
                        state = PAUSED;
                        mState = state;
                    }
                } else if (playerState == Player.STATE_BUFFERING) {
                    state = BUFFERING;
                    mState = state;
                }
            } else {
                //Map Triton playback states to notification states
                int playerState = TritonMediaPlayerSingleton.getInstance().getPlaybackState();
                if (playerState == TritonMediaPlayerSingleton.STATE_PLAYING) {
                    state = PLAYING;
                    mState = state;
                } else if (playerState == TritonMediaPlayerSingleton.STATE_BUFFERING) {
                    state = BUFFERING;
                    mState = state;
                } else if (playerState == TritonMediaPlayerSingleton.STATE_PAUSED) {
                    state = PAUSED;
                    mState = state;
                } else if (playerState == TritonMediaPlayerSingleton.STATE_STOPPED) {
                    // A stopped Triton stream is shown as paused, so the play button stays
                    // available to restart it.
                    state = PAUSED;
                    mState = state;
                }
            }
        }

        // Only Exo reports position and duration; for Triton both stay 0 and the seekbar is left
        // untouched.
        if (mType != null && !mType.equals("fromTriton")) {
            progress = ExoPlayerSingleton.getInstance().getPlayer().getCurrentPosition();
            duration = ExoPlayerSingleton.getInstance().getPlayer().getDuration();
        }

        if (mIcon == null) {
            mIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.default_channel_logo);
        }

        if (mExpandedNotificationView != null) {
            // Skips durations that are not positive, as for unknown or live lengths. Values go to
            // whole seconds: a 185000 ms duration at position 62500 ms gives max 185 and progress
            // 62.
            if (duration > 0) {
                mExpandedNotificationView.setProgressBar(R.id.chromecast_notification_seekbar, (int) (duration / 1000), (int) (progress / 1000), false);
            }
            setPlayState(mExpandedNotificationView);
            mExpandedNotificationView.setImageViewBitmap(R.id.chromecast_notification_iv, mIcon);
        }

        if (mNotificationView != null) {
            // The collapsed layout shows the cover as its background image, while the expanded one
            // shows it in its image view.
            mNotificationView.setImageViewBitmap(R.id.chromecast_notification_background, mIcon);
            setPlayState(mNotificationView);
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null && mNotification != null) {
            // Notifying with the same NOTIFICATION_ID replaces the foreground notification in
            // place.
            notificationManager.notify(NOTIFICATION_ID, mNotification);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Builds the notification and pins the service in the foreground with it. pausePlayback is
     * used as the content click intent, and every caller passes mPendingIntent.
     */
    private void createNotification(String name, String description, String subTitle, Bitmap logoBmp,
                                    PendingIntent pausePlayback) {
        // Clears any pending refresh before posting a new one, so repeated calls never stack
        // parallel 2000 ms loops.
        mHandler.removeCallbacksAndMessages(null);

        //Start the periodic progress updates
        mHandler.postDelayed(this::updateProgress, 2000);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The channel id is fixed, so every call targets the same channel. Creating a channel that
        // already exists only updates fields such as its name and description.
        String channelId = "YOUR_APP_ID" + "Floating Player";
        String channelName = "Floating Player " + getString(R.string.app_name);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
            // Configure the notification channel.
            mChannel.setDescription(subTitle);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.BLACK);
            mChannel.enableVibration(false);
            mChannel.setSound(null, null);
            if (notificationManager != null)
                notificationManager.createNotificationChannel(mChannel);
        }

        // The collapsed view takes its play state from mState, which holds the last mapped value
        // until the next updateNotification.
        RemoteViews remoteSmallViews = prepareNotificationlayout(name, logoBmp, mState);
        RemoteViews remoteBigViews = prepareNotificationLayoutExpanded(name, description, logoBmp);

        // Uses the fully qualified androidx.core builder because the imported simple name
        // NotificationCompat refers to the androidx.media class that supplies MediaStyle.
        mNotification = new androidx.core.app.NotificationCompat.Builder(this, channelId)
                //App icon in the system tray
                .setSmallIcon(R.mipmap.ic_launcher)
                //Intent fired when user click notification
                .setContentIntent(pausePlayback)
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle())
                //Notification name
                .setContentTitle(name)
                //Notification message
                .setContentText(description)
                //Custom built view
                .setCustomContentView(remoteSmallViews)
                //Big view with seekbar
                .setCustomBigContentView(remoteBigViews)
                .setOngoing(true)
                .setLights(Color.BLACK, 500, 500)
                .setDefaults(0)
                //Build notification
                .build();

        if (mForeground) {
            //Start this class as foreground service pinned in the system tray
            startForeground(NOTIFICATION_ID, mNotification);
        }
    }

    /**
     * Self-reposting refresh loop that keeps the seekbar and play state current. It runs while
     * paused too and stops only when the Handler's callbacks are removed.
     */
    private void updateProgress() {

        updateNotification();

        mHandler.postDelayed(this::updateProgress, 2000);
    }


    /**
     * Creates the layout for the expanded state of notification, which includes fast forward and
     * rewind controls.
     *
     * @return {@link RemoteViews} custom view notification
     */
    private RemoteViews prepareNotificationLayoutExpanded(String name, String description, Bitmap logoBmp) {
        //Build notification custom view
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.chromecast_notification_expanded_layout);

        // Default logo when no cover has loaded yet.
        if (logoBmp == null) {
            logoBmp = BitmapFactory.decodeResource(getResources(), R.mipmap.default_channel_logo);
        }

        remoteViews.setTextViewText(R.id.chromecast_notification_title, name);
        remoteViews.setTextViewText(R.id.chromecast_notification_description, description);
        remoteViews.setImageViewBitmap(R.id.chromecast_notification_iv, logoBmp);

        // Both layouts bind the same five PendingIntents, so any stop, play, pause, rewind or fast
        // forward view leads back to onStartCommand.
        remoteViews.setOnClickPendingIntent(R.id.chromecast_notification_stop, pStopIntent);
        remoteViews.setOnClickPendingIntent(R.id.chromecast_notification_play, pplayIntent);
        remoteViews.setOnClickPendingIntent(R.id.chromecast_notification_pause, ppauseIntent);
        remoteViews.setOnClickPendingIntent(R.id.chromecast_notification_rewind, pRewindIntent);
        remoteViews.setOnClickPendingIntent(R.id.chromecast_notification_ff, pffIntent);

        setPlayState(remoteViews);

        // Triton streams and non-seekable Exo windows hide rewind, fast forward and the seekbar,
        // since seeking does nothing there.
        if (mType.equals("fromTriton") || !ExoPlayerSingleton.getInstance().getPlayer().isCurrentWindowSeekable()) {
            remoteViews.setViewVisibility(R.id.chromecast_notification_rewind, View.GONE);
            remoteViews.setViewVisibility(R.id.chromecast_notification_ff, View.GONE);
            remoteViews.setViewVisibility(R.id.chromecast_notification_seekbar, View.GONE);
        } else {
            remoteViews.setViewVisibility(R.id.chromecast_notification_rewind, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.chromecast_notification_ff, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.chromecast_notification_seekbar, View.VISIBLE);
        }

        // Stored so updateNotification can later change the seekbar, play state and icon on this
        // view.
        mExpandedNotificationView = remoteViews;
        return remoteViews;
    }

    /**
     * Creates the layout or the collapsed state of notification.
     *
     * @return {@link RemoteViews} custom view notification
     */
    private RemoteViews prepareNotificationlayout(String name, Bitmap logoBmp, int state) {
        //Build notification custom view
        RemoteViews remoteViews = new RemoteViews(getPackageName(),
                R.layout.chromecast_notification_layout);

        if (logoBmp == null) {
            logoBmp = BitmapFactory.decodeResource(getResources(), R.mipmap.default_channel_logo);
        }

        remoteViews.setTextViewText(R.id.chromecast_notification_name, name);
        remoteViews.setImageViewBitmap(R.id.chromecast_notification_background, logoBmp);

        remoteViews.setOnClickPendingIntent(R.id.chromecast_notification_stop, pStopIntent);
        remoteViews.setOnClickPendingIntent(R.id.chromecast_notification_play, pplayIntent);
        remoteViews.setOnClickPendingIntent(R.id.chromecast_notification_pause, ppauseIntent);
        remoteViews.setOnClickPendingIntent(R.id.chromecast_notification_rewind, pRewindIntent);
        remoteViews.setOnClickPendingIntent(R.id.chromecast_notification_ff, pffIntent);

        setPlayState(remoteViews);

        // The collapsed layout has no seekbar, so only the two seek buttons are toggled.
        if (mType.equals("fromTriton") || !ExoPlayerSingleton.getInstance().getPlayer().isCurrentWindowSeekable()) {
            remoteViews.setViewVisibility(R.id.chromecast_notification_rewind, View.GONE);
            remoteViews.setViewVisibility(R.id.chromecast_notification_ff, View.GONE);
        } else {
            remoteViews.setViewVisibility(R.id.chromecast_notification_rewind, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.chromecast_notification_ff, View.VISIBLE);
        }

        // Stored so updateNotification can later change the background and play state on this
        // view.
        mNotificationView = remoteViews;
        return remoteViews;
    }

    /**
     * Helper method for updating icon views in {@link RemoteViews} used for notification.
     *
     * @param remoteViews {@link RemoteViews} notification view
     */
    private void setPlayState(RemoteViews remoteViews) {
        try {
            // Shows one of three views: the spinner for BUFFERING, pause while PLAYING, and play
            // while PAUSED. Any other mState leaves the visibilities as they are.
            switch (mState) {
                case BUFFERING:
                    remoteViews.setViewVisibility(R.id.chromecast_notification_play, View.GONE);
                    remoteViews.setViewVisibility(R.id.chromecast_notification_pause, View.GONE);
                    remoteViews.setViewVisibility(R.id.chromecast_notification_play_progress, View.VISIBLE);
                    break;
                case PLAYING:
                    remoteViews.setViewVisibility(R.id.chromecast_notification_play, View.GONE);
                    remoteViews.setViewVisibility(R.id.chromecast_notification_pause, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.chromecast_notification_play_progress, View.GONE);
                    break;
                case PAUSED:
                    remoteViews.setViewVisibility(R.id.chromecast_notification_play, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.chromecast_notification_pause, View.GONE);
                    remoteViews.setViewVisibility(R.id.chromecast_notification_play_progress, View.GONE);
                    break;
            }
        } catch (Exception ex) {
            // On any exception the spinner is shown as the neutral fallback.
            remoteViews.setViewVisibility(R.id.chromecast_notification_play, View.GONE);
            remoteViews.setViewVisibility(R.id.chromecast_notification_pause, View.GONE);
            remoteViews.setViewVisibility(R.id.chromecast_notification_play_progress, View.VISIBLE);
            ex.printStackTrace();
        }
    }

    /**
     * Closes the window, ends the stream and releases both players.
     */
    public void closePlayer() {
        // Stops the refresh loop and removes the notification before the players are torn down.
        closeWindow();

        // Reports the end of the stream before both players are released.
        RetrofitTasks.sendStreamEndRequest();

        TritonMediaPlayerSingleton.getInstance().release();
        // stop(true) also resets the Exo player, so its media and position are cleared.
        ExoPlayerSingleton.getInstance().getPlayer().stop(true);
        // Pairs with the addListener in prepare(), so a later prepare() does not leave two
        // listeners refreshing the notification.
        ExoPlayerSingleton.getInstance().getPlayer().removeListener(mExoListener);

        // Forces onStartCommand to run prepare() again on the next action, which rebuilds the
        // PendingIntents and listeners.
        mPendingIntent = null;

        if (mTritonListener != null) {
            TritonMediaPlayerSingleton.getInstance().removeListener(mTritonListener);
            mTritonListener = null;
        }

        AppController.isFloatingPlaying = false;
    }

    /**
     * Stops progress updates, removes the foreground notification and clears the mini controller.
     */
    public void closeWindow() {
        mHandler.removeCallbacksAndMessages(null);
        mForeground = false;
        // stopForeground(true) also removes the notification, while the players keep their current
        // state.
        stopForeground(true);
        MiniController.setMEDIA(null);
    }

    /**
     * Clears foreground state and the refresh loop; the player singletons are released only by
     * closePlayer.
     */
    @Override
    public void onDestroy() {
        mForeground = false;
        stopForeground(true);
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Binder for the service. Used to get reference for this service.
     */
    public class LocalBinder extends Binder {
        public FloatingPlayerService getService() {
            return FloatingPlayerService.this;
        }
    }

    /**
     * Bound-client counterpart of the START action; it does not apply the Exo ended check that
     * START uses.
     */
    public void start(Intent intent) {
        mForeground = true;
        createNotification(intent);
    }

    /**
     * Reopens the full player activity for the content saved in preferences. NEW_TASK is set
     * because the activity starts from the application context, and "fromFloating" tells it the
     * launch came from the floating player.
     */
    private void clickOnFloatingPlayer() {
        String content;
        String type;

        content = SharedPreferencesHelper.getFloatingPlayerContent();
        type = SharedPreferencesHelper.getFloatingPlayerContentType();

        int playerMode = -1;

        // Preference type to mode; an unknown type keeps -1 and reaches the default branch, which
        // closes the player.
        switch (type) {
            case "fromRadio":
                playerMode = 1;
                break;
            case "fromChannels":
                playerMode = 0;
                break;
            case "fromVod":
                playerMode = 2;
                break;
            case "fromInsideLive":
                playerMode = 3;
                break;
            case "fromTriton":
                playerMode = 4;
                break;
        }

        switch (playerMode) {
            case 0:
                Channel channel = new Gson().fromJson(content, Channel.class);
                if (channel != null) {
                    Intent intent = LivePlayerWithAdsActivity.getIntent(AppController.getInstance(), channel);
                    intent.putExtra("fromFloating", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    AppController.getInstance().startActivity(intent);
                }
                break;
            case 1:
                Radio radio = new Gson().fromJson(content, Radio.class);
                if (radio != null) {
                    Intent radioIntent = new Intent(AppController.getInstance(), LivePlayerWithAdsActivity.class);
                    radioIntent.putExtra("from", "fromRadio");
                    // Radio passes both the parsed object and a stream URL built from its id and
                    // external stream type.
                    radioIntent.putExtra("URL", ConnectionHelper.getRadioURL(radio.getId(), radio.getExternalStreamType()));
                    radioIntent.putExtra("intentRadio", radio);
                    radioIntent.putExtra("fromFloating", true);
                    radioIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    AppController.getInstance().startActivity(radioIntent);
                }
                break;
            case 2:
                VideoOnDemand vod = new Gson().fromJson(content, VideoOnDemand.class);
                if (vod != null) {
                    Intent vodIntent = new Intent(AppController.getInstance(), LivePlayerWithAdsActivity.class);
                    vodIntent.putExtra("from", "fromVod");
                    vodIntent.putExtra("intentVod", vod);
                    // VOD passes the parsed object and a URL built from its id.
                    vodIntent.putExtra("URL", ConnectionHelper.getVodURL(vod.getId()));
                    vodIntent.putExtra("fromFloating", true);
                    vodIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    AppController.getInstance().startActivity(vodIntent);
                }
                break;
            case 3:
                // For inside-live, the stored content is the streaming id as a JSON string.
                String streamingId = new Gson().fromJson(content, String.class);
                if (!TextUtils.isEmpty(streamingId)) {
                    Intent premiumIntent = new Intent(AppController.getInstance().getApplicationContext(), LivePlayerWithAdsActivity.class);
                    premiumIntent.putExtra("from", "fromInsideLive");
                    premiumIntent.putExtra("intentStreamingID", streamingId);
                    premiumIntent.putExtra("fromFloating", true);
                    premiumIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    AppController.getInstance().startActivity(premiumIntent);
                }
                break;
            case 4:
                // Triton content is parsed only when the stored JSON is non-empty; otherwise
                // nothing is launched.
                if (!TextUtils.isEmpty(content)) {
                    Intent tritonIntent = new Intent(AppController.getInstance().getApplicationContext(), LivePlayerWithAdsActivity.class);
                    tritonIntent.putExtra("from", "fromTriton");
                    Triton triton = new Gson().fromJson(content, Triton.class);
                    tritonIntent.putExtra("intentTriton", triton);
                    tritonIntent.putExtra("fromFloating", true);
                    tritonIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    AppController.getInstance().startActivity(tritonIntent);
                }
                break;
            default:
                closePlayer();
                break;
        }
    }

    /**
     * Swiping the app from recents fully closes the player. mIntent is dropped so a later cue
     * point has no intent to rebuild the notification from.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        closePlayer();
        mIntent = null;
    }
}
