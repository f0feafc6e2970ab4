/*
 * Drives a single Player view from intents: playIntent maps the "from" extra to playChannel, play
 * or playTriton. Each of these records the current item in mContent and mType and in the
 * preferences read by the floating player; play and playChannel also store it for playLastPlayed.
 * mUri, which play builds with device and connection parameters, is reused by restartStream, by
 * casting and by onBackPressed. Leaving with the home key starts FloatingPlayerService and sets
 * AppController.isFloatingPlaying, which onDestroy reads to decide whether to release the player
 * and report the end of the stream. Until mChatRequested is set, the chat button shows the terms
 * dialog; updateInsideChat then builds the chat into its panel.
 */
package com.garrilin.streannott.activity.players;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.BaseActivity;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.model.content.Channel;
import com.garrilin.streannott.model.content.ChannelDTO;
import com.garrilin.streannott.model.content.Radio;
import com.garrilin.streannott.model.content.RadioDTO;
import com.garrilin.streannott.model.content.Triton;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.model.content.VideoOnDemandDTO;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.util.ConnectionHelper;
import com.garrilin.streannott.util.FloatingPlayerService;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.garrilin.streannott.fragment.FloatingPlayerFragment;
import com.garrilin.streannott.services.ChromecastService;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.common.images.WebImage;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.gson.Gson;
import com.zalvomex.exo2player.Player;
import com.zalvomex.exo2player.PlayerListener;
import com.zalvomex.insidechat.InsideChatView;

import java.io.Serializable;
import java.util.List;

/**
 * The full player: plays the channel, VOD, radio, Triton station or inside-live stream named by the
 * intent ("from" plus its content extra), lists the other channels to switch to, and hands the
 * stream to the floating player notification when the user leaves with the home key.
 */
public class LivePlayerWithAdsActivity extends BaseActivity implements PlayerListener {
    private static final String TAG = "LivePlayerWithAdsActivity";

    /**
     * These values of the "from" extra are also stored as mType. For all types except Triton and
     * inside-live, the same value is the extra key under which the floating player receives the
     * content as JSON.
     */
    public static final String FROM_CHANNELS = "fromChannels";
    public static final String FROM_VOD = "fromVod";
    public static final String FROM_RADIO = "fromRadio";
    public static final String FROM_TRITON = "fromTriton";
    public static final String FROM_INSIDE_LIVE = "fromInsideLive";

    // Used by the chat and Twitter helpers of this package.
    View part_controller_chat;
    View player_twitter_login_invisible;
    /**
     * When true, onUserLeaveHint does not hand playback to the floating player.
     */
    boolean keepActivity;

    private Player mPlayer;
    private TextView mTitle;
    private View mAudioButton;
    private View mSubtitlesButton;
    private View mQualityButton;
    private FrameLayout mInsideChatWrapper;
    // The chat beside the player, built on the first open once its rules are accepted.
    private InsideChatView mInsideChatView;
    private InsideChatWrapper mChatWrapper;
    /**
     * While false, the chat button shows the terms dialog instead of toggling the panel.
     * updateInsideChat sets it to true, and it is reset to false when the chat cannot be built.
     */
    private boolean mChatRequested;
    /**
     * This is the full stream address, query included, of the last item started by play. It is
     * null before the first play, and playTriton does not change it.
     */
    private Uri mUri;
    // The content being played and its "from" type, handed to the floating player.
    private Object mContent;
    private String mType;

    /**
     * The Channel travels as a Serializable extra under "intentChannel", which playIntent reads
     * back for FROM_CHANNELS.
     */
    public static Intent getIntent(Context context, Channel channel) {
        Intent intent = new Intent(context, LivePlayerWithAdsActivity.class);
        intent.putExtra("from", FROM_CHANNELS);
        intent.putExtra("intentChannel", channel);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_player_with_ads);

        mPlayer = findViewById(R.id.live_player);
        mTitle = findViewById(R.id.player_title);
        mAudioButton = findViewById(R.id.player_audio);
        mSubtitlesButton = findViewById(R.id.player_subtitles);
        mQualityButton = findViewById(R.id.player_quality);
        mInsideChatWrapper = findViewById(R.id.inside_chat_wrapper);
        part_controller_chat = findViewById(R.id.part_controller_chat);
        // The activity receives the Player's prepared, error, complete and restart callbacks.
        mPlayer.setListener(this);

