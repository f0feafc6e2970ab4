/*
 * Plays one station mount at a time through a single TritonPlayer held by a process-wide instance,
 * and passes its metadata and state changes to registered listeners. playStation builds a config
 * Bundle, replaces any earlier player, wires cue-point and state callbacks, and then calls play,
 * which starts playback only once audio focus is held. Each cue point refreshes the cached cover,
 * ad, title, artist and description and the last bundle, and restarts a delayed task on the shared
 * Handler that strips track fields and sends the bundle out again. State callbacks keep mState
 * current, and isPlaying, isPaused and the same-station shortcut in playStation all read it.
 */
package com.example.tritonmediaplayer;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.tritondigital.player.MediaPlayer;
import com.tritondigital.player.TritonPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TritonMediaPlayerSingleton {
    private static final String TAG = "Triton";
    /**
     * Created on the first getInstance call and never reset by this class, so every caller shares
     * one player, one listener list and one focus state.
     */
    private static TritonMediaPlayerSingleton mInstance;


    /**
     * Keys read from the cue-point Bundles the player delivers; TITLE is also the only key in the
     * bundle built when a cue point arrives as null.
     */
    public static final String COVER="track_cover_url";
    public static final String AD="ad_vast_url";
    public static final String TITLE="cue_title";
    public static final String ARTIST_NAME="track_artist_name";
    public static final String ALBUM_NAME="track_album_name_dont_use";
    public static final String CUE_TYPE="cue_type";
    /**
     * mState holds whatever int the player reports, and these constants are compared with it
     * directly.
     */
    public static final int STATE_COMPLETED=200;
    public static final int STATE_BUFFERING=201;
    public static final int STATE_ERROR=202;
    public static final int STATE_PLAYING=203;
    public static final int STATE_STOPPED=205;
    public static final int STATE_PAUSED=206;
    /**
     * Built by the no-argument Handler constructor on the thread of the first getInstance call, so
     * the five-minute reset task runs on that thread's Looper.
     */
    private static Handler handler;

    /**
     * onCuePointReceived can get null, because setListener passes the cached bundle before any cue
     * point has arrived.
     */
    public interface Listener{
        void onCuePointReceived(Bundle bundle);
        void onStateChanged(int state);
    }

    private TritonPlayer mTritonPlayer;
    private String mStationId;
    private TritonMediaPlayerSingleton(){
    }
    /**
     * Stays STATE_STOPPED until the player's first state callback, so isPaused is true before
     * anything plays.
     */
    private int mState=STATE_STOPPED;

    public static TritonMediaPlayerSingleton getInstance(){
        if(mInstance==null){
            mInstance = new TritonMediaPlayerSingleton();
        }
        if (handler==null){
            handler=new Handler();
        }
        return mInstance;
    }

    private List<Listener> mListeners = new ArrayList<>();

    private AudioManager mAudioManager=null;
    /**
     * -1 means focus was never requested or was reset by release; otherwise it holds the last
     * request result or focus-change code.
     */
    private int mAudioFocusState =-1;
    private String mArtist;
    private String mCover;
    private String mAd;
    private String mTitle;
    private String mDescription;
    /**
     * Last non-null cue-point bundle; cleared by playStation and edited in place by
     * changeTitleToStationName.
     */
    private Bundle mBundle;
    private String mExternalId;

    private AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener =new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Recorded before the switch so that play() on AUDIOFOCUS_GAIN sees the gained state
            // and starts the player instead of asking for focus again; other codes, such as a
            // duckable loss, are only recorded.
            mAudioFocusState = focusChange;
            switch (focusChange){
                case AudioManager.AUDIOFOCUS_LOSS:
                    pause();
                    releaseAudioFocus();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    pause();
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    play();
                    break;
            }
        }
    };

    public void playStation(final Context context, String stationId, final String stationName, String externalId){
        // Cleared and stored before the empty-id check, so even an empty id wipes the cached
        // bundle and replaces the external id.
        mBundle=null;
        mExternalId=externalId;
        if(TextUtils.isEmpty(stationId))return;
        // Asking again for the current mount reuses the existing player: for example, a paused
        // station resumes through play() and a playing one is left alone.
        if(stationId.equals(mStationId)){
            if(mState!=STATE_PLAYING)play();
            return;
        }
        mStationId=stationId;
        // The old player is stopped and released before the new one is created, so two streams
        // never play at once.
        if(mTritonPlayer!=null){
            mTritonPlayer.stop();
            mTritonPlayer.release();
        }

        Bundle radioConfig = new Bundle();
        radioConfig.putString("station_broadcaster", "Triton Digital");
        radioConfig.putString("station_name", stationName);                                              // Station name (optional)
        radioConfig.putString("station_mount", stationId);                                         // Station mount
        HashMap<String, Object> targetingParams = new HashMap<String, Object>();
        targetingParams.put("dist","GARRILIN-ANDROID");
        radioConfig.putSerializable("targeting_params", targetingParams);

        String ttags[] = new String[1];
        ttags[0] = "dist:GARRILIN-ANDROID";
        radioConfig.putStringArray("ttags", ttags);

        mTritonPlayer = new TritonPlayer(context, radioConfig);

        mTritonPlayer.setOnCuePointReceivedListener(new MediaPlayer.OnCuePointReceivedListener() {
            @Override
            public void onCuePointReceived(MediaPlayer mediaPlayer, Bundle bundle) {
                // Each cue point cancels the pending reset and posts a new one 300000 ms, which is
                // five minutes, ahead, so the reset fires only after five minutes with no new cue
                // point.
                handler.removeCallbacksAndMessages(null);//remove Callback
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "onCuePointReceived postDelayed");
                        changeTitleToStationName();
                    }
                },300000);
                // Defaults are set first so that fields missing from this cue point do not carry
                // over from the previous one.
                mCover=null;
                mAd=null;
                mTitle=stationName;
                mDescription =" ";
                mArtist ="";
                // A null cue point sends listeners a bundle holding only the station name as
                // title, and mBundle keeps its earlier value.
                if(bundle==null){
                    Bundle tmp = new Bundle();
                    tmp.putString(TritonMediaPlayerSingleton.TITLE, mTitle);
                    for(Listener listener : mListeners){
                        listener.onCuePointReceived(tmp);
                    }
                    return;
                }
                Log.i(TAG, "onCuePointReceived TRITONN"+bundle.toString());
                // Cover takes priority: if both keys are present, mAd stays null.
                if(bundle.containsKey(COVER)) {
                    mCover = bundle.getString(COVER);
                } else if(bundle.containsKey(AD)){
                    mAd = bundle.getString(AD);
                }
                if(bundle.containsKey(ARTIST_NAME)) {
                    mArtist = bundle.getString(ARTIST_NAME);
                }
                // With artist "A" and album "B" this gives "A", a line separator, then "B"; with
                // only an album it starts with the separator.
                StringBuilder sb = new StringBuilder();
                if(bundle.containsKey(TITLE)) {
                    mTitle = bundle.getString(TITLE);
                }
                if(bundle.containsKey(ARTIST_NAME)) {
                    sb.append(bundle.getString(ARTIST_NAME));
                }
                if(bundle.containsKey(ALBUM_NAME)) {
                    sb.append(System.lineSeparator());
                    sb.append(bundle.getString(ALBUM_NAME));
                }
                mDescription = sb.toString();
                // The player's own bundle is kept, and changeTitleToStationName later removes keys
                // from this same object.
                mBundle=bundle;
                for(Listener listener : mListeners){
                    listener.onCuePointReceived(bundle);
                }
            }
        });

        mTritonPlayer.setOnStateChangedListener(new MediaPlayer.OnStateChangedListener() {
            @Override
            public void onStateChanged(MediaPlayer mediaPlayer, int state) {
                mState=state;
                for(Listener listener : mListeners){
                    listener.onStateChanged(state);
                }

                // Focus is requested here only if play() never asked for it, for example when the
                // player reports playing before any request.
                if(state == STATE_PLAYING && mAudioFocusState ==-1){
                    requestAudioFocus();
                }
            }
        });
        // The AudioManager comes from the first context passed in and is kept for later stations.
        if(mAudioManager==null)createAudioManager(context);
        // On the first station the focus state is -1, so this asks for focus, and playback starts
        // only if the request returns AUDIOFOCUS_GAIN.
        play();
    }

    /**
     * Runs from the delayed task: it removes the artist, title, album and cue-type keys, clears
     * mTitle and mDescription, and sends the trimmed bundle to listeners, while mCover and mArtist
     * keep their values.
     */
    private void changeTitleToStationName() {
        if(mBundle==null || mListeners==null)
            return;

        mTitle="";
        mDescription="";

        if(mBundle.containsKey(ARTIST_NAME))
            mBundle.remove(ARTIST_NAME);
        if(mBundle.containsKey(TITLE))
            mBundle.remove(TITLE);
        if(mBundle.containsKey(ALBUM_NAME))
            mBundle.remove(ALBUM_NAME);
        if(mBundle.containsKey(CUE_TYPE))
            mBundle.remove(CUE_TYPE);

        for(Listener listener :mListeners){
            listener.onCuePointReceived(mBundle);
        }

    }

    private void createAudioManager(Context context) {
        mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * A result other than AUDIOFOCUS_GAIN leaves playback off, and because the state is then not
     * gained, the next play() asks again.
     */
    private void requestAudioFocus(){
        if(mAudioManager!=null) {
            mAudioFocusState = mAudioManager.requestAudioFocus(mOnAudioFocusChangeListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
            if (mAudioFocusState == AudioManager.AUDIOFOCUS_GAIN) {
                play();
            }
        }
    }

    private void releaseAudioFocus(){
        if(mAudioManager!=null) {
            mAudioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
        }
    }

    /**
     * Pausing stops the player; mState changes only when the player's state callback reports it.
     */
    public void pause(){
        if(mTritonPlayer!=null) {
            mTritonPlayer.stop();
        }
    }
    /**
     * The player is released but the reference is kept; clearing mStationId makes the next
     * playStation with the same id build a new player.
     */
    public void release(){
        if(mTritonPlayer!=null) {
            mTritonPlayer.release();
            mStationId = null;
        }
        // Focus is abandoned only if it was requested or changed at some point; the state goes back
        // to "not requested", so the next station asks for focus again.
        if(mAudioFocusState!=-1) {
            releaseAudioFocus();
            mAudioFocusState=-1;
        }
    }

    /**
     * Without focus this only requests it, and requestAudioFocus calls back into play() when focus
     * is gained, which then reaches the player.
     */
    public void play() {
        if(mAudioFocusState!=AudioManager.AUDIOFOCUS_GAIN) {
            requestAudioFocus();
        }else{
            if(mTritonPlayer!=null) {
                mTritonPlayer.play();
            }
        }
    }

    public boolean isPaused() {
        // Buffering counts as paused, along with paused and stopped.
        return  mState==STATE_PAUSED || mState==STATE_STOPPED || mState==STATE_BUFFERING;
    }

    public void setVolume(float volume){
        if(mTritonPlayer!=null) {
            mTritonPlayer.setVolume(volume);
        }
    }

    /**
     * The listener gets the current bundle, possibly null, before it is added; adding the same
     * listener twice makes it receive each event twice.
     */
    public void setListener(Listener listener) {
        listener.onCuePointReceived(mBundle);
        mListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);

    }

    /**
     * Artist "A", title "T" and album "B" give A, a separator, T in quotes, a separator, then B; a
     * title with no artist is left unquoted.
     */
    public String getFormatedText(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        if(bundle.containsKey(ARTIST_NAME)) {
          sb.append(bundle.getString(ARTIST_NAME));
        }

        if(bundle.containsKey(TITLE)) {
            if(sb.toString().length()==0)
                sb.append(bundle.getString(TITLE));
            else{
                sb.append(System.lineSeparator());
                sb.append("\"");
                sb.append(bundle.getString(TITLE));
                sb.append("\"");}
        }

        if(bundle.containsKey(ALBUM_NAME)) {
            sb.append(System.lineSeparator());
            sb.append(bundle.getString(ALBUM_NAME));
        }

        return sb.toString();
    }

    public String getFormatedText() {
        if(mBundle==null) return "";

        // A cue type other than track or ad gives an empty string, ad gives "ad", and a missing
        // cue type, as after the reset task, is formatted like a track.
        if (mBundle.containsKey(CUE_TYPE) && (!mBundle.getString(CUE_TYPE).equals("track") && !mBundle.getString(CUE_TYPE).equals("ad"))){
            return "";
        }else if (mBundle.containsKey(CUE_TYPE) &&mBundle.getString(CUE_TYPE).equals("ad") ){
            return "ad";
        }else{
            StringBuilder sb = new StringBuilder();
            if (mBundle.containsKey(ARTIST_NAME)) {
                sb.append(mBundle.getString(ARTIST_NAME));
            }

            if (mBundle.containsKey(TITLE)) {
                if (sb.toString().length() == 0)
                    sb.append(mBundle.getString(TITLE));
                else
                    sb.append(" - ").append("\"").append(mBundle.getString(TITLE)).append("\"");
            }

            // For example A - "T" (B); an empty album name adds no parentheses.
            if (mBundle.containsKey(ALBUM_NAME) && mBundle.getString(ALBUM_NAME).length() > 0) {
                sb.append(" (").append(mBundle.getString(ALBUM_NAME)).append(")");
            }

            return sb.toString();
        }
    }

    /**
     * Returns null when there is no player or when the player throws.
     */
    public String getUrl() {
        String url = null;
        try{
            if(mTritonPlayer != null){
                url = mTritonPlayer.getCastStreamingUrl();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return url;
    }

    public String getCoverUrl() {
        return mCover;
    }

    public void setCoverUrl(String coverUrl) {
        mCover = coverUrl;
    }


    public String getDescription() {
        return mDescription;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Asks the player directly, whereas isPlaying and isPaused read the cached mState.
     */
    public int getPlaybackState(){
        if(mTritonPlayer==null) return STATE_STOPPED;
        return mTritonPlayer.getState();
    }

    public String getArtist() {
        return mArtist;
    }

    public boolean isPlaying() {
        return mState==STATE_PLAYING;
    }

    /**
     * Whatever the last playStation call passed, even when its station id was empty.
     */
    public String getExternalId() {
        return mExternalId;
    }
}
