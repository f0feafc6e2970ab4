/*
 * Drives background playback through the app's own screens: each test logs in as demo, opens a
 * stream in LivePlayerWithAdsActivity (the first stored channel, a VOD or an inside-live stream),
 * leaves it by the user-leaving callback or a back press, and then checks what stays behind: the
 * media or cast notification, the mini controller bar or the overlay window. The helpers read that
 * state from Robolectric shadows: notifications by id from the NotificationManager shadow, overlay
 * views from the WindowManager shadow, and ended streams from the backend's request log. The
 * players keep static state across tests, so the @Before method clears it before every test.
 */
package com.garrilin.streannott.players;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.MainLayoutActivity;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.host.AppTest;
import com.garrilin.streannott.host.Host;
import com.garrilin.streannott.model.content.Channel;
import com.garrilin.streannott.model.content.Radio;
import com.garrilin.streannott.model.content.RadioDTO;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.util.FloatingPlayerService;
import com.garrilin.streannott.thumbview.MiniController;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;
import com.zalvomex.exo2player.ExoPlayerSingleton;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/** Background playback notification, mini player bar, floating window and Chromecast. */
public class BackgroundPlayersTest extends AppTest {

    /**
     * Title expected in the notifications, the mini bar and the player; openChannel asserts that
     * the first stored channel carries it, so a change to the seed data fails there first.
     */
    private static final String CHANNEL = "Channel One News";
    /**
     * Ids passed to notification(): this one for the media player's notification,
     * CAST_NOTIFICATION below for the cast notification.
     */
    private static final int PLAYER_NOTIFICATION = 1;
    private static final int CAST_NOTIFICATION = 2131523;

    // the players' state is static and outlives a test: each test starts with nothing playing
    @Before
    public void nothingPlays() {
        AppController.isFloatingPlaying = false;
        MiniController.setMEDIA(null);
        // Ends any cast session with stopCasting set, so a session left by
        // castSessionShowsCastNotification does not send the next test's channel to the cast
        // device.
        CastContext.getSharedInstance(host.app()).getSessionManager().endCurrentSession(true);
    }