        mAudioButton.setOnClickListener(v -> mPlayer.showAudioSelectionDialog());
        mSubtitlesButton.setOnClickListener(v -> mPlayer.showSubtitlesSelectionDialog());
        mQualityButton.setOnClickListener(v -> mPlayer.showBitrateSelectionDialog());
        part_controller_chat.setOnClickListener(v -> {
            if (!mChatRequested) {
                Helper.showInsideChatTermsOfUseDialog(this, new ChatAcceptedCallback(this));
                return;
            }
            // The panel toggles between visible and gone, and the chat wrapper, if one has been
            // built, recomputes the chat size afterwards.
            mInsideChatWrapper.setVisibility(mInsideChatWrapper.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            if (mChatWrapper != null) mChatWrapper.setInsideChatSize();
        });

        // Clicked items are cast to FeaturedContentDTO, so the list filled by
        // PopulateChannelsAsync must hold items of that type.
        ListView channelList = findViewById(R.id.player_channel_list);
        channelList.setOnItemClickListener((parent, view, position, id) ->
                playFeaturedContent((FeaturedContentDTO) parent.getItemAtPosition(position)));
        new PopulateChannelsAsync(channelList);

        // A linked Instagram account is looked up; the callback ignores the answer and logs failures.
        String instagramToken = SharedPreferencesHelper.getInstagramAccessToken();
        if (!TextUtils.isEmpty(instagramToken)) {
            AppController.getInstance().getApiInstagramInterface().getUser(instagramToken).enqueue(new InstagramUserCallback(this));
        }

        // Coming back from the floating player: it no longer plays on its own.
        if (getIntent().getBooleanExtra("fromFloating", false)) {
            // The flag is cleared before playIntent, so the stream started here is released in
            // onDestroy unless the home key hands it to the floating player again.
            AppController.isFloatingPlaying = false;
            startService(new Intent(this, FloatingPlayerService.class).setAction(FloatingPlayerService.REMOVE_VIEW));
        }
        playIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps later getIntent calls current, so an intent delivered to the running
        // player switches the stream without recreating the activity.
        setIntent(intent);
        playIntent(intent);
    }

    /**
     * Reads "from" and its content extra. Without extras the last played item (else the first
     * channel) is played.
     */
    private void playIntent(Intent intent) {
        // The "URL" extra overrides the derived address only for radio and for non-trailer VODs;
        // channels, Triton and inside-live ignore it.
        String from = intent.getStringExtra("from");
        String url = intent.getStringExtra("URL");
        if (from == null) {
            playLastPlayed();
            return;
        }
        switch (from) {
            case FROM_CHANNELS:
                // A missing channel extra reaches playChannel as null, which shows the
                // nothing-to-play toast.
                playChannel((Channel) intent.getSerializableExtra("intentChannel"));
                break;
            case FROM_VOD:
                VideoOnDemand vod = (VideoOnDemand) intent.getSerializableExtra("intentVod");
                // When the VOD or radio extra is missing, nothing happens and the current stream
                // keeps playing.
                if (vod == null) break;
                // A trailer comes without a URL: the VOD's own stream address is used.
                if (TextUtils.isEmpty(url) || intent.getBooleanExtra("intentIsVodTrailer", false)) {
                    // For example, a trailer intent that does carry a non-empty URL still plays
                    // getVodURL of the VOD id, and the given URL is dropped.
                    url = ConnectionHelper.getVodURL(vod.getId());
                }
                play(url, vod.getImage(), vod.getVideoOnDemandInfo() != null ? vod.getVideoOnDemandInfo().getTitle() : "", vod, FROM_VOD);
                break;
            case FROM_RADIO:
                Radio radio = (Radio) intent.getSerializableExtra("intentRadio");
                if (radio == null) break;
                if (TextUtils.isEmpty(url)) {
                    url = ConnectionHelper.getRadioURL(radio.getId(), radio.getExternalStreamType());
                }
                play(url, radio.getImagePlayer(), radio.getRadioInfo() != null ? radio.getRadioInfo().getName() : "", radio, FROM_RADIO);
                break;
            case FROM_TRITON:
                playTriton((Triton) intent.getSerializableExtra("intentTriton"));
                break;
            case FROM_INSIDE_LIVE:
                String streamingId = intent.getStringExtra("intentStreamingID");
                if (TextUtils.isEmpty(streamingId)) break;
                // The streaming id string itself becomes mContent, and onUserLeaveHint later
                // passes it to the floating player as its "url" extra.
                play(ConnectionHelper.getInsideLiveURL(streamingId), "", "", streamingId, FROM_INSIDE_LIVE);
                break;
            default:
                playLastPlayed();
                break;
        }
    }

