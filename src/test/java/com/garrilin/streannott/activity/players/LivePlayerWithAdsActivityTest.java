package com.garrilin.streannott.activity.players;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.DVRActivity;
import com.garrilin.streannott.activity.RadioActivity;
import com.garrilin.streannott.activity.RecordingsActivity;
import com.garrilin.streannott.activity.VodDetailsActivity;
import com.garrilin.streannott.host.AppTest;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.google.android.exoplayer2.Player;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class LivePlayerWithAdsActivityTest extends AppTest {

    // a channel tapped on the main screen plays its live stream; -30 s and "live" move the position;
    // the quality dialog lists the playlist's variants
    @Test
    public void channelFromMainScreen() {
        Activity player = tap(logIn("maria", "maria1234"), "Sports Arena");
        assertEquals(String.valueOf(dialogTexts()), LivePlayerWithAdsActivity.class, player.getClass());
        com.zalvomex.exo2player.Player p = player(player);
        assertEquals(Player.STATE_READY, p.getPlaybackState());
        assertTrue(p.getCurrentUrl(), p.getCurrentUrl().contains("/lb/channels/channel-2/live.m3u8"));

        host.advance(90000);
        long at = p.getCurrentPosition();
        assertTrue(String.valueOf(at), at >= 90000);
        view(player, "exo_back").performClick();
        assertEquals(at - 30000, p.getCurrentPosition(), 1000);
        view(player, "exo_next").performClick();
        assertEquals(0, p.getCurrentPosition(), 1000);

        click(player, "player_quality");
        assertTrue(String.valueOf(dialogTexts()), dialogTexts().containsAll(List.of("640x360, 0.80 Mbit/s", "1280x720, 2.00 Mbit/s")));
        host.dialog().dismiss();

        // switching channel in the player's list plays the other one
        android.widget.ListView list = (android.widget.ListView) view(player, "player_channel_list");
        for (int i = 0; i < list.getCount(); i++) {
            if ("Channel One News".equals(((FeaturedContentDTO) list.getItemAtPosition(i)).getName())) {
                list.performItemClick(null, i, i);
            }
        }
        host.settle();
        assertTrue(p.getCurrentUrl(), p.getCurrentUrl().contains("/lb/channels/channel-1/live.m3u8"));
        assertEquals(Player.STATE_READY, p.getPlaybackState());
    }

    // a VOD plays from its details; with an end tag, +30 s skips ahead to the end
    @Test
    public void vodFromDetails() {
        logIn("demo", "demo1234");
        Intent intent = new Intent(host.app(), VodDetailsActivity.class)
                .putExtra("intentVod", new VideoOnDemand(SharedPreferencesHelper.getVodById("vod-1"), null));
        Activity details = host.launch(VodDetailsActivity.class, intent);
        Activity player = click(details, "vod_buy_btn");
        assertEquals(LivePlayerWithAdsActivity.class, player.getClass());
        com.zalvomex.exo2player.Player p = player(player);
        assertEquals(Player.STATE_READY, p.getPlaybackState());
        assertTrue(p.getCurrentUrl(), p.getCurrentUrl().contains("/lb/vods/vod-1/index.m3u8"));
        // the playlist's two audio languages and its subtitle track are offered
        assertEquals(View.VISIBLE, view(player, "player_audio").getVisibility());
        assertEquals(View.VISIBLE, view(player, "player_subtitles").getVisibility());
        click(player, "player_audio");
        assertTrue(String.valueOf(dialogTexts()), dialogTexts().containsAll(List.of("en", "es")));
        host.dialog().dismiss();
        click(player, "player_subtitles");
        assertTrue(String.valueOf(dialogTexts()), dialogTexts().contains("en"));
        host.dialog().dismiss();
        view(player, "exo_next").performClick();
        host.settle();
        assertEquals(Player.STATE_ENDED, p.getPlaybackState());
    }

    // a user's live stream opens by its id (notification, deep link)
    @Test
    public void streamById() {
        logIn("demo", "demo1234");
        Activity player = host.launch(LivePlayerWithAdsActivity.class, new Intent()
                .putExtra("from", "fromInsideLive").putExtra("intentStreamingID", "live-42"));
        assertEquals(Player.STATE_READY, player(player).getPlaybackState());
        assertTrue(player(player).getCurrentUrl().contains("/lb/insidelive/live-42/live.m3u8"));
    }

    // a radio and a Triton station from the main screen's radio tab; the station shows its cue point
    @Test
    public void radioAndTritonFromMainScreen() {
        Activity main = logIn("maria", "maria1234");
        ((View) find(main.getWindow().getDecorView(), "Radio").getParent()).performClick();
        host.settle();
        Activity player = tap(main, "Jazz Corner");
        assertEquals(Player.STATE_READY, player(player).getPlaybackState());
        assertTrue(player(player).getCurrentUrl().contains("/lb/radios/radio-2/live.m3u8"));
        host.finish(player);

        player = tap(main, "Triton Hits");
        assertTrue(texts(player).toString(), texts(player).stream().anyMatch(t ->
                t.contains("The Waves") && t.contains("Summer Song") || t.contains("Neon Lights") && t.contains("Night Drive")));
    }

    // the radio screen lists the radios and Triton stations; a tap plays one; an ad cue shows "Advertisement"
    @Test
    public void radioScreen() {
        logIn("maria", "maria1234");
        com.google.gson.JsonObject adCue = new com.google.gson.JsonObject();
        adCue.addProperty("cue_type", "ad");
        com.google.gson.JsonArray cues = new com.google.gson.JsonArray();
        cues.add(adCue);
        host.backend().data("tritons").getAsJsonArray().get(1).getAsJsonObject().add("cuePoints", cues);
        Activity radios = host.launch(RadioActivity.class, new Intent());
        assertTrue(texts(radios).containsAll(List.of("Triton Hits", "Triton Talk", "Radio Uno", "Jazz Corner")));
        Activity player = tap(radios, "Triton Talk");
        assertTrue(texts(player).toString(), texts(player).contains(player.getString(R.string.advertisement)));
    }

    // the TV list shows the guide and plays the tapped channel;
    // with no extras (menu's live tile) the last played one plays again
    @Test
    public void dvrScreenAndLastPlayed() {
        logIn("maria", "maria1234");
        // the guide's programme on air now (the stand-in's second slot) stands beside the channel
        Activity player = tap(host.launch(DVRActivity.class, new Intent()), "City Life TV — City Council Live");
        assertTrue(player(player).getCurrentUrl().contains("/lb/channels/channel-3/live.m3u8"));
        host.finish(player);
        player = host.launch(LivePlayerWithAdsActivity.class, new Intent());
        assertTrue(player(player).getCurrentUrl().contains("/lb/channels/channel-3/live.m3u8"));
    }

    // the recordings screen lists the user's recordings from the backend; a tap plays one
    @Test
    public void recordingsScreen() {
        logIn("demo", "demo1234");
        Activity player = tap(host.launch(RecordingsActivity.class, new Intent()), "Channel One News - Evening edition");
        assertEquals(Player.STATE_READY, player(player).getPlaybackState());
        assertTrue(player(player).getCurrentUrl().contains("/media/rec-1/vod.m3u8"));
    }

    // leaving the player (nothing floating) tells the backend the stream ended
    @Test
    public void streamEndReported() {
        logIn("demo", "demo1234");
        Activity player = host.launch(LivePlayerWithAdsActivity.class, new Intent()
                .putExtra("from", "fromInsideLive").putExtra("intentStreamingID", "live-42"));
        host.finish(player);
        assertTrue(host.backend().requests().contains("POST /lb/stream-end"));
    }

    // the stream cannot be had: after its two retries the player gives up and says so
    @Test
    public void unreachableStreamReportsError() {
        logIn("demo", "demo1234");
        host.backend().stop();
        Activity player = host.launch(LivePlayerWithAdsActivity.class, new Intent()
                .putExtra("from", "fromInsideLive").putExtra("intentStreamingID", "live-42"));
        assertEquals(Player.STATE_IDLE, player(player).getPlaybackState());
        assertEquals(player.getString(R.string.player_error), ShadowToast.getTextOfLatestToast());
        // a restart after it gave up tries the stream again
        int toasts = ShadowToast.shownToastCount();
        ((LivePlayerWithAdsActivity) player).restartStream();
        host.settle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    // a Triton station the server does not know: the error state reaches the screen
    @Test
    public void unknownTritonStationReportsError() {
        logIn("demo", "demo1234");
        com.garrilin.streannott.model.content.Triton triton = new com.garrilin.streannott.model.content.Triton();
        triton.setId("triton-9");
        triton.setStationId("NO_SUCH_STATION");
        triton.setName("Gone FM");
        host.launch(LivePlayerWithAdsActivity.class, new Intent().putExtra("from", "fromTriton").putExtra("intentTriton", triton));
        assertEquals(host.app().getString(R.string.player_error), ShadowToast.getTextOfLatestToast());
    }

    static com.zalvomex.exo2player.Player player(Activity a) {
        return (com.zalvomex.exo2player.Player) view(a, "live_player");
    }

    /** Settles again while the machine is slow, until an activity of this class is on screen. */
    Activity until(Class<?> cls) {
        Activity a = host.settle();
        for (int i = 0; i < 10 && !cls.isInstance(a); i++) {
            a = host.settle();
        }
        return a;
    }

    /** Taps the list row or tile that shows this title, as a finger would. */
    Activity tap(Activity activity, String title) {
        assertEquals(activity, host.current());
        host.tap(title);
        return until(LivePlayerWithAdsActivity.class);
    }

}
