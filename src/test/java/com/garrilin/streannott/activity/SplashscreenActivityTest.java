package com.garrilin.streannott.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.garrilin.streannott.BuildConfig;
import com.garrilin.streannott.R;
import com.garrilin.streannott.host.AppTest;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import org.junit.Test;

public class SplashscreenActivityTest extends AppTest {

    // a new user: the reseller's splash image shows, and Enter leads to the login screen
    @Test
    public void newUserLandsOnLogin() {
        assertEquals(LoginActivity.class, enterApp().getClass());
        assertNotNull(((ImageView) view(host.last(SplashscreenActivity.class), "splash_background")).getDrawable());
    }

    // a stored user with a valid token goes straight to the main screen on the next start
    @Test
    public void storedUserLandsOnMainScreen() {
        Activity login = enterApp();
        type(login, "login_username", "demo");
        type(login, "login_password", "demo1234");
        assertEquals(MainLayoutActivity.class, click(login, "login_login_btn").getClass());
        assertNotNull(SharedPreferencesHelper.getUser());

        assertEquals(MainLayoutActivity.class, enterApp().getClass());
    }

    // a start through a link while a new version is out: closing the notice opens the app's store page
    @Test
    public void newVersionOnLinkStartOpensStorePage() {
        host.backend().data("reseller").getAsJsonObject().getAsJsonObject("basic").addProperty("ottAppVersion", BuildConfig.VERSION_CODE + 1);
        Activity splash = host.launch(SplashscreenActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("streannott://vod?id=vod-1")));
        host.dialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(host.app()).getNextStartedActivity();
        SplashscreenActivity.hasNewVersion = false; // kept for the process: the next test starts without the notice
        assertEquals("market://details?id=" + splash.getPackageName(), store.getDataString());
    }

    // a link that asks to be opened outside the app hands that wish on to the main screen with the link
    @Test
    public void linkStartHandsOnExternalFlag() {
        logInToMain("demo", "demo1234");
        enter(host.launch(SplashscreenActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("streannott://vod?id=vod-1")).putExtra("openExternalUrl", true)));
        assertTrue(host.last(MainLayoutActivity.class).getIntent().getBooleanExtra("openExternalUrl", false));
    }

    // offline, the network-problem dialog shows and the splash stays
    @Test
    public void offlineShowsNetworkDialog() {
        ConnectivityManager cm = (ConnectivityManager) host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity splash = launchApp();
        assertEquals(SplashscreenActivity.class, splash.getClass());
        assertTrue(dialogTexts().contains(splash.getString(R.string.network_problem_text)));
    }
}