    private void playLastPlayed() {
        // The stored type decides which class is read back. If the item of that type is missing,
        // or the type matches none of the three, the first stored channel plays; if that is null
        // too, playChannel shows a toast.
        Class<?> type = SharedPreferencesHelper.getLastPlayedType();
        if (type == Radio.class) {
            Radio radio = SharedPreferencesHelper.getLastPlayedChannel(Radio.class);
            if (radio != null) {
                play(ConnectionHelper.getRadioURL(radio.getId(), radio.getExternalStreamType()), radio.getImagePlayer(),
                        radio.getRadioInfo() != null ? radio.getRadioInfo().getName() : "", radio, FROM_RADIO);
                return;
            }
        } else if (type == VideoOnDemand.class) {
            VideoOnDemand vod = SharedPreferencesHelper.getLastPlayedChannel(VideoOnDemand.class);
            if (vod != null) {
                play(ConnectionHelper.getVodURL(vod.getId()), vod.getImage(),
                        vod.getVideoOnDemandInfo() != null ? vod.getVideoOnDemandInfo().getTitle() : "", vod, FROM_VOD);
                return;
            }
        } else if (type == Channel.class) {
            Channel channel = SharedPreferencesHelper.getLastPlayedChannel(Channel.class);
            if (channel != null) {
                playChannel(channel);
                return;
            }
        }
        playChannel(SharedPreferencesHelper.getFirstChannel());
    }

    private void playChannel(Channel channel) {
        if (channel == null) {
            Toast.makeText(this, R.string.player_nothing_to_play, Toast.LENGTH_SHORT).show();
            return;
        }
        // A chat that already exists follows the channel switch. If no chat has been built yet,
        // updateInsideChat takes the id from mContent later.
        if (mInsideChatView != null) mInsideChatView.setChannelId(channel.getId());
        play(ConnectionHelper.getChannelURL(channel.getId()), channel.getImage(), channel.getName(), channel, FROM_CHANNELS);
    }

    private void playTriton(Triton triton) {
        // A null station is ignored silently, unlike a null channel.
        if (triton == null) return;
        // The current stream stops first. The station is then played by id through the Player's
        // own method rather than through play, so mUri is not rebuilt and the station is not saved
        // as last played.
        mPlayer.stop();
        mTitle.setText(triton.getName());
        mContent = triton;
        mType = FROM_TRITON;
        mPlayer.playTritonStation(triton.getId(), triton.getStationId(), triton.getName(), triton.getImage());
        SharedPreferencesHelper.putFloatingPlayerContent(triton);
        SharedPreferencesHelper.putFloatingPlayerContentType(FROM_TRITON);
    }

    /**
     * Adds the device and connection parameters to the stream address and starts it; the item is
     * remembered as last played (not inside-live) and as the floating player's content.
     */
    private void play(String url, String image, String title, Object content, String type) {
        // mUri is rebuilt from the raw url on every call to play, combined with the stored device
        // and the current connection type.
        mUri = ConnectionHelper.generateURL(Uri.parse(url), 0, SharedPreferencesHelper.getDevice(),
                ConnectionHelper.getConnectionType(this), 0, 0, this);
        Logger.log(TAG + " play: " + mUri);
        mContent = content;
        mType = type;
        mTitle.setText(title);
        // Both buttons stay hidden until onPlayerPrepared shows them for streams that have those
        // tracks.
        mAudioButton.setVisibility(View.GONE);
        mSubtitlesButton.setVisibility(View.GONE);
        // A null image is passed as an empty string.
        mPlayer.play(mUri, image == null ? "" : image, "", false, false);
        // Playback starts as soon as the player is ready. onUserLeaveHint reads this same flag to
        // decide whether to move the stream to the floating player.
        mPlayer.getPlayer().setPlayWhenReady(true);
        castToSession(image, title);

        // Inside-live streams are kept out of last played, so playLastPlayed never resumes one,
        // but they still become the floating content.
        if (!FROM_INSIDE_LIVE.equals(type)) {
            SharedPreferencesHelper.putLastPlayedChannel(content);
        }
        SharedPreferencesHelper.putFloatingPlayerContent(content);
        SharedPreferencesHelper.putFloatingPlayerContentType(type);
    }

