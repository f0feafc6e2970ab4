package com.garrilin.streannott.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ImageView;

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
