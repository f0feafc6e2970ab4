package com.garrilin.streannott.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.host.AppTest;
import com.garrilin.streannott.host.Host;

import org.junit.Test;

import java.util.List;

/** Issue 10: the YouTube section, the Vimeo page and the player's Instagram call. */
public class YoutubeTest extends AppTest {

    // the YouTube tile lists the reseller's videos and playlists under their category heading
    @Test
    public void youtubeTileListsVideosByCategory() {
        Activity yt = menu(logInToMain("demo", "demo1234"), "youtube");
        assertEquals(YoutubeActivity.class, yt.getClass());
        List<String> t = texts(yt);
        int heading = t.indexOf("Videos");
        assertTrue(heading >= 0);
        assertTrue(t.indexOf("Highlights") > heading);
        assertTrue(t.indexOf("Best goals of the week") > heading);
    }

    // a playlist opens its items, fetched from the stand-in's YouTube endpoint
    @Test
    public void playlistListsItsItems() {
        Activity yt = menu(logInToMain("demo", "demo1234"), "youtube");
        row(yt, "Highlights").performClick();
        Activity playlist = host.settle();
        assertEquals(YoutubeActivity.class, playlist.getClass());
        assertTrue(playlist != yt);
        List<String> t = texts(playlist);
        assertTrue(t.containsAll(List.of("Best goals of the week", "Top saves", "Behind the scenes")));
        assertTrue(host.backend().requests().stream().anyMatch(r -> r.startsWith("GET /youtube/v3/playlistItems?part=snippet&playlistId=PLdemo1")));
    }

    // with the YouTube app installed, tapping a video hands its id to the YouTube player
    @Test
    public void videoTapHandsIdToYoutubePlayer() {
        PackageInfo youtube = new PackageInfo();
        youtube.packageName = "com.google.android.youtube";
        shadowOf(host.app().getPackageManager()).installPackage(youtube);
        Activity yt = menu(logInToMain("demo", "demo1234"), "youtube");
        row(yt, "Best goals of the week").performClick();
        Intent play = shadowOf(host.app()).getNextStartedActivity();
        assertEquals("com.google.android.youtube.player.PLAY", play.getAction());
        assertEquals("yt-video-1", play.getStringExtra("video_id"));
    }

    // without the YouTube app, the video's watch page opens in the in-app browser
    @Test
    public void videoWithoutYoutubeAppOpensWatchPage() {
        Activity yt = menu(logInToMain("demo", "demo1234"), "youtube");
        row(yt, "Best goals of the week").performClick();
        Intent web = shadowOf(host.app()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.youtube.com/watch?v=yt-video-1", web.getStringExtra("intentWebURL"));
    }

    // a playlist the YouTube endpoint cannot answer shows the empty text
    @Test
    public void playlistFailureShowsEmptyText() {
        Activity yt = menu(logInToMain("demo", "demo1234"), "youtube");
        host.backend().stop();
        row(yt, "Highlights").performClick();
        Activity playlist = host.settle();
        assertTrue(texts(playlist).contains(playlist.getString(R.string.no_youtube_videos)));
    }

    // the Vimeo screen started with a video id loads that video's player page
    @Test
    public void vimeoLoadsVideoPage() {
        Intent intent = new Intent(host.app(), WebViewVimeoActivity.class).putExtra("videoId", "76979871");
        Activity vimeo = host.launch(WebViewVimeoActivity.class, intent);
        String data = shadowOf((WebView) view(vimeo, "webview")).getLastLoadData().data;
        assertTrue(data.contains("player.vimeo.com/video/76979871"));
    }

    // the player screen asks the Instagram stand-in for a linked account, and not without one
    @Test
    public void playerMakesInstagramCallWhenLinked() {
        logInToMain("demo", "demo1234");
        host.launch(LivePlayerWithAdsActivity.class, new Intent(host.app(), LivePlayerWithAdsActivity.class));
        assertFalse(host.backend().requests().stream().anyMatch(r -> r.contains("/instagram/")));
        host.app().getSharedPreferences("appPreferences", Context.MODE_PRIVATE).edit()
                .putString("instagramAccessToken", "ig-token").commit();
        host.launch(LivePlayerWithAdsActivity.class, new Intent(host.app(), LivePlayerWithAdsActivity.class));
        assertTrue(host.backend().requests().contains("GET /instagram/v1/users/self?access_token=ig-token"));
    }

    /************************** helpers **************************/

    /** The list row that shows this title. */
    private static View row(Activity activity, String title) {
        ViewGroup list = (ViewGroup) view(activity, "youtube_videos_recycler");
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Host.texts(list.getChildAt(i)).contains(title)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }
}