    /**
     * A tap in the channel list: the item is looked up in the stored content by its type.
     */
    private void playFeaturedContent(FeaturedContentDTO item) {
        // Items without a type, and types other than the four handled below, are ignored.
        if (item == null || item.getType() == null) return;
        switch (item.getType()) {
            case "channel":
                ChannelDTO channelDTO = SharedPreferencesHelper.getChannelById(item.getId());
                // A channel not found in the stored content is built from the list item itself.
                playChannel(channelDTO != null ? new Channel(channelDTO) : new Channel(item));
                break;
            case "radio":
                RadioDTO radioDTO = SharedPreferencesHelper.getRadioById(item.getId());
                Radio radio = radioDTO != null ? new Radio(radioDTO, null) : new Radio(item);
                play(ConnectionHelper.getRadioURL(radio.getId(), radio.getExternalStreamType()), radio.getImagePlayer(),
                        item.getName(), radio, FROM_RADIO);
                break;
            case "vod":
                VideoOnDemandDTO vodDTO = SharedPreferencesHelper.getVodById(item.getId());
                VideoOnDemand vod = vodDTO != null ? new VideoOnDemand(vodDTO, null) : new VideoOnDemand(item);
                play(ConnectionHelper.getVodURL(vod.getId()), vod.getImage(), item.getName(), vod, FROM_VOD);
                break;
            case "triton":
                List<Triton> tritons = SharedPreferencesHelper.getTritonStations();
                if (tritons != null) {
                    for (Triton triton : tritons) {
                        // Stations are matched by id equality. If there is no match, or no stored
                        // stations at all, nothing plays.
                        if (item.getId() != null && item.getId().equals(triton.getId())) {
                            playTriton(triton);
                            break;
                        }
                    }
                }
                break;
        }
    }

