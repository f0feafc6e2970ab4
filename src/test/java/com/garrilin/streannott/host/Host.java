package com.garrilin.streannott.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrilin.streannott.inside_game.GameService;
import com.garrilin.streannott.model.reseller.AppSetting;
import com.garrilin.streannott.services.InsideLiveService;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubs.backend.BackendServer;

/**
 * The host's part of a run: starts the activities and services the app asks for, as a device would,
 * and lets the main looper and the network run until the screen settles.
 */
public class Host {

    public static final int PORT = 8089;
    private static final long SLICE_MILLIS = 100;

    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    private BackendServer backend;

    /** Starts the backend stand-in on this machine, at the port the app's settings name. */
    public Host startBackend() {
        backend = BackendServer.start(PORT);
        return this;
    }

    public void stop() {
        if (backend != null) {
            backend.stop();
        }
        for (ActivityController<? extends Activity> c : started) {
            try {
                c.pause().stop().destroy();
            } catch (Throwable ignored) {
                // already finished, or the test's own failure again
            }
        }
    }

    public BackendServer backend() {
        return backend;
    }

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Launches an activity as the launcher would, then follows what it starts until things settle. */
    public <T extends Activity> Activity launch(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        started.add(c);
        setup(c);
        return settle();
    }

    /** Runs the main looper and the network for a while, starting each activity and service asked for. */
    public Activity settle() {
        long quietSince = System.currentTimeMillis();
        long end = System.currentTimeMillis() + 30000;
        int requests = backend == null ? 0 : backend.requests().size();
        while (System.currentTimeMillis() < end) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            // quiet means: no screen started, no work on the main looper and no request to the backend
            int seen = backend == null ? 0 : backend.requests().size();
            if (startNext() || busy || seen != requests) {
                requests = seen;
                quietSince = System.currentTimeMillis();
                continue;
            }
            if (System.currentTimeMillis() - quietSince > 1500) {
                break;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
        }
        return current();
    }

    /**
     * Lets time pass on the main looper's clock (for delays the app posts) and on the backend's, in short slices:
     * a screen asked for during the wait starts then, as on a device, and lives through the rest of it.
     */
    public Activity advance(long millis) {
        for (long left = millis; left > 0; left -= SLICE_MILLIS) {
            long slice = Math.min(SLICE_MILLIS, left);
            if (backend != null) {
                backend.advance(slice);
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(slice));
            if (startNext()) {
                settle();
            }
        }
        return settle();
    }