    // home while a channel plays: the media notification names it, its pause pauses the shared player, close ends the stream
    @Test
    public void leavingPlayerShowsNotification() {
        // The notification is looked up only after leavePlayer, because leaving the player is what
        // the tests use to produce it.
        leavePlayer(openChannel(logInToMain("demo", "demo1234")));
        Notification n = notification(PLAYER_NOTIFICATION);
        assertEquals(CHANNEL, n.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(ExoPlayerSingleton.getInstance().getPlayer().getPlayWhenReady());

        tap(n, R.id.chromecast_notification_pause);
        assertFalse(ExoPlayerSingleton.getInstance().getPlayer().getPlayWhenReady());

        // Fetched again rather than reusing n, so the stop tap goes to the notification as it
        // stands after the pause.
        tap(notification(PLAYER_NOTIFICATION), R.id.chromecast_notification_stop);
        assertNull(notification(PLAYER_NOTIFICATION));
        // Exactly one stream-end post shows that close ended the stream once.
        assertEquals(1, streamEnds());
    }

    // on the next screen the mini bar shows the channel; tapping it reopens the player on that channel
    @Test
    public void miniBarShowsChannelAndReopensPlayer() {
        leavePlayer(openChannel(logInToMain("demo", "demo1234")));
        Activity main = host.launch(MainLayoutActivity.class, new Intent(host.app(), MainLayoutActivity.class));
        // Half a second of clock lets the new screen fill its mini bar before it is read.
        host.advance(500);
        View bar = view(main, "base_mini_controller");
        assertEquals(View.VISIBLE, bar.getVisibility());
        TextView title = bar.findViewById(R.id.title);
        assertEquals(CHANNEL, title.getText().toString());

        title.performClick();
        Activity player = host.settle();
        assertEquals(LivePlayerWithAdsActivity.class, player.getClass());
        // fromFloating marks that the player was reopened from the background controls, not from a
        // list.
        assertTrue(player.getIntent().getBooleanExtra("fromFloating", false));
        assertTrue(texts(player).contains(CHANNEL));
    }

    // back on a channel opens the floating window; the logout broadcast closes it and ends the stream
    @Test
    public void floatingWindowOpensAndClosesOnBroadcast() {
        // The floating window needs the overlay permission, which the shadow settings grant here.
        ShadowSettings.setCanDrawOverlays(true);
        Activity player = openChannel(logInToMain("demo", "demo1234"));
        player.onBackPressed();
        host.settle();
        View window = floatingWindow();
        assertNotNull(window);
        assertTrue(ExoPlayerSingleton.getInstance().getPlayer().getPlayWhenReady());

        // The action comes from the close_float_action string resource, so the test follows any
        // change to it.
        host.app().sendBroadcast(new Intent(host.app().getString(R.string.close_float_action)));
        host.settle();
        assertNull(floatingWindow());
        assertEquals(1, streamEnds());
    }

    // with a cast session, the channel goes to the cast device; the cast notification names it and its pause pauses the device
    @Test
    public void castSessionShowsCastNotification() {
        Activity main = logInToMain("demo", "demo1234");
        SessionManager sessions = CastContext.getSharedInstance(host.app()).getSessionManager();
        // The session is started before the channel opens, so the player hands the channel to the
        // cast device instead of playing it locally.
        sessions.startSession();
        openChannel(main);
        Notification n = notification(CAST_NOTIFICATION);
        assertEquals(CHANNEL, n.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(sessions.getCurrentCastSession().getRemoteMediaClient().isPlaying());

        tap(n, R.id.chromecast_notification_pause);
        assertTrue(sessions.getCurrentCastSession().getRemoteMediaClient().isPaused());

        // The same n is reused for stop: its buttons still work after the pause, and stopping ends
        // the cast session.
        tap(n, R.id.chromecast_notification_stop);
        assertNull(sessions.getCurrentCastSession());
    }

    // a VOD left in the background gives the mini bar its title too
    @Test
    public void vodInBackgroundShowsInMiniBar() {
        logInToMain("demo", "demo1234");
        VideoOnDemand vod = new VideoOnDemand(SharedPreferencesHelper.getVods().get(0), null);
        // The extras "from" = "fromVod" and "intentVod" make the player take its VOD path.
        Intent intent = new Intent(host.app(), LivePlayerWithAdsActivity.class)
                .putExtra("from", "fromVod").putExtra("intentVod", vod);
        leavePlayer(host.launch(LivePlayerWithAdsActivity.class, intent));
        Activity main = host.launch(MainLayoutActivity.class, new Intent(host.app(), MainLayoutActivity.class));
        host.advance(500);
        View bar = view(main, "base_mini_controller");
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(vod.getVideoOnDemandInfo().getTitle(), ((TextView) bar.findViewById(R.id.title)).getText().toString());
    }

    // a screen closed while the mini bar fetches a radio's artwork (here a broken link): the late answer does not crash
    @Test
    public void closedScreenIgnoresLateRadioArtwork() {
        Activity main = logInToMain("demo", "demo1234");
        RadioDTO dto = SharedPreferencesHelper.getRadios().get(0);
        // A path under /gone/ on the local host's port, so the artwork request fails.
        dto.setImageDarkBg("http://127.0.0.1:" + Host.PORT + "/gone/radio-1-dark.png");
        // Main-thread Rx work goes to a TestScheduler and waits until triggerActions, which lets
        // the test close the screen first and only then deliver the late answer; the test has no
        // assertion and passes if nothing throws.
        TestScheduler mainThread = new TestScheduler();
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> mainThread);
        try {
            MiniController.setMEDIA(new Radio(dto, null));
            MiniController.updateMEDIA(MiniController.UpdateType.UPDATE_PLAYER);
            host.advance(1000);
            host.finish(main);
            mainThread.triggerActions();
        } finally {
            // Reset in finally, so later tests get the normal main-thread scheduler even when this
            // one fails.
            RxAndroidPlugins.reset();
        }
    }

    // a restarted service (no start yet) handles the notification's pause without crashing
    @Test
    public void pauseBeforeStartPausesSharedPlayer() {
        openChannel(logInToMain("demo", "demo1234"));
        // The player was opened but never left, so the pause action is the first command the
        // service gets.
        host.app().startService(new Intent(host.app(), FloatingPlayerService.class).setAction("pauseAction"));
        host.settle();
        assertFalse(ExoPlayerSingleton.getInstance().getPlayer().getPlayWhenReady());
    }

    // the window's "x" tapped twice closes it once, and the app lives on
    @Test
    public void floatingCloseTwiceClosesOnce() {
        ShadowSettings.setCanDrawOverlays(true);
        openChannel(logInToMain("demo", "demo1234")).onBackPressed();
        host.settle();
        View x = closeButton((ViewGroup) floatingWindow());
        // Two clicks on the same view; the single stream-end below shows the second one did
        // nothing more.
        x.performClick();
        x.performClick();
        host.settle();
        assertNull(floatingWindow());
        assertEquals(1, streamEnds());
    }

    // a tap on the floating window while an inside-live stream is the floating content reopens that stream
    @Test
    public void floatingTapReopensInsideLive() {
        ShadowSettings.setCanDrawOverlays(true);
        openChannel(logInToMain("demo", "demo1234")).onBackPressed();
        host.settle();
        // A second player on an inside-live stream is launched while the window is open, so it
        // becomes the floating content.
        Activity live = host.launch(LivePlayerWithAdsActivity.class, new Intent(host.app(), LivePlayerWithAdsActivity.class)
                .putExtra("from", "fromInsideLive").putExtra("intentStreamingID", "live-42"));
        floatingWindow().performClick();
        Activity reopened = host.settle();
        // The tap must start a new player activity, not bring back the one launched above.
        assertFalse(live == reopened);
        assertEquals("live-42", reopened.getIntent().getStringExtra("intentStreamingID"));
        // The reopen intent is built for the live stream and carries no radio.
        assertFalse(reopened.getIntent().hasExtra("intentRadio"));
        assertNull(floatingWindow());
    }

    // home on an inside-live stream, then a tap on its notification reopens that stream
    @Test
    public void notificationReopensInsideLive() {
        logIn("demo", "demo1234");
        leavePlayer(host.launch(LivePlayerWithAdsActivity.class, new Intent(host.app(), LivePlayerWithAdsActivity.class)
                .putExtra("from", "fromInsideLive").putExtra("intentStreamingID", "live-42")));
        // Starting the service with MAIN_ACTION does what a tap on the notification does.
        host.app().startService(new Intent(host.app(), FloatingPlayerService.class).setAction(FloatingPlayerService.MAIN_ACTION));
        Activity reopened = host.settle();
        assertTrue(reopened.getIntent().getBooleanExtra("fromFloating", false));
        assertEquals("live-42", reopened.getIntent().getStringExtra("intentStreamingID"));
    }

    // the first channel, opened as the app's screens open it
    private Activity openChannel(Activity main) {
        Channel channel = new Channel(SharedPreferencesHelper.getChannels().get(0));
        assertEquals(CHANNEL, channel.getName());
        // getIntent builds the intent the way the app's screens do when a channel is chosen.
        Activity player = host.launch(LivePlayerWithAdsActivity.class, LivePlayerWithAdsActivity.getIntent(main, channel));
        assertEquals(LivePlayerWithAdsActivity.class, player.getClass());
        return player;
    }

    // the home key
    private void leavePlayer(Activity player) {
        // callActivityOnUserLeaving fires the activity's user-leave hint, as the home key does;
        // settle then runs the work it posted.
        new Instrumentation().callActivityOnUserLeaving(player);
        host.settle();
    }

    private long streamEnds() {
        // Each logged request starts with its method and path, so the prefix picks out stream-end
        // posts.
        return host.backend().requests().stream().filter(r -> r.startsWith("POST /lb/stream-end")).count();
    }

    private Notification notification(int id) {
        NotificationManager nm = (NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Null when no notification with that id is showing, which the tests assert after a stop.
        return shadowOf(nm).getNotification(id);
    }

    // a tap on a button of the notification's expanded view
    private void tap(Notification n, int buttonId) {
        // Inflating the expanded RemoteViews into a throwaway parent gives real views whose clicks
        // send the notification's pending intents.
        View views = n.bigContentView.apply(host.app(), new FrameLayout(host.app()));
        views.findViewById(buttonId).performClick();
        host.settle();
    }

    private View floatingWindow() {
        WindowManager wm = (WindowManager) host.app().getSystemService(Context.WINDOW_SERVICE);
        // The shadow lists the views added to the window manager; the floating window is the one
        // holding the floating player view, else null.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        for (View v : views) {
            if (v.findViewById(R.id.exo_player_floating_player_v2) != null) return v;
        }
        return null;
    }

    private static View closeButton(ViewGroup window) {
        // Only direct children are searched, so the "x" must be a TextView directly inside the
        // window's root; otherwise the result is null.
        for (int i = 0; i < window.getChildCount(); i++) {
            View v = window.getChildAt(i);
            if (v instanceof TextView && "x".contentEquals(((TextView) v).getText())) return v;
        }
        return null;
    }
}
