package com.garrilin.streannott.host;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garrilin.streannott.activity.LoginActivity;
import com.garrilin.streannott.activity.MainLayoutActivity;
import com.garrilin.streannott.activity.SplashscreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;

import java.util.List;

/** Base of the app's tests: the backend stand-in runs for each test, and the host drives the app. */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

    protected Host host;

    @Before
    public void startHost() {
        host = new Host().startBackend();
        host.provideBoundServices();
    }

    @After
    public void stopHost() {
        host.stop();
    }

    /** Opens the app from its launcher and follows it until the screen settles. */
    protected Activity launchApp() {
        return host.launch(SplashscreenActivity.class, new Intent(Intent.ACTION_MAIN));
    }

    /** Opens the app and passes the splash: it enters by itself, or waits for Enter while an ad shows. */
    protected Activity enterApp() {
        return enter(launchApp());
    }

    /** Enter on the splash, unless it has already entered by itself (no ad to show). */
    protected Activity enter(Activity splash) {
        return splash instanceof SplashscreenActivity ? click(splash, "login_enter_btn") : splash;
    }

    /**
     * Logs in on the login screen, as a person would. The login runs on the network: it waits, longer
     * on a slow machine, until another screen or an alert answers, and returns what answered.
     */
    protected Activity logIn(String user, String password) {
        Activity login = enterApp();
        for (int i = 0; i < 10 && !(login instanceof LoginActivity); i++) {
            login = host.settle();
        }
        assertEquals(LoginActivity.class, login.getClass());
        type(login, "login_username", user);
        type(login, "login_password", password);
        Activity a = click(login, "login_login_btn");
        for (int i = 0; i < 20 && a instanceof LoginActivity && host.dialog() == null; i++) {
            a = host.settle();
        }
        return a;
    }

    /** Logs in and checks that the main screen opened. */
    protected Activity logInToMain(String user, String password) {
        Activity main = logIn(user, password);
        assertEquals(String.valueOf(dialogTexts()), MainLayoutActivity.class, main.getClass());
        return main;
    }

    /** Taps the main menu's tile of that tag. */
    protected Activity menu(Activity main, String tag) {
        return host.menu(main, tag);
    }

    /** The shown view that shows exactly this text, or null. */
    protected static View find(View v, String text) {
        return Host.find(v, text);
    }

    /** The shown view, or its first shown descendant, that takes clicks. */
    protected static View clickable(View v) {
        return Host.clickable(v);
    }

    protected static View view(Activity activity, String idName) {
        return activity.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
    }

    protected static void type(Activity activity, String idName, String text) {
        ((TextView) view(activity, idName)).setText(text);
    }

    protected Activity click(Activity activity, String idName) {
        view(activity, idName).performClick();
        return host.settle();
    }

    protected static List<String> texts(Activity activity) {
        return Host.texts(activity.getWindow().getDecorView());
    }

    protected List<String> dialogTexts() {
        return host.dialog() == null ? null : Host.texts(host.dialog().getWindow().getDecorView());
    }
}