    /**
     * Taps the shown view with exactly this text, in the dialog on screen first, as a finger would:
     * a list row or tile (preferred over another view of that text) is tapped on its row.
     */
    public Activity tap(String text) {
        Dialog d = dialog();
        List<View> found = new ArrayList<>();
        findAll(d == null ? null : d.getWindow().getDecorView(), text, found);
        if (found.isEmpty() && current() != null) {
            findAll(current().getWindow().getDecorView(), text, found);
        }
        if (found.isEmpty()) {
            throw new IllegalArgumentException("no \"" + text + "\" on screen");
        }
        for (View v : found) {
            for (View row = v; row.getParent() instanceof View; row = (View) row.getParent()) {
                if (row.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) row.getParent();
                    int position = list.getPositionForView(row);
                    list.performItemClick(row, position, list.getItemIdAtPosition(position));
                    return settle();
                }
                View target = row.getParent() instanceof RecyclerView ? clickable(row) : null;
                if (target != null) {
                    target.performClick();
                    return settle();
                }
            }
        }
        View v = found.get(0);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        return settle();
    }

    /** Taps the main menu's tile of that tag. */
    public Activity menu(Activity main, String tag) {
        GridView grid = main.findViewById(main.getResources().getIdentifier("main_menu_gridview", "id", main.getPackageName()));
        for (int i = 0; grid != null && i < grid.getAdapter().getCount(); i++) {
            if (tag.equals(((AppSetting) grid.getAdapter().getItem(i)).getTag())) {
                grid.performItemClick(null, i, i);
                return settle();
            }
        }
        throw new IllegalArgumentException("no menu tile " + tag);
    }

    /** The shown view that shows exactly this text, or null. */
    public static View find(View v, String text) {
        List<View> found = new ArrayList<>();
        findAll(v, text, found);
        return found.isEmpty() ? null : found.get(0);
    }

    private static void findAll(View v, String text, List<View> found) {
        if (v == null || !v.isShown()) {
            return;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                findAll(((ViewGroup) v).getChildAt(i), text, found);
            }
        }
    }

    /** The shown view, or its first shown descendant, that takes clicks. */
    public static View clickable(View v) {
        if (!v.isShown()) {
            return null;
        }
        if (v.hasOnClickListeners()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View c = clickable(((ViewGroup) v).getChildAt(i));
                if (c != null) {
                    return c;
                }
            }
        }
        return null;
    }

    private boolean startNext() {
        ShadowApplication app = shadowOf(app());
        startServices(app);
        Intent next = app.getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return false;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, next);
            if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                for (ActivityController<? extends Activity> old : started) {
                    old.get().finish();
                }
            }
            started.add(c);
            setup(c);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    /** Takes an activity through its start, as the device would: one that finishes in onCreate is not started. */
    private static void setup(ActivityController<? extends Activity> c) {
        c.create();
        if (!c.get().isFinishing()) {
            c.start().postCreate(null).resume().visible().topActivityResumed(true);
        }
    }

    /** Creates a service when it is bound or started, as the device would. */
    private void startServices(ShadowApplication app) {
        Intent intent;
        while ((intent = app.getNextStartedService()) != null) {
            Service s = createService(intent);
            if (s != null) {
                s.onStartCommand(intent, 0, 1);
                // a service that stopped itself is destroyed, as the device would
                if (shadowOf(s).isStoppedBySelf()) {
                    services.remove(intent.getComponent().getClassName());
                    s.onDestroy();
                }
            }
        }
    }

    private final java.util.Map<String, Service> services = new java.util.HashMap<>();

    private Service createService(Intent intent) {
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            return null;
        }
        Service s = services.get(cn.getClassName());
        if (s == null) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(cn.getClassName());
                s = Robolectric.buildService(cls, intent).create().get();
            } catch (ClassNotFoundException e) {
                return null;
            }
            services.put(cn.getClassName(), s);
            IBinder binder = s.onBind(intent);
            // per intent: each service hands its own binder to the connections bound to it
            shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(cn), cn, binder);
        }
        return s;
    }

    /** Registers the services that the app's screens bind, as the device has them. */
    public Host provideBoundServices() {
        provideServices(InsideLiveService.class, GameService.class);
        return this;
    }

    /** Registers the app's services, so that bindService hands their binders to the connections. */
    public void provideServices(Class<?>... classes) {
        // as on a device, unbinding does not call the connection's onServiceDisconnected
        shadowOf(app()).setUnbindServiceCallsOnServiceDisconnected(false);
        for (Class<?> cls : classes) {
            createService(new Intent(app(), cls));
        }
    }

    /** The last activity of the class that was started, even when it has finished since. */
    public <T extends Activity> T last(Class<T> cls) {
        for (int i = started.size() - 1; i >= 0; i--) {
            if (cls.isInstance(started.get(i).get())) {
                return cls.cast(started.get(i).get());
            }
        }
        return null;
    }

    /** Presses back on the activity on screen; the one below it then resumes, as on a device. */
    public Activity back() {
        current().onBackPressed();
        settle();
        for (int i = started.size() - 1; i >= 0; i--) {
            if (started.get(i).get() == current()) {
                started.get(i).pause().resume();
            }
        }
        return settle();
    }

    /** Finishes an activity and runs it to its end (pause, stop, destroy), as the device would. */
    public Activity finish(Activity activity) {
        for (ActivityController<? extends Activity> c : started) {
            if (c.get() == activity) {
                activity.finish();
                c.pause().stop().destroy();
            }
        }
        return settle();
    }

    /** The activity on screen: the last one started that is not finishing. */
    public Activity current() {
        for (int i = started.size() - 1; i >= 0; i--) {
            Activity a = started.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) {
                return a;
            }
        }
        return null;
    }

    public Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The visible texts of a view tree, in drawing order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v == null || !v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            } else if (((TextView) v).getHint() != null) {
                out.add("[" + ((TextView) v).getHint() + "]");
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** Draws a window's views into a PNG file. */
    public static void screenshot(View root, File file) throws Exception {
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
