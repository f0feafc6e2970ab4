/*
 * Shows a draggable floating video window drawn over other apps, playing a stream chosen from the
 * fragment arguments, the reseller's featured content or the last played item kept in preferences.
 * onAttach checks the device, the overlay permission and the screen width. It then runs getArgs,
 * createContent and showFloatingPlayer to settle the content and stream URI and inflate the
 * player, and addViewToWindowManager puts the player into a system overlay window. Touch handling
 * drags the window; a single tap opens the full player, while a double tap or a drag past the left
 * edge closes it. closePlayer tears everything down and is reached from the close button, a
 * broadcast and player events, and AppController.isFloatingPlaying is set on start and cleared on
 * close.
 */
package com.garrilin.streannott.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.gson.Gson;
import com.zalvomex.exo2player.Player;
import com.zalvomex.exo2player.PlayerListener;
import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.model.content.Channel;
import com.garrilin.streannott.model.content.Radio;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.receivers.CloseFloatReceiver;
import com.garrilin.streannott.util.ConnectionHelper;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.garrilin.streannott.util.constants.Constants;

public class FloatingPlayerFragment extends Fragment {
    public static final String TAG = "FloatingPlayerFragment";
    /**
     * The content being played. getArgs and createContent fill at most one of these three;
     * showFloatingPlayer may also fill radio or vod from the last played item.
     */
    private VideoOnDemand vod;
    private Radio radio;
    private Channel channel;
    /**
     * Listens for the close broadcast; it is registered only after the view is added to the
     * window, and closePlayer unregisters it.
     */
    private CloseFloatReceiver receiver;
    private Player player;
    private FrameLayout wrapper;
    private WindowManager windowManager;
    /**
     * Built once and shared between addView, the drag handlers (which change x and y in place) and
     * updateViewLayout, so a drag moves the same window that was added.
     */
    private WindowManager.LayoutParams mWindowManagerLayoutParams;

    /**
     * Stream address and its source tag ("fromChannels", "fromRadio" or "fromVod"); an empty or
     * null uri makes showFloatingPlayer fall back to preferences.
     */
    private Uri uri;
    private String type;

    /**
     * Screen width in pixels from getDisplaySize; all floating sizes are derived from it, so it
     * must be set before showFloatingPlayer runs.
     */
    private int displayWidth;