    /**
     * Resets the chat panel to closed and builds the chat of the playing channel into it; the chat
     * button's next click opens it. When the chat cannot be had, the next click tries again.
     */
    void updateInsideChat() {
        // The panel starts hidden and mChatRequested is set before the asynchronous request, so
        // while the chat loads, the button toggles a panel that is still empty.
        mInsideChatWrapper.setVisibility(View.GONE);
        mChatRequested = true;
        AppController.getInsideChatView(this, new InsideChatView.GetInsideChatViewCallback() {
            @Override
            public void success(InsideChatView insideChatView) {
                // The previous wrapper is released and the old view removed, so the panel only
                // ever holds one chat.
                if (mChatWrapper != null) mChatWrapper.release();
                mInsideChatWrapper.removeAllViews();
                mInsideChatView = insideChatView;
                mInsideChatWrapper.addView(insideChatView);
                // Only a Channel gives the chat a channel id; with a VOD, radio or other content,
                // no id is set here.
                if (mContent instanceof Channel) insideChatView.setChannelId(((Channel) mContent).getId());
                // Through these callbacks the chat wrapper can hide, show or disable the player's
                // controller; the remaining callbacks do nothing on this screen.
                mChatWrapper = new InsideChatWrapper(LivePlayerWithAdsActivity.this, findViewById(R.id.activity_player_main_wrapper), insideChatView, new InsideChatWrapper.InsideChatWrapperCallback() {
                    public void hideController() { mPlayer.hideController(); }
                    public void useController(boolean enable) { mPlayer.setUseController(enable); }
                    public void onWindoiwFocusChanged() { }
                    public void showController() { mPlayer.showController(); }
                    public void hideAds() { }
                    public void hideChannels() { }
                });
            }

            @Override
            public void error(String error) {
                Logger.log(TAG + " " + error);
                // Posted, so that the click that follows the acceptance does not ask again at once.
                mInsideChatWrapper.post(() -> {
                    mChatRequested = false;
                    mInsideChatWrapper.setVisibility(View.GONE);
                });
                // The toast shows immediately, while the reset of the flag and the panel waits for
                // the posted runnable.
                Toast.makeText(LivePlayerWithAdsActivity.this, R.string.inside_chat_unavailable, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Leaving with the home key while something plays moves it to the floating player notification.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Nothing is handed over when no content has played, when keepActivity is set, or when
        // playback is paused.
        if (mContent == null || keepActivity || !mPlayer.getPlayer().getPlayWhenReady()) return;
        Intent intent = new Intent(this, FloatingPlayerService.class).setAction(FloatingPlayerService.START);
        intent.putExtra("type", mType);
        // Each type is passed in its own way: a Triton as the Serializable object and inside-live
        // as its id string, both under "url". The rest go as JSON under the key named by the type,
        // for example the extra "fromVod" holding the VOD's JSON.
        if (FROM_TRITON.equals(mType)) {
            intent.putExtra("url", (Serializable) mContent);
        } else if (FROM_INSIDE_LIVE.equals(mType)) {
            intent.putExtra("url", (String) mContent);
        } else {
            intent.putExtra(mType, new Gson().toJson(mContent));
        }
        // The flag is set before the service starts, so onDestroy then skips releasing the player
        // and sending the stream-end request.
        AppController.isFloatingPlaying = true;
        startService(intent);
    }

    @Override
    protected void onDestroy() {
        // The stream keeps playing only when the floating player took it over.
        if (!AppController.isFloatingPlaying) {
            mPlayer.release();
            RetrofitTasks.sendStreamEndRequest();
        }
        // removePlayer runs whether or not the floating player took over, and the chat wrapper is
        // released together with the activity.
        mPlayer.removePlayer();
        if (mChatWrapper != null) mChatWrapper.release();
        super.onDestroy();
    }

    /**
     * Back while a channel, VOD or radio plays hands it to the floating window over the app's
     * screens; the window itself checks the device and the overlay permission.
     */
    @Override
    public void onBackPressed() {
        // Triton and inside-live items are not handed to the window. A null mUri means nothing has
        // played through play.
        if (mContent != null && mUri != null && !FROM_TRITON.equals(mType) && !FROM_INSIDE_LIVE.equals(mType)) {
            Bundle args = new Bundle();
            // The window gets the address without its query, for example base?a=1&b=2 becomes
            // base, along with the content as JSON under the key named by its type.
            args.putString("url", mUri.buildUpon().clearQuery().build().toString());
            args.putString("type", mType);
            args.putString(mType, new Gson().toJson(mContent));
            FloatingPlayerFragment floating = new FloatingPlayerFragment();
            floating.setArguments(args);
            // commitNow adds the fragment synchronously, so it is in place before
            // super.onBackPressed runs the default back handling.
            getSupportFragmentManager().beginTransaction().add(floating, FloatingPlayerFragment.TAG).commitNow();
        }
        super.onBackPressed();
    }

    /**
     * With a cast session open, the stream is loaded on the cast device and the cast control
     * notification is started. The notification names the stream by its artist field.
     */
    private void castToSession(String image, String title) {
        // Without a current session or a remote client, the stream plays only locally.
        CastSession session = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession();
        if (session == null || session.getRemoteMediaClient() == null) return;
        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        metadata.putString(MediaMetadata.KEY_TITLE, title);
        metadata.putString(MediaMetadata.KEY_ARTIST, title);
        if (!TextUtils.isEmpty(image)) metadata.addImage(new WebImage(Uri.parse(image)));
        // The cast device receives the same mUri as the local player, always marked as a live HLS
        // stream, including for VOD and radio.
        session.getRemoteMediaClient().load(new MediaInfo.Builder(mUri.toString())
                .setStreamType(MediaInfo.STREAM_TYPE_LIVE).setContentType("application/x-mpegurl")
                .setMetadata(metadata).build());
        startService(new Intent(this, ChromecastService.class).setAction("startChromecastService"));
    }

    /********************** PlayerListener **********************/

    @Override
    public void onPlayerComplete() {
        Logger.log(TAG + " onPlayerComplete");
    }

    @Override
    public void onPlayerIdle() {
    }

    @Override
    public void onPlayerError(ExoPlaybackException ex) {
        // Errors are only logged and shown in a toast; no retry is made here.
        Logger.logError(TAG + " onPlayerError", ex);
        Toast.makeText(this, R.string.player_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * The audio and subtitle buttons are shown only when the stream has such tracks.
     */
    @Override
    public void onPlayerPrepared() {
        // The buttons are shown only when the prepared stream has audio or subtitle tracks to
        // choose from.
        mAudioButton.setVisibility(mPlayer.hasAudio() ? View.VISIBLE : View.GONE);
        mSubtitlesButton.setVisibility(mPlayer.hasSubtitles() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void restartStream() {
        // The stream restarts from mUri, the last address built by play.
        mPlayer.restartStream(mUri);
    }
}
