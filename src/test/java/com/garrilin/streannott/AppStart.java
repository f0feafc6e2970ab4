/*
 * Starts Host's backend and bound services, launches the splash screen from a MAIN intent, then
 * plays each step of the steps system property against whichever activity is current. After the
 * launch and after every executed step, show prints the current activity's class and the texts
 * Host.texts gathers from its window and from any open dialog. It also saves a PNG screenshot
 * under target/screenshots. The backend is stopped in finally, even when a step throws.
 */
package com.garrilin.streannott;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garrilin.streannott.activity.SplashscreenActivity;
import com.garrilin.streannott.host.AppTestRunner;
import com.garrilin.streannott.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (README): starts the backend stand-in, opens the app from its launcher under
 * Robolectric, plays the steps given in -Dsteps ("type id text; click id; tap text; menu tag; wait ms",
 * separated by ";"), then prints the screen it lands on and saves a screenshot. Not a test: surefire's includes skip it.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Host host = new Host().startBackend();
        try {
            host.provideBoundServices();
            Activity activity = host.launch(SplashscreenActivity.class, new Intent(Intent.ACTION_MAIN));
            show(host, activity, "start");
            String steps = System.getProperty("steps", "");
            int n = 0;
            for (String step : steps.split(";")) {
                // A limit of 3 keeps the rest of the line whole, so "type name Ana Lopez" types
                // "Ana Lopez".
                String[] parts = step.trim().split(" ", 3);
                // An empty or missing steps property splits to one empty string, which is skipped,
                // as are blank items left by a trailing ";". n counts only steps that run through
                // to the end, which gives the screenshots the names step1, step2 and so on.
                if (parts[0].isEmpty()) {
                    continue;
                }
                // Re-read for each step, since the previous step may have moved to another screen.
                activity = host.current();
                if (parts[0].equals("type")) {
                    ((TextView) find(activity, parts[1])).setText(parts.length > 2 ? parts[2] : "");
                } else if (parts[0].equals("click")) {
                    // the splash may have entered by itself, with no Enter button left to press
                    View v = activity.findViewById(activity.getResources().getIdentifier(parts[1], "id", activity.getPackageName()));
                    if (v == null) {
                        System.out.println("   (no " + parts[1] + " on " + activity.getClass().getSimpleName() + ": step skipped)");
                        continue;
                    }
                    v.performClick();
                } else if (parts[0].equals("tap")) {
                    // Drops the leading "tap ", so a text with spaces such as "Log out" stays
                    // whole.
                    host.tap(step.trim().substring(4));
                } else if (parts[0].equals("menu")) {
                    host.menu(activity, parts[1]);
                } else if (parts[0].equals("wait")) {
                    // A non-numeric value throws NumberFormatException and ends the run.
                    host.advance(Long.parseLong(parts[1]));
                }
                // Unknown verbs fall through to here as well, so they still settle and get a
                // screenshot.
                activity = host.settle();
                show(host, activity, "step" + (++n));
            }
        } finally {
            host.stop();
        }
    }

    /**
     * Unlike the click step, a missing view here throws, which aborts the whole run.
     */
    private static View find(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View v = activity.findViewById(id);
        if (v == null) {
            throw new IllegalArgumentException("no view " + idName + " on " + activity.getClass().getSimpleName());
        }
        return v;
    }

    private static void show(Host host, Activity activity, String name) throws Exception {
        System.out.println("== On screen: " + (activity == null ? "nothing" : activity.getClass().getName()));
        if (activity == null) {
            return;
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("   texts: " + Host.texts(root));
        Dialog dialog = host.dialog();
        if (dialog != null) {
            System.out.println("   dialog: " + Host.texts(dialog.getWindow().getDecorView()));
        }
        File file = new File("target/screenshots/" + name + ".png");
        Host.screenshot(root, file);
        System.out.println("   screenshot: " + file.getPath());
    }
}