    public FloatingPlayerFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_floating_player, container, false);
        wrapper = view.findViewById(R.id.float_wrapper);
        return view;
    }

    /**
     * The whole start sequence runs on attach. Each failed check ends the stream on the server and
     * stops any player instead of showing a window, and any exception is only printed.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        try {

            // Set-top boxes never get a floating window.
            if (Helper.checkIfSTB(context)) {
                RetrofitTasks.sendStreamEndRequest();

                if (player != null) {
                    player.stop();
                }

                return;
            }

            // From Android M onward, drawing over other apps needs the user's overlay permission;
            // without it the window could not be added.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && !Settings.canDrawOverlays(getContext())) {

                RetrofitTasks.sendStreamEndRequest();

                if (player != null) {
                    player.stop();
                }

                return;
            }

            // Without an activity there is no display width to size the window from.
            if (!getDisplaySize()) {
                RetrofitTasks.sendStreamEndRequest();

                if (player != null) {
                    player.stop();
                }

                return;
            }

            AppController.isFloatingPlaying = true;
            // getArgs must run before createContent, which only fills content when the arguments
            // gave none; showFloatingPlayer then uses whatever uri and type these two set.
            getArgs();
            createContent();
            showFloatingPlayer();
            // Cleared so the same extras are not read again on a later attach.
            if (getArguments() != null) {
                getArguments().clear();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns true only when an activity is available and its default display size was read into
     * displayWidth; a 1080 x 1920 portrait screen gives displayWidth 1080.
     */
    private boolean getDisplaySize() {
        try {
            if (getActivity() != null) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                displayWidth = size.x;
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Falls back to the reseller's featured content when the arguments named no vod, radio or
     * channel. That content is used only if it has a type and either nothing was played before or
     * the reseller does not ask to resume from continue watching. An unknown type string leaves
     * everything unset, so showFloatingPlayer falls back to preferences.
     */
    private void createContent() {
        FeaturedContentDTO contentForFloatingPlayer = null;
        boolean startWithContentFromContinueWatching = false;
        ResellerDTO fullReseller = SharedPreferencesHelper.getFullReseller();
        if (fullReseller != null) {
            contentForFloatingPlayer = fullReseller.getContentForFloatingPlayer();
            startWithContentFromContinueWatching = fullReseller.isStartWithContentFromContinueWatching();
        }

        if (vod == null && radio == null && channel == null && contentForFloatingPlayer != null) {
            if (contentForFloatingPlayer.getType() != null && (SharedPreferencesHelper.getLastPlayedType() == null
                    || !startWithContentFromContinueWatching)) {
                switch (contentForFloatingPlayer.getType()) {
                    case "vod":
                        vod = new VideoOnDemand(contentForFloatingPlayer);
                        uri = Uri.parse(ConnectionHelper.getVodURL(vod.getId()));
                        type = "fromVod";
                        break;
                    case "radio":
                        radio = new Radio(contentForFloatingPlayer);
                        uri = Uri.parse(ConnectionHelper.getRadioURL(radio.getId(), radio.getExternalStreamType()));
                        type = "fromRadio";
                        break;
                    case "channel":
                        channel = new Channel(contentForFloatingPlayer);
                        uri = Uri.parse(ConnectionHelper.getChannelURL(channel.getId()));
                        type = "fromChannels";
                        break;
                }
            }
        }
    }

    /**
     * Reads the stream URL, the source type and the matching JSON-encoded content from the
     * arguments. A type outside the three cases keeps the uri but builds no content object, and
     * any parse failure resets uri to null and type to empty, which sends showFloatingPlayer to
     * its preference fallback.
     */
    private void getArgs() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }

        try {
            uri = Uri.parse(bundle.getString("url"));
            type = bundle.getString("type");

            if (type != null) {
                switch (type) {
                    case "fromChannels":
                        channel = new Gson().fromJson(bundle.getString("fromChannels"), Channel.class);
                        break;
                    case "fromRadio":
                        radio = new Gson().fromJson(bundle.getString("fromRadio"), Radio.class);
                        break;
                    case "fromVod":
                        vod = new Gson().fromJson(bundle.getString("fromVod"), VideoOnDemand.class);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            uri = null;
            type = "";
        }
    }

    /**
     * Resolves the final stream URI, builds the player view with its close button and radio
     * background, and hands it to addViewToWindowManager.
     */
    @SuppressWarnings("ConstantConditions")
    private void showFloatingPlayer() {
        Uri newUri = null;
        Channel lastPlayedChannel = null;
        if (uri != null && uri.toString().length() > 0) {
            newUri = uri;
        } else {
            Class<?> clazz = SharedPreferencesHelper.getLastPlayedType();
            if (clazz == Channel.class) {
                lastPlayedChannel = SharedPreferencesHelper.getLastPlayedChannel(Channel.class);
                SharedPreferencesHelper.putFloatingPlayerContent(lastPlayedChannel);
                if (lastPlayedChannel != null) {
                    newUri = Uri.parse(ConnectionHelper.getChannelURL(lastPlayedChannel.getId()));
                }
                type = "fromChannels";
            } else if (clazz == Radio.class) {
                radio = SharedPreferencesHelper.getLastPlayedChannel(Radio.class);
                SharedPreferencesHelper.putFloatingPlayerContent(radio);
                newUri = Uri.parse(ConnectionHelper.getRadioURL(radio.getId(), radio.getExternalStreamType()));
                type = "fromRadio";
            } else if (clazz == VideoOnDemand.class) {
                vod = SharedPreferencesHelper.getLastPlayedChannel(VideoOnDemand.class);
                SharedPreferencesHelper.putFloatingPlayerContent(vod);
                newUri = Uri.parse(ConnectionHelper.getVodURL(vod.getId()));
                type = "fromVod";
            }

            // Channels get one more fallback, the first known channel, so something can play even
            // when nothing was played before.
            if (lastPlayedChannel == null) {
                lastPlayedChannel = SharedPreferencesHelper.getFirstChannel();
            }

            SharedPreferencesHelper.putFloatingPlayerContentType(type);

            // if we don't have content to play
            if (lastPlayedChannel == null && newUri == null) {
                return;
            }

            if (newUri == null) {
                newUri = Uri.parse(ConnectionHelper.getChannelURL(lastPlayedChannel.getId()));
            }
        }

        // The stream address gets the device and the current connection type added before
        // playback.
        newUri = ConnectionHelper.generateURL(newUri, 0,
                SharedPreferencesHelper.getDevice(),
                ConnectionHelper.getConnectionType(AppController.getInstance()),
                0,
                0, AppController.getInstance());
        Logger.log(TAG + " uri: " + newUri.toString());

        View layout = getLayoutInflater().inflate(R.layout.part_floating_player, wrapper);
        player = layout.findViewById(R.id.exo_player_floating_player_v2);
        player.setUseController(false);

        setPlayerListener(player);

        ImageView background = layout.findViewById(R.id.exo_player_floating_radio_background);
        // Only channel and vod content start playback here, with the channel's or vod's image name
        // when there is one and an empty string otherwise.
        if (radio == null) {
            String imageName = null;
            if (channel != null) {
                imageName = channel.getImage();
            } else if (vod != null) {
                imageName = vod.getImage();
            }
            player.play(newUri, imageName == null ? "" : imageName, "", true);
            player.getPlayer().setPlayWhenReady(true);
        }

        // The radio background is hidden by default and shown below only for radio.
        background.setVisibility(View.GONE);

        // Whenever a channel was resolved from preferences, the type is forced to channels, so the
        // radio background is shown only when no channel was resolved and the type is radio.
        String contentType = "fromChannels";
        if (lastPlayedChannel == null) {
            contentType = type;
        }
        // Sized from getFloatingPlayerWidth and the 16:9 height, matching the window size set in
        // the layout params.
        layout.setLayoutParams(new ViewGroup.LayoutParams(getFloatingPlayerWidth(), getFloatingPlayerHeight()));

        TextView closeBtn = createCloseBtn(layout.getContext());
        ViewGroup wrapper = layout.findViewById(R.id.part_floating_player_wrapper);
        wrapper.addView(closeBtn);

        // Radio shows its player image, or the launcher icon when the image is missing or blank.
        if (contentType != null && contentType.equals("fromRadio") && radio != null) {
            if (radio.getImagePlayer() != null && radio.getImagePlayer().trim().length() > 0) {
                background.setVisibility(View.VISIBLE);
                Picasso.get().load(radio.getImagePlayer().trim()).into(background);
            } else {
                background.setVisibility(View.VISIBLE);
                Picasso.get().load(R.mipmap.ic_launcher).into(background);
            }
        }

        addViewToWindowManager(layout);
    }

    /**
     * Adds the view as an overlay window, then registers for the close broadcast. If adding fails,
     * the player is torn down at once and no receiver is registered, which closePlayer relies on.
     */
    private void showView(View view) {
        if (view != null && mWindowManagerLayoutParams != null) {
            try {
                windowManager.addView(view, mWindowManagerLayoutParams);

                receiver = new CloseFloatReceiver((context, intent) -> closePlayer());
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(AppController.getInstance().getString(R.string.close_float_action));
                AppController.getInstance().registerReceiver(receiver, intentFilter);
            } catch (Exception exception) {
                closePlayer();
            }
        }
    }

    /**
     * Stops the stream, removes the window, unregisters the receiver and clears the playing flag.
     * If any step throws, the error is logged and the app's own process is killed.
     */
    public void closePlayer() {

        try {
            if (player != null) {
                RetrofitTasks.sendStreamEndRequest();

                // Muted before stopping, so no sound is heard while the player shuts down.
                player.getPlayer().setVolume(0);
                player.stop();
                player.release();

                // The view removed from the window is the player's parent; it is removed only
                // when adding it to the window succeeded.
                if (windowManager != null && player.getParent() != null && ((View) player.getParent()).isAttachedToWindow()) {
                    windowManager.removeView((View) player.getParent());
                }

                // The receiver exists only once the view was added.
                if (receiver != null) {
                    AppController.getInstance().unregisterReceiver(receiver);
                }
                // Closed once: a later call (the broadcast, an error, a second tap) finds no player.
                player = null;
            }
        } catch (Exception ex) {
            Log.e(TAG, "closePlayer: ", ex);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }

        AppController.isFloatingPlaying = false;
    }

    /**
     * Opens the full player for the content saved in preferences after closing the floating one.
     * The activity is started from the application context, so FLAG_ACTIVITY_NEW_TASK is needed. A
     * type outside the four cases closes the window and opens nothing.
     */
    private void clickOnFloatingPlayer() {

        closePlayer();

        String content = SharedPreferencesHelper.getFloatingPlayerContent();
        String type = SharedPreferencesHelper.getFloatingPlayerContentType();

        switch (type) {
            case "fromVod":
                VideoOnDemand vod = new Gson().fromJson(content, VideoOnDemand.class);
                Intent intentV = new Intent(AppController.getInstance(), LivePlayerWithAdsActivity.class);
                intentV.putExtra("from", "fromVod");
                intentV.putExtra("intentVod", vod);
                intentV.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentV.putExtra("URL", ConnectionHelper.getVodURL(vod.getId()));
                AppController.getInstance().startActivity(intentV);
                break;
            case "fromChannels":
                Channel ch = new Gson().fromJson(content, Channel.class);

                if (ch != null) {
                    Intent intent = LivePlayerWithAdsActivity.getIntent(AppController.getInstance(), ch);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppController.getInstance().startActivity(intent);
                }
                break;
            case "fromRadio":
                Radio radio = new Gson().fromJson(content, Radio.class);
                if (radio != null) {
                    Intent intentR = new Intent(AppController.getInstance(), LivePlayerWithAdsActivity.class);
                    intentR.putExtra("from", "fromRadio");
                    intentR.putExtra("URL", ConnectionHelper.getRadioURL(radio.getId(), radio.getExternalStreamType()));
                    intentR.putExtra("intentRadio", radio);
                    intentR.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppController.getInstance().startActivity(intentR);
                }
                break;
            case "fromInsideLive": {
                // The stored content is the streaming id (the arguments were cleared in onAttach).
                String streamingId = new Gson().fromJson(content, String.class);
                if (streamingId != null && !streamingId.isEmpty()) {
                    Intent intent = new Intent(AppController.getInstance().getApplicationContext(), LivePlayerWithAdsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("from", "fromInsideLive");
                    intent.putExtra("intentStreamingID", streamingId);
                    AppController.getInstance().startActivity(intent);
                }
                break;
            }
        }
    }

    /**
     * Wires dragging, the single tap that opens the full player, and the double tap that closes
     * the window.
     */
    private void setOnTouchListener(WindowManager.LayoutParams layoutParams, View view) {

        view.setOnClickListener(v -> closePlayer());

        view.setOnTouchListener(new View.OnTouchListener() {
            // Wait in milliseconds before a tap counts as a single tap; a second tap inside this
            // wait closes instead.
            private static final int DBL_CLICK_DURATION = 500;

            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;
            private long initialDownTime;

            private Handler handler;
            private Runnable runnable;

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Records where the window and the finger started, so a move can offset from
                    // them. Returning true keeps the following move and up events coming to this
                    // listener.
                    case MotionEvent.ACTION_DOWN:
                        initialX = layoutParams.x;
                        initialY = layoutParams.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        initialDownTime = System.currentTimeMillis();

                        // Negative window x is treated as 0 for the drag start.
                        if (initialX < 0) {
                            initialX = 0;
                        }

                        return true;

                    case MotionEvent.ACTION_UP:
                        float Xdiff;
                        float Ydiff;

                        // A tap counts only if the press was shorter than Constants.MAX_DOWN_TIME
                        // and the finger moved less than 10 pixels on each axis. For example, a
                        // press from 300,500 to 305,497 differs by 5 and 3 and counts.
                        if (initialDownTime > System.currentTimeMillis() - Constants.MAX_DOWN_TIME) {
                            Xdiff = initialTouchX - event.getRawX();
                            Ydiff = initialTouchY - event.getRawY();

                            if (Ydiff < 0) {
                                Ydiff *= -1;
                            }

                            if (Xdiff < 0) {
                                Xdiff *= -1;
                            }

                            if (Ydiff < 10 && Xdiff < 10) { //if touch was almost without movement - process it as click
                                // The first tap posts performClick after 500 ms. A tap while the
                                // handler exists cancels that pending click and closes the window,
                                // so a double tap closes rather than opening the full player.
                                if (handler == null) {
                                    handler = new Handler();
                                    runnable = v::performClick;
                                    handler.postDelayed(runnable, DBL_CLICK_DURATION);
                                } else {
                                    handler.removeCallbacks(runnable);
                                    closePlayer();
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:

                        // The drag rule follows the reseller's window position, which also chose
                        // the gravity in addViewToWindowManager.
                        if (SharedPreferencesHelper.getFullReseller().getFloatingPlayerPosition() != null
                                && SharedPreferencesHelper.getFullReseller().getFloatingPlayerPosition().equals("top_center")) {
                            moveTopCenter(view, layoutParams, initialTouchX, initialTouchY, initialX, initialY, event);
                        } else {
                            moveBottomRight(view, layoutParams, initialTouchX, initialTouchY, initialX, initialY, event);
                        }

                        return true;
                }
                return false;
            }
        });

        // A view keeps only one click listener, so this one replaces the listener set at the top,
        // and performClick from a single tap opens the full player.
        view.setOnClickListener(v -> clickOnFloatingPlayer());
    }

    /**
     * With top and horizontal-centre gravity, x and y grow rightward and downward, so the finger's
     * offset is added as is. If the finger ends up left of a fifth of the window width (width 540
     * gives 108 px), the window slides off left over 500 ms and is then closed, and the touch
     * listener is removed so no further drag interferes.
     */
    private void moveTopCenter(View view, WindowManager.LayoutParams layoutParams, float initialTouchX, float initialTouchY, int initialX, int initialY, MotionEvent event) {
        try {
            layoutParams.x = initialX + (int) (event.getRawX() - initialTouchX);
            layoutParams.y = initialY + (int) (event.getRawY() - initialTouchY);

            windowManager.updateViewLayout(view, layoutParams);

            if (event.getRawX() < getFloatingPlayerWidth() / 5) {
                view.setOnTouchListener(null);
                view.animate().translationX(-getFloatingPlayerWidth()).setDuration(500).start();
                view.postDelayed(this::closePlayer, 500);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * With bottom and end gravity, x and y count inward from the right and bottom edges, so the
     * finger's offset is subtracted; dragging 50 px right lowers x by 50 and moves the window
     * right. The dismiss line is half the window width here, so 270 px for a 540 px wide window.
     */
    private void moveBottomRight(View view, WindowManager.LayoutParams layoutParams, float initialTouchX, float initialTouchY, int initialX, int initialY, MotionEvent event) {
        try {
            layoutParams.x = initialX - (int) (event.getRawX() - initialTouchX);
            layoutParams.y = initialY - (int) (event.getRawY() - initialTouchY);

            windowManager.updateViewLayout(view, layoutParams);

            if (event.getRawX() < getFloatingPlayerWidth() / 2) {
                view.setOnTouchListener(null);
                view.animate().translationX(-getFloatingPlayerWidth()).setDuration(500).start();
                view.postDelayed(this::closePlayer, 500);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Closes the floating window when the stream ends or fails; the other callbacks do nothing.
     */
    private void setPlayerListener(Player player) {
        player.setListener(new PlayerListener() {
            @Override
            public void onPlayerPrepared() {

            }

            @Override
            public void onPlayerIdle() {

            }

            @Override
            public void onPlayerComplete() {
                closePlayer();
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                closePlayer();
            }

            @Override
            public void restartStream() {

            }
        });
    }

    /**
     * Gets the window manager from the application context and fixes where the window sits on
     * screen. It then adds the view and attaches the touch handling, which depends on the layout
     * params built here.
     */
    private void addViewToWindowManager(View view) {
        Context context = AppController.getInstance().getApplicationContext();

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        if (windowManager != null) {
            // The params are created once and reused, so the drag handlers and updateViewLayout
            // all work on this object.
            if (mWindowManagerLayoutParams == null) {
                mWindowManagerLayoutParams = getWindowManagerLayoutParams();
            }

            int actionBarHeight = 0;
            TypedValue typedValue = new TypedValue();
            // The theme's action bar height, converted to pixels, is used so a top-centred window
            // starts below the action bar; it stays 0 if the theme defines none.
            if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
                actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
            }

            if (SharedPreferencesHelper.getFullReseller().getFloatingPlayerPosition() != null
                    && SharedPreferencesHelper.getFullReseller().getFloatingPlayerPosition().equals("top_center")) {
                mWindowManagerLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                mWindowManagerLayoutParams.y = actionBarHeight;
            } else {
                mWindowManagerLayoutParams.gravity = Gravity.BOTTOM | Gravity.END;
            }
        } else {
            closePlayer();
        }

        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Playback stops whenever the view leaves the window, however it was removed.
                if (player != null) {
                    player.stop();
                }
            }
        });

        // Set after setPlayerListener's listener: it closes on error and does nothing when the
        // stream completes.
        player.setListener(new PlayerListener() {
            @Override
            public void onPlayerPrepared() {

            }

            @Override
            public void onPlayerIdle() {

            }

            @Override
            public void onPlayerComplete() {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                closePlayer();
            }

            @Override
            public void restartStream() {

            }
        });

        // Adding comes before the touch listener, and both use the same params object, so drags
        // move the window that was added.
        showView(view);
        setOnTouchListener(mWindowManagerLayoutParams, view);
    }

    /**
     * A small white "x" at the top end of the player that closes it; the player view itself opens
     * the full player when tapped.
     */
    private TextView createCloseBtn(Context context) {

        TextView closeBtn = new TextView(context);
        closeBtn.setText("x");
        closeBtn.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent_black));
        closeBtn.setTextColor(Color.WHITE);
        closeBtn.setTextSize(15);
        closeBtn.setOnClickListener(view -> closePlayer());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.END;
        closeBtn.setLayoutParams(params);
        closeBtn.setPadding(10, 0, 10, 5);

        return closeBtn;
    }

    /**
     * Compute the width of the floating player
     */
    private int getFloatingPlayerWidth() {
        // Half the screen width by default and a third in landscape. A reseller size above 0 is a
        // percentage of the width, minus one percent of that result. Integer division applies
        // throughout: displayWidth 1080 and size 40 give 1080 / 100 = 10, then 10 * 40 = 400, then
        // 400 - 4 = 396.
        int width = displayWidth / 2;

        int floatingPlayerSize = SharedPreferencesHelper.getFullReseller().getFloatingPlayerSize();

        if (floatingPlayerSize > 0) {
            int allSize = displayWidth / 100 * floatingPlayerSize;
            width = allSize - allSize / 100;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = displayWidth / 3;
        }

        return width;
    }

    /**
     * Calculate the height of the floating player
     */
    private int getFloatingPlayerHeight() {
        // Keeps a 16:9 shape using integer division; width 396 gives 396 / 16 = 24, and 24 * 9 =
        // 216.
        return (getFloatingPlayerWidth() / 16) * 9;
    }

    /**
     * Creates new window layout parameters
     */
    private WindowManager.LayoutParams getWindowManagerLayoutParams() {
        WindowManager.LayoutParams windowManagerLayoutParams;
        int height = getFloatingPlayerHeight();
        int width = getFloatingPlayerWidth();

        // Before Android O the window uses TYPE_PHONE, and FLAG_NOT_TOUCH_MODAL passes touches
        // outside it to the windows behind. From O onward overlays must use
        // TYPE_APPLICATION_OVERLAY. In both cases FLAG_NOT_FOCUSABLE leaves key input with the app
        // underneath, and FLAG_KEEP_SCREEN_ON stops the screen from sleeping while the window is
        // shown.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            windowManagerLayoutParams = new WindowManager.LayoutParams(
                    width,
                    height,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    PixelFormat.TRANSLUCENT);
        } else {
            windowManagerLayoutParams = new WindowManager.LayoutParams(
                    width,
                    height,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                    PixelFormat.TRANSLUCENT
            );
        }

        return windowManagerLayoutParams;
    }
}
