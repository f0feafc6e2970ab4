/*
 * Runs a started service that mirrors the current Cast session as an ongoing media notification
 * and relays notification button taps back to the receiver. onStartCommand is the hub: the
 * "startChromecastService" action reads the session and its media, registers the Cast listeners
 * once, and builds the notification on a worker thread, while the other actions seek, play, pause
 * or stop. The session callbacks either send that start action again through
 * onApplicationConnected or call stopSelf, and onDestroy ends the session. A main-thread Handler
 * repeats a 2-second refresh, and a progress listener redraws the seek bar at most once per 2
 * seconds. The fields mCastSession, mediaInfo, state and notification are shared between these
 * paths.
 */
package com.garrilin.streannott.services;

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
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.media.app.NotificationCompat;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.garrilin.streannott.R;
import com.garrilin.streannott.chromecast.ExpandedControlsActivity;
import com.garrilin.streannott.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ChromecastService extends Service {
    /**
     * One id is used by startForeground and by every notify call, so each refresh replaces the
     * same notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 2131523;
    private static final String TAG = ChromecastService.class.getSimpleName();
    /**
     * State codes read by the layout switches; because state starts at 0, a notification built
     * before any update shows the buffering spinner.
     */
    private static final int PLAYING = 1;
    private static final int PAUSED = 2;
    private static final int BUFFERING = 0;
    /**
     * Action strings for the PendingIntents; each tap comes back to onStartCommand and is matched
     * there by action.
     */
    private static final String MAIN_ACTION = "mainAction";
    private static final String PLAY_ACTION = "playAction";
    private static final String PAUSE_ACTION = "pauseAction";
    private static final String REWIND_ACTION = "rewindAction";
    private static final String FAST_FORWARD_ACTION = "fastForwardAction";
    private static final String STOP_ACTION = "stopAction";
    /**
     * Assigned to this on every onStartCommand, and needed by getNotification and
     * onApplicationConnected, which run only after that.
     */
    private Context mContext;
    private CastContext mCastContext;
    private CastSession mCastSession;
    private SessionManagerListener<CastSession> mSessionManagerListener;
    private PendingIntent pendingIntent;
    private MediaInfo mediaInfo;
    /**
     * The last expanded layout built, kept so the progress listener can write the seek bar into it
     * and re-post the notification.
     */
    private RemoteViews expandedNotificationView;
    private Notification notification;
    private PendingIntent pRewindIntent;
    private PendingIntent pplayIntent;
    private PendingIntent ppauseIntent;
    private PendingIntent pffIntent;
    private PendingIntent pStopIntent;

    /**
     * Keeps setListener to one call per service instance, so repeated start actions do not stack
     * duplicate listeners.
     */
    private boolean listenersSet = false;
    /**
     * Holds PLAYING, PAUSED or BUFFERING as last computed by updateMediaData; both layouts read it
     * when a notification is built.
     */
    private int state;
    /**
     * Set by the first successful post so startForeground is called only once; later posts go
     * through NotificationManager.notify.
     */
    private boolean foreground;
    /**
     * The Handler and its single self-rescheduling Runnable drive the 2-second refresh; onDestroy
     * removes the Runnable.
     */
    private Handler handler;
    private Runnable runnable;
    /**
     * Time in milliseconds of the last progress-driven re-post, used to throttle those updates.
     */
    private long lastNotificationUpdate;

    /**
     * Downloads and decodes an image on the calling thread, so it blocks until the transfer ends
     * and must not run on the main thread. An IOException gives null, and getNotification then
     * falls back to the app logo.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Each branch is picked by the intent's action. A null intent, for example when the system
     * recreates the sticky service, matches no branch, so only the refresh Handler gets set up.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The no-argument Handler binds to the thread running onStartCommand, the main thread, and
        // the null check starts only one refresh chain per service instance.
        if (handler == null) {
            handler = new Handler();
            startCastCheckerHandler();
        }

        mContext = this;
        Log.i(TAG, "onStartCommand");
        // Start path: this updates the session, media and state fields synchronously, then builds
        // the notification on a worker thread because it may download artwork.
        if (intent != null && intent.getAction() != null && intent.getAction().equals("startChromecastService")) {

            mCastContext = CastContext.getSharedInstance(mContext);
            if (mCastContext != null) {
                mCastSession = mCastContext.getSessionManager().getCurrentCastSession();
                if (mCastSession != null) {
                    // setListener dereferences the session's remote media client, so it is reached
                    // only once a session exists.
                    if (!listenersSet) {
                        setListener(mCastContext);
                        listenersSet = true;
                    }
                    if (mCastSession.getRemoteMediaClient() != null) {

                        // With no loaded media, mediaInfo is cleared so the worker thread below
                        // posts nothing.
                        if (mCastSession.getRemoteMediaClient().getMediaInfo() != null) {
                            updateMediaData();
                        } else {
                            mediaInfo = null;
                        }

                    }
                }
            }


            // No session means nothing to control, so the service stops. A session without media
            // just returns, which leaves any earlier notification as it is.
            new Thread(() -> {
                if (mCastSession == null) {
                    stopSelf();
                    return;
                }
                if (mediaInfo == null) {
                    return;
                }

                // Tapping the notification body opens the expanded controls in a fresh task.
                Intent mainIntent = new Intent(mContext, ExpandedControlsActivity.class);
                mainIntent.setAction(MAIN_ACTION);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                pendingIntent = PendingIntent.getActivity(mContext, 0,
                        mainIntent, PendingIntent.FLAG_IMMUTABLE);

                // Every PendingIntent uses request code 0, but the actions differ, so the system
                // keeps five distinct intents instead of reusing one.
                Intent rewIntent = new Intent(mContext, ChromecastService.class);
                rewIntent.setAction(REWIND_ACTION);
                pRewindIntent = PendingIntent.getService(mContext, 0,
                        rewIntent, PendingIntent.FLAG_IMMUTABLE);

                Intent playIntent = new Intent(mContext, ChromecastService.class);
                playIntent.setAction(PLAY_ACTION);
                pplayIntent = PendingIntent.getService(mContext, 0,
                        playIntent, PendingIntent.FLAG_IMMUTABLE);

                Intent pauseIntent = new Intent(mContext, ChromecastService.class);
                pauseIntent.setAction(PAUSE_ACTION);
                ppauseIntent = PendingIntent.getService(mContext, 0,
                        pauseIntent, PendingIntent.FLAG_IMMUTABLE);

                Intent ffintent = new Intent(mContext, ChromecastService.class);
                ffintent.setAction(FAST_FORWARD_ACTION);
                pffIntent = PendingIntent.getService(mContext, 0,
                        ffintent, PendingIntent.FLAG_IMMUTABLE);

                Intent stopIntent = new Intent(mContext, ChromecastService.class);
                stopIntent.setAction(STOP_ACTION);
                pStopIntent = PendingIntent.getService(mContext, 0,
                        stopIntent, PendingIntent.FLAG_IMMUTABLE);


                // getNotification returns null on any exception, which is why the post below is
                // guarded.
                notification = getNotification();

                try {
                    if (notification != null) {
                        // startForeground is needed the first time to promote the service; after
                        // that, a plain notify with the same id updates the content in place.
                        if (!foreground) {
                            foreground = true;
                            startForeground(NOTIFICATION_ID, notification);
                        } else {
                            NotificationManager notificationManager =
                                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            if (notificationManager != null) {
                                notificationManager.notify(NOTIFICATION_ID, notification);
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "startForeground: ", e);
                }
            }).start();
        } else if (intent != null && intent.getAction() != null && intent.getAction().equals(REWIND_ACTION)) {
            Log.i(TAG, "Clicked Rewind");
            // Seeks 30000 ms back from the estimated position, for example from 95000 to 65000;
            // fast forward below adds the same amount.
            if (mCastSession != null && mCastSession.getRemoteMediaClient() != null) {
                mCastSession.getRemoteMediaClient().seek(mCastSession.getRemoteMediaClient().getApproximateStreamPosition() - 30000);
            }
        } else if (intent != null && intent.getAction() != null && intent.getAction().equals(PLAY_ACTION)) {
            Log.i(TAG, "Clicked Play");
            // Play is sent only when paused and pause only when playing, so a tap that no longer
            // fits the current state does nothing.
            if (mCastSession != null && mCastSession.getRemoteMediaClient() != null && mCastSession.getRemoteMediaClient().isPaused()) {
                mCastSession.getRemoteMediaClient().play();
            }
        } else if (intent != null && intent.getAction() != null && intent.getAction().equals(PAUSE_ACTION)) {
            Log.i(TAG, "Clicked Play");
            if (mCastSession != null && mCastSession.getRemoteMediaClient() != null && mCastSession.getRemoteMediaClient().isPlaying()) {
                mCastSession.getRemoteMediaClient().pause();
            }
        } else if (intent != null && intent.getAction() != null && intent.getAction().equals(FAST_FORWARD_ACTION)) {
            Log.i(TAG, "Clicked Fast Forward");
            if (mCastSession != null && mCastSession.getRemoteMediaClient() != null) {
                mCastSession.getRemoteMediaClient().seek(mCastSession.getRemoteMediaClient().getApproximateStreamPosition() + 30000);
            }
        } else if (intent != null && intent.getAction() != null && intent.getAction().equals("stopChromecastService")) {
            // Both stop actions end in stopSelf, and onDestroy then stops the remote media and
            // ends the Cast session.
            Log.i(TAG, "Received Stop Foreground Intent");
            stopSelf();
        } else if (intent != null && intent.getAction() != null && intent.getAction().equals(STOP_ACTION)) {
            Log.i(TAG, "Clicked Stop");
            if (mCastSession != null) {
                stopSelf();
            } else {
                stopSelf();
            }
        }

        // START_STICKY asks the system to restart the service after it is killed, which delivers
        // the null-intent case described above.
        return START_STICKY;
    }

    /**
     * Any failure, including a null session or remote media client, leaves mediaInfo null, and
     * state is then recomputed from the same session.
     */
    private void updateMediaData() {
        try {
            mediaInfo = mCastSession.getRemoteMediaClient().getMediaInfo();
        } catch (Exception ex) {
            mediaInfo = null;
        }
        // getState catches its own exceptions, so this line always yields one of the three codes.
        state = getState();

    }


    /**
     * Paused is tested before playing, and any other client state or any exception maps to
     * BUFFERING, so the layouts show the spinner.
     */
    private int getState() {
        try {
            if (mCastSession.getRemoteMediaClient().isPaused()) {
                return PAUSED;
            } else if (mCastSession.getRemoteMediaClient().isPlaying()) {
                return PLAYING;
            } else {
                return BUFFERING;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return BUFFERING;
        }
    }

    /**
     * Each text field starts as the app name and the icon as the app logo, and media metadata
     * replaces whatever it supplies.
     */
    private Notification getNotification() {
        try {
            Bitmap icon = BitmapFactory.decodeResource(getResources(),
                    R.mipmap.default_channel_logo);
            String name = mContext.getString(R.string.app_name);
            String description = mContext.getString(R.string.app_name);
            String channelName = mContext.getString(R.string.app_name);
            // Only the first image in the metadata is used as artwork; an empty list keeps the
            // logo.
            String imageURL = null;
            if (mediaInfo != null && mediaInfo.getMetadata() != null) {
                if (mediaInfo.getMetadata().getImages() != null) {
                    if (mediaInfo.getMetadata().getImages().size() > 0) {

                        imageURL = mediaInfo.getMetadata().getImages().get(0).getUrl().toString();
                    }


                    if (imageURL != null) {
                        // The download blocks, which is fine here because both callers run this
                        // method on a worker thread.
                        icon = getBitmapFromURL(imageURL);
                        if (icon == null) {
                            icon = BitmapFactory.decodeResource(getResources(),
                                    R.mipmap.default_channel_logo);
                        }
                    }
                }

                // Title, subtitle and artist fill name, description and channelName in that order.
                if (mediaInfo.getMetadata().containsKey(MediaMetadata.KEY_TITLE)) {
                    name = mediaInfo.getMetadata().getString(MediaMetadata.KEY_TITLE);
                }
                if (mediaInfo.getMetadata().containsKey(MediaMetadata.KEY_SUBTITLE)) {
                    description = mediaInfo.getMetadata().getString(MediaMetadata.KEY_SUBTITLE);
                }
                if (mediaInfo.getMetadata().containsKey(MediaMetadata.KEY_ARTIST)) {
                    channelName = mediaInfo.getMetadata().getString(MediaMetadata.KEY_ARTIST);
                }

            }
            // The arguments are passed by position, so channelName (the artist) becomes
            // createNotification's title and name (the media title) becomes its
            // channelDescription.
            return createNotification(channelName, description, name, icon, pendingIntent);
        } catch (Exception ex) {
            return null;
        }
    }


    /**
     * On Android O and later, a notification must belong to a channel, so the channel is created
     * or updated here before the builder uses the same channel id.
     */
    private Notification createNotification(String title, String description, String channelDescription, Bitmap icon, PendingIntent pendingIntent) {

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // IMPORTANCE_LOW and the disabled sound and vibration keep the frequent 2-second re-posts
        // silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "5d446a972cdc697896102705Cromecast";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(channelId, "Chromecast " + getString(R.string.app_name), importance);
            mChannel.setDescription(channelDescription);
            mChannel.enableLights(true);
            // Sets the notification light color for notifications posted to this
            // channel, if the device supports this feature.
            mChannel.setLightColor(Color.BLACK);
            mChannel.enableVibration(false);
            mChannel.setSound(null, null);
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(mChannel);
            }
        }
        RemoteViews androidRemoteViews;


        // Both layouts read the state field at build time, so updateMediaData must run before this
        // method for the play, pause or spinner choice to be current.
        androidRemoteViews = prepareNotificationlayout(title, icon, state);
        RemoteViews androidRemoteViewsExpanded;

        androidRemoteViewsExpanded = prepareNotificationLayoutExpanded(title, description, icon, state);
        String channelId = "5d446a972cdc697896102705Cromecast";
        // MediaStyle with custom compact and expanded views sets the on-screen controls, while
        // setOngoing keeps the user from swiping the notification away and setDefaults(0) turns
        // off default sound, vibration and lights.
        androidx.core.app.NotificationCompat.Builder mBuilder =
                new androidx.core.app.NotificationCompat.Builder(mContext, channelId)
                        .setSmallIcon(R.mipmap.default_channel_logo)
                        .setContentIntent(pendingIntent)
                        .setStyle(new NotificationCompat.MediaStyle())
                        .setContentTitle(title)
                        .setContentText(description)
                        .setCustomContentView(androidRemoteViews)
                        .setCustomBigContentView(androidRemoteViewsExpanded)
                        .setOngoing(true)
                        .setLights(Color.BLACK, 500, 500)
                        .setDefaults(0);

        return mBuilder.build();
    }

    /**
     * Binds text, artwork and all five button intents into the expanded layout. The Pending
     * intents are read from fields, so they must be set before this is called, as onStartCommand
     * does before building.
     */
    private RemoteViews prepareNotificationLayoutExpanded(String name, String channelName, Bitmap icon, int state) {
        // Using RemoteViews to bind custom layouts into Notification
        RemoteViews androidRemoteViews = new RemoteViews(getPackageName(),
                R.layout.chromecast_notification_expanded_layout);
        androidRemoteViews.setTextViewText(R.id.chromecast_notification_title, name);
        androidRemoteViews.setTextViewText(R.id.chromecast_notification_description, channelName);
        androidRemoteViews.setImageViewBitmap(R.id.chromecast_notification_iv, icon);
        androidRemoteViews.setOnClickPendingIntent(R.id.chromecast_notification_stop,
                pStopIntent);
        androidRemoteViews.setOnClickPendingIntent(R.id.chromecast_notification_play,
                pplayIntent);
        androidRemoteViews.setOnClickPendingIntent(R.id.chromecast_notification_pause,
                ppauseIntent);
        androidRemoteViews.setOnClickPendingIntent(R.id.chromecast_notification_rewind,
                pRewindIntent);
        androidRemoteViews.setOnClickPendingIntent(R.id.chromecast_notification_ff,
                pffIntent);
        // Playing shows pause, paused shows play, and buffering hides both in favour of the
        // spinner. A value outside the three codes leaves the layout's own defaults.
        try {
            switch (state) {
                case BUFFERING:
                    androidRemoteViews.setViewVisibility(R.id.chromecast_notification_play, View.GONE);
                    androidRemoteViews.setViewVisibility(R.id.chromecast_notification_pause, View.GONE);
                    androidRemoteViews.setViewVisibility(R.id.chromecast_notification_play_progress, View.VISIBLE);
                    break;
                case PLAYING:
                    androidRemoteViews.setViewVisibility(R.id.chromecast_notification_play, View.GONE);
                    androidRemoteViews.setViewVisibility(R.id.chromecast_notification_pause, View.VISIBLE);
                    androidRemoteViews.setViewVisibility(R.id.chromecast_notification_play_progress, View.GONE);
                    break;
                case PAUSED:
                    androidRemoteViews.setViewVisibility(R.id.chromecast_notification_play, View.VISIBLE);
                    androidRemoteViews.setViewVisibility(R.id.chromecast_notification_pause, View.GONE);
                    androidRemoteViews.setViewVisibility(R.id.chromecast_notification_play_progress, View.GONE);
                    break;
            }
        } catch (Exception e) {
            androidRemoteViews.setViewVisibility(R.id.chromecast_notification_play, View.GONE);
            androidRemoteViews.setViewVisibility(R.id.chromecast_notification_pause, View.GONE);
            androidRemoteViews.setViewVisibility(R.id.chromecast_notification_play_progress, View.VISIBLE);
            e.printStackTrace();
        }

        // The view is stored so the progress listener can update this exact RemoteViews instance
        // later.
        expandedNotificationView = androidRemoteViews;
        return androidRemoteViews;
    }

    /**
     * Same binding and state switch as the expanded layout but with the compact layout's views,
     * and its result is not stored.
     */
    private RemoteViews prepareNotificationlayout(String name, Bitmap icon, int state) {
        // Using RemoteViews to bind custom layouts into Notification
        RemoteViews androidRemoteViews = new RemoteViews(getPackageName(),
                R.layout.chromecast_notification_layout);
        androidRemoteViews.setTextViewText(R.id.chromecast_notification_name, name);
        androidRemoteViews.setImageViewBitmap(R.id.chromecast_notification_background, icon);
        androidRemoteViews.setOnClickPendingIntent(R.id.chromecast_notification_stop,
                pStopIntent);
        androidRemoteViews.setOnClickPendingIntent(R.id.chromecast_notification_play,
                pplayIntent);
        androidRemoteViews.setOnClickPendingIntent(R.id.chromecast_notification_pause,
                ppauseIntent);
        androidRemoteViews.setOnClickPendingIntent(R.id.chromecast_notification_rewind,
                pRewindIntent);
        androidRemoteViews.setOnClickPendingIntent(R.id.chromecast_notification_ff,
                pffIntent);
        try {
            switch (state) {
                case BUFFERING:
                    androidRemoteViews.setViewVisibility(R.id.chromecast_notification_play, View.GONE);
                    androidRemoteViews.setViewVisibility(R.id.chromecast_notification_pause, View.GONE);
                    androidRemoteViews.setViewVisibility(R.id.chromecast_notification_play_progress, View.VISIBLE);
                    break;
                case PLAYING:
                    androidRemoteViews.setViewVisibility(R.id.chromecast_notification_play, View.GONE);
                    androidRemoteViews.setViewVisibility(R.id.chromecast_notification_pause, View.VISIBLE);
                    androidRemoteViews.setViewVisibility(R.id.chromecast_notification_play_progress, View.GONE);
                    break;
                case PAUSED:
                    androidRemoteViews.setViewVisibility(R.id.chromecast_notification_play, View.VISIBLE);
                    androidRemoteViews.setViewVisibility(R.id.chromecast_notification_pause, View.GONE);
                    androidRemoteViews.setViewVisibility(R.id.chromecast_notification_play_progress, View.GONE);
                    break;
            }
        } catch (Exception e) {
            androidRemoteViews.setViewVisibility(R.id.chromecast_notification_play, View.GONE);
            androidRemoteViews.setViewVisibility(R.id.chromecast_notification_pause, View.GONE);
            androidRemoteViews.setViewVisibility(R.id.chromecast_notification_play_progress, View.VISIBLE);
            e.printStackTrace();
        }

        return androidRemoteViews;
    }

    /**
     * Registers a progress listener and a Cast listener on the current session, plus a session
     * manager listener on the context. Only the session manager listener is removed in onDestroy.
     */
    private void setListener(CastContext mCastContext) {

        // Progress arrives about every 1000 ms, and the 2000 ms check below lets a redraw through
        // only when more than two seconds have passed. For example, with the last update at 10000,
        // a call at 11500 is skipped and one at 12100 redraws.
        mCastSession.getRemoteMediaClient().addProgressListener((progress, duration) -> {
            try {
                if (expandedNotificationView != null && (lastNotificationUpdate + 2000) < System.currentTimeMillis()
                        && notification != null) {
                    // Duration and position are in milliseconds and are narrowed to int for the
                    // progress bar's max and value.
                    expandedNotificationView.setProgressBar(R.id.chromecast_notification_seekbar,
                            (int) mCastSession.getRemoteMediaClient().getStreamDuration(), (int) progress, false);
                    lastNotificationUpdate = System.currentTimeMillis();
                    NotificationManager mNotificationManager =
                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    if (mNotificationManager != null && notification != null) {
                        mNotificationManager.notify(NOTIFICATION_ID, notification);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }, 1000);

        mCastSession.addCastListener(new Cast.Listener() {
            @Override
            public void onApplicationStatusChanged() {
                super.onApplicationStatusChanged();
                if (mCastSession != null) {
                    try {
                        Log.d(TAG, "onApplicationStatusChanged: " + mCastSession.getApplicationStatus());
                        // A status change rebuilds the notification by sending the start action
                        // through onApplicationConnected.
                        onApplicationConnected(mCastSession);
                    } catch (Exception ex) {

                    }

                }
            }

            @Override
            public void onApplicationDisconnected(int i) {
                super.onApplicationDisconnected(i);
                Log.d(TAG, "onApplicationDisconnected: ");
                try {
                    // Disconnection of the receiver application stops the service, and onDestroy
                    // then tears down the session.
                    stopSelf();
                } catch (Exception ex) {

                }
            }
        });


        // Start, resume and starting events rebuild the notification. Ending, ended, suspended and
        // failed events stop the service, and resuming only logs.
        mSessionManagerListener = new SessionManagerListener<CastSession>() {

            @Override
            public void onSessionEnded(CastSession session, int error) {
                onApplicationDisconnected();
                Log.d(TAG, "onSessionEnded: ");
            }

            @Override
            public void onSessionResumed(CastSession session, boolean wasSuspended) {
                onApplicationConnected(session);
                Log.d(TAG, "onSessionResumed: ");
            }

            @Override
            public void onSessionResumeFailed(CastSession session, int error) {
                onApplicationDisconnected();
                Log.d(TAG, "onSessionResumeFailed: ");
            }

            @Override
            public void onSessionStarted(CastSession session, String sessionId) {
                onApplicationConnected(session);
                Log.d(TAG, "onSessionStarted: ");
            }

            @Override
            public void onSessionStartFailed(CastSession session, int error) {
                onApplicationDisconnected();
                Log.d(TAG, "onSessionStartFailed: ");
            }

            @Override
            public void onSessionStarting(CastSession session) {
                onApplicationConnected(session);
                Log.d(TAG, "onSessionStarting: ");
            }

            @Override
            public void onSessionEnding(CastSession session) {
                onApplicationDisconnected();
                Log.d(TAG, "onSessionEnding: ");
            }

            @Override
            public void onSessionResuming(CastSession session, String sessionId) {
                Log.d(TAG, "onSessionResuming: ");
            }

            @Override
            public void onSessionSuspended(CastSession session, int reason) {
                onApplicationDisconnected();
                Log.d(TAG, "onSessionSuspended: ");
            }


            // Shared by every callback that ends in a stop; exceptions from stopSelf are swallowed
            // so the callbacks return normally.
            private void onApplicationDisconnected() {
                Log.d(TAG, "onApplicationDisconnected: ");
                try {
                    stopSelf();
                } catch (Exception ex) {

                }
            }
        };
        // Added on the session manager so session events still arrive when the session object
        // changes; onDestroy removes it.
        mCastContext.getSessionManager().addSessionManagerListener(mSessionManagerListener, CastSession.class);
    }

    /**
     * Adopts the given session only when it is non-null, so a null argument keeps the previous
     * one.
     */
    private void onApplicationConnected(CastSession castSession) {
        Logger.log("Chromecast onApplicationConnected");
        if (castSession != null) {
            mCastSession = castSession;
        }
        // Sends the start action to itself instead of rebuilding directly, so all notification
        // building goes through onStartCommand and its worker thread.
        Intent newIntent = new Intent(mContext, ChromecastService.class);
        newIntent.setAction("startChromecastService");
        startService(newIntent);
    }


    /**
     * stopForeground(true) also removes the notification.
     */
    @Override
    public void onDestroy() {
        try {
            stopForeground(true);
        } catch (Exception ignored) {

        }
        super.onDestroy();
        if (mCastContext != null) {
            if (mCastContext.getSessionManager() != null && mSessionManagerListener != null) {
                mCastContext.getSessionManager().removeSessionManagerListener(mSessionManagerListener,
                        CastSession.class);
            }
            // Stops the remote media before ending the session, so playback on the receiver ends
            // along with the service.
            if (mCastSession != null && mCastSession.getRemoteMediaClient() != null) {
                mCastSession.getRemoteMediaClient().stop();
            }
            // The shared CastContext is fetched again, and endCurrentSession(true) also stops
            // casting on the receiver.
            mCastContext = CastContext.getSharedInstance(mContext);
            if (mCastContext != null && mCastContext.getSessionManager() != null) {
                mCastContext.getSessionManager().endCurrentSession(true);
            }
        }

        // Removing the pending Runnable breaks the refresh chain, which would otherwise keep
        // rescheduling itself.
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        Log.i(TAG, "In onDestroy");
    }


    /**
     * Keeps at most one refresh pending: the Runnable is created once, and each run calls this
     * method again to post itself 2000 ms later.
     */
    private void startCastCheckerHandler() {
        if (handler != null) {
            // The Runnable runs on the Handler's main thread, so it hands the notification build,
            // which may download artwork, to a worker thread.
            if (runnable == null) {
                // Refreshes media state and the notification every 2 seconds
                runnable = () -> {
                    updateMediaData();
                    // With no session the service stops, and no notification is posted.
                    if (mCastSession == null) {
                        stopSelf();
                        return;
                    }
                    new Thread(() -> {
                        try {
                            notification = getNotification();
                            NotificationManager notificationManager =
                                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            if (notificationManager != null) {
                                notificationManager.notify(NOTIFICATION_ID, notification);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }).start();


                    // Reschedules before the worker thread has finished, so refreshes keep a fixed
                    // 2-second pace however long a build takes.
                    startCastCheckerHandler();
                };
            }
            handler.postDelayed(runnable, 2000);
        }
    }
}
