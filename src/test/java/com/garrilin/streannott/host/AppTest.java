package com.garrilin.streannott.host;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garrilin.streannott.activity.SplashscreenActivity;
import com.garrilin.streannott.services.InsideLiveService;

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
        host.provideServices(InsideLiveService.class);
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
        Activity activity = launchApp();
        return activity instanceof SplashscreenActivity ? click(activity, "login_enter_btn") : activity;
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
