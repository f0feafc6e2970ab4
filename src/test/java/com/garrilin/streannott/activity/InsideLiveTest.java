package com.garrilin.streannott.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;

import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.host.AppTest;
import com.garrilin.streannott.util.constants.Constants;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Issue 14: going live, the live banner of a followed user, and the scan tile. */
public class InsideLiveTest extends AppTest {

    /** A form POST to the backend stand-in, as another user's device would send it. */
    private static JsonObject post(String path, String token, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8089/api/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** The user goes live from another device; answers the stream id. */
    private static String goLive(String user, String password) throws Exception {
        String token = post("oauth/token", null, "grant_type=password&username=" + user + "&password=" + password)
                .get("access_token").getAsString();
        return post("insidelive/streams", token, "category=Music").get("id").getAsString();
    }

    private void grantStreamPermissions() {
        shadowOf(host.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    // the live tile opens the config screen, which lists the stand-in's categories; start opens the
    // live screen for the chosen one, whose broadcast is announced to the stand-in
    @Test
    public void configListsCategoriesAndStartsLiveInCategory() {
        logInToMain("demo", "demo1234");
        grantStreamPermissions();
        Activity config = host.launch(InsideLiveActivity.class, new Intent(host.app(), InsideLiveActivity.class));
        assertEquals(InsideLiveConfigActivity.class, config.getClass());
        Spinner categories = (Spinner) view(config, "categoryDropDown");
        assertEquals(2, categories.getAdapter().getCount());
        assertEquals("Sports", categories.getAdapter().getItem(0));
        assertEquals("Music", categories.getAdapter().getItem(1));
        categories.setSelection(1);
        Activity live = click(config, "btn_start");
        assertEquals(InsideLiveActivity.class, live.getClass());
        assertEquals("Music", live.getIntent().getStringExtra(Constants.CATEGORY_KEY));
        assertTrue(texts(live).contains("Music"));
        click(live, "inside_live_start");
        assertTrue(texts(live).contains(live.getString(R.string.inside_live_on_air)));
        assertTrue(host.backend().requests().contains("POST /api/insidelive/streams"));
    }

    // without the camera, microphone and storage permissions, start only asks for them
    @Test
    public void configWithoutPermissionsDoesNotStart() {
        logInToMain("demo", "demo1234");
        Activity config = host.launch(InsideLiveConfigActivity.class, new Intent(host.app(), InsideLiveConfigActivity.class));
        assertEquals(InsideLiveConfigActivity.class, click(config, "btn_start").getClass());
        assertTrue(texts(config).contains("streaming need permissions!"));
    }

    // a followed user going live shows the banner on the main screen; tapping it stores the follow
    // and opens the player on that stream
    @Test
    public void followedUserLiveShowsBannerAndOpensPlayer() throws Exception {
        String stream = goLive("maria", "maria1234");
        Activity main = logInToMain("demo", "demo1234");
        assertTrue(texts(main).contains(main.getString(R.string.inside_live_is_live, "Maria")));
        Activity player = click(main, "inside_live_watch");
        assertEquals(LivePlayerWithAdsActivity.class, player.getClass());
        assertEquals("fromInsideLive", player.getIntent().getStringExtra("from"));
        assertEquals(stream, player.getIntent().getStringExtra("intentStreamingID"));
        assertTrue(host.backend().requests().contains("POST /api/insidelive/streams/" + stream + "/follow"));
    }

    // a stream of a user not followed shows no banner
    @Test
    public void unfollowedUserLiveShowsNoBanner() throws Exception {
        goLive("demo", "demo1234");
        Activity main = logInToMain("maria", "maria1234");
        assertFalse(texts(main).contains(main.getString(R.string.inside_live_is_live, "Demo")));
    }

    // a dismissed banner goes and is not offered again on the next screen
    @Test
    public void dismissedBannerIsNotOfferedAgain() throws Exception {
        goLive("maria", "maria1234");
        Activity main = logInToMain("demo", "demo1234");
        String banner = main.getString(R.string.inside_live_is_live, "Maria");
        assertTrue(texts(main).contains(banner));
        click(main, "inside_live_close");
        assertFalse(texts(main).contains(banner));
        Activity scanner = host.launch(ScannerActivity.class, new Intent(host.app(), ScannerActivity.class));
        assertFalse(texts(scanner).contains(banner));
    }

    // the scan screen opens an app link handed in by the camera through the deep-link handling,
    // and refuses any other code
    @Test
    public void scannerOpensAppLinkAndRefusesOtherCode() {
        logInToMain("demo", "demo1234");
        Activity scanner = host.launch(ScannerActivity.class, new Intent(host.app(), ScannerActivity.class));
        Intent scan = new Intent("com.google.zxing.client.android.SCAN");
        shadowOf(scanner).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "https://example.com/x"));
        host.settle();
        assertEquals(scanner, host.current());
        assertTrue(texts(scanner).contains(scanner.getString(R.string.scanner_invalid_code)));

        shadowOf(scanner).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "streannott://open?id=channel-1"));
        Activity main = host.settle();
        assertEquals(MainLayoutActivity.class, main.getClass());
        Activity player = host.advance(4500);
        assertEquals(LivePlayerWithAdsActivity.class, player.getClass());
        assertEquals("fromChannels", player.getIntent().getStringExtra("from"));
    }
}
