package com.garrilin.streannott.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.adapter.normal.MainLayoutAdapter;
import com.garrilin.streannott.adapter.normal.MainMenuAdapter;
import com.garrilin.streannott.host.AppTest;
import com.garrilin.streannott.model.reseller.AppSetting;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.thumbview.ShopThumbView;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.google.gson.Gson;
import com.zalvomex.carousel.HorizontalCarousel;

import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainLayoutActivityTest extends AppTest {

    /** Taps the list row that shows this title, as a finger would. */
    private Activity tap(Activity activity, String title) {
        assertEquals(activity, host.current());
        return host.tap(title);
    }

    // right credentials open the main screen with the server's tabs, featured items and grids
    @Test
    public void loginShowsMainScreen() {
        Activity main = logIn("demo", "demo1234");
        assertEquals(MainLayoutActivity.class, main.getClass());
        assertTrue(MainLayoutActivity.isRunning);
        List<String> texts = texts(main);
        assertTrue(texts.toString(), texts.containsAll(List.of("Home", "Radio", "Shows", "Movies", "Channel One News", "Midnight Heist")));
        assertNotNull(SharedPreferencesHelper.getToken());
        // the featured carousel opens on its first item
        HorizontalCarousel carousel = views(main.getWindow().getDecorView(), HorizontalCarousel.class, new ArrayList<>()).get(0);
        host.advance(1000);
        assertEquals(0, carousel.getCurrentItem());
    }

    /** Every view of that class under v, in layout order. */
    private static <T extends View> List<T> views(View v, Class<T> cls, List<T> out) {
        if (cls.isInstance(v)) out.add(cls.cast(v));
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            views(((ViewGroup) v).getChildAt(i), cls, out);
        }
        return out;
    }

    // a wrong password shows the alert and keeps the login screen; an empty field gets its error
    @Test
    public void wrongOrEmptyCredentialsStayOnLogin() {
        Activity login = logIn("demo", "nope");
        assertEquals(LoginActivity.class, login.getClass());
        assertTrue(String.valueOf(dialogTexts()), dialogTexts().contains(login.getString(R.string.invalid_parameters)));
        assertNull(SharedPreferencesHelper.getUser());

        type(login, "login_password", " ");
        click(login, "login_login_btn");
        assertEquals(login.getString(R.string.invalid_value), ((EditText) view(login, "login_password")).getError().toString());
    }

    // tapping a category tile lists that category's items from the backend under its header
    @Test
    public void categoryOpensInline() {
        Activity main = tap(logIn("demo", "demo1234"), "Movies");
        List<String> texts = texts(main);
        assertTrue(texts.toString(), texts.containsAll(List.of("The Long Road", "Midnight Heist")));
        assertFalse(texts.toString(), texts.contains("Channel One News"));
        assertTrue(host.backend().requests().toString(), host.backend().requests().stream().anyMatch(r -> r.contains("categories/cat-movies/content")));
    }

    // an intent naming a category opens it on its tab
    @Test
    public void intentCategoryOpensIt() {
        logIn("demo", "demo1234");
        Intent intent = new Intent(host.app(), MainLayoutActivity.class).putExtra("categoryId", "cat-movies");
        Activity main = host.launch(MainLayoutActivity.class, intent);
        // the category opens after the layout's short posted delays
        for (int i = 0; i < 20 && texts(main).contains("Channel One News"); i++) {
            main = host.advance(250);
        }
        List<String> texts = texts(main);
        assertTrue(texts.toString(), texts.contains("Midnight Heist"));
        assertFalse(texts.toString(), texts.contains("Channel One News"));
    }

    // a category that fails to load stops its progress bar and says so
    @Test
    public void categoryLoadErrorStopsProgress() {
        Activity main = logIn("demo", "demo1234");
        com.garrilin.streannott.oauth.Token token = SharedPreferencesHelper.getToken();
        token.setAccess_token("expired");
        SharedPreferencesHelper.putToken(token);
        tap(main, "Movies");
        assertFalse(views(main.getWindow().getDecorView(), ProgressBar.class, new ArrayList<>()).stream().anyMatch(View::isShown));
        assertEquals(main.getString(R.string.something_went_wrong), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    // turning the device while a category is open keeps the category's items
    @Test
    public void categoryKeptOnRotation() {
        Activity main = tap(logIn("demo", "demo1234"), "Movies");
        org.robolectric.RuntimeEnvironment.setQualifiers("+land");
        main.onConfigurationChanged(main.getResources().getConfiguration());
        host.settle();
        List<String> texts = texts(main);
        assertTrue(texts.toString(), texts.contains("Midnight Heist"));
        assertFalse(texts.toString(), texts.contains("Channel One News"));
    }

    // a featured item without a type still binds when the layout shows likes
    @Test
    public void itemWithoutTypeShowsWithLikes() {
        logIn("demo", "demo1234");
        com.garrilin.streannott.model.content.TabLayoutContent content = SharedPreferencesHelper.getTabLayoutContent();
        content.getLayouts().get(0).setShowInfoForLikes(true);
        for (com.garrilin.streannott.model.reseller.FeaturedContentDTO item : content.getLayouts().get(0).getContent()) {
            if ("Midnight Heist".equals(item.getName())) item.setType(null);
        }
        SharedPreferencesHelper.putTabLayoutContent(content);
        Activity main = host.launch(MainLayoutActivity.class, new Intent(host.app(), MainLayoutActivity.class));
        assertTrue(texts(main).toString(), texts(main).contains("Midnight Heist"));
    }

    // a channel the user holds plays; one without access shows the no-access alert
    @Test
    public void channelTapRoutesByAccess() {
        Activity main = logIn("maria", "maria1234");
        assertEquals(MainLayoutActivity.class, tap(main, "Channel One News").getClass());
        assertTrue(String.valueOf(dialogTexts()), dialogTexts().contains(main.getString(R.string.no_access_title)));
        host.dialog().dismiss();

        Activity player = tap(main, "Sports Arena");
        assertEquals(LivePlayerWithAdsActivity.class, player.getClass());
        assertEquals("fromChannels", player.getIntent().getStringExtra("from"));
    }

    // a free VOD opens the movie view; thumbs up is stored by the backend; back closes the view
    @Test
    public void movieViewLikes() {
        Activity main = tap(logIn("demo", "demo1234"), "The Long Road");
        assertNotNull(view(main, "movieTitle"));
        assertEquals("The Long Road", ((TextView) view(main, "movieTitle")).getText().toString());
        click(main, "movieUp");
        assertTrue(host.backend().requests().toString(), host.backend().requests().stream().anyMatch(r -> r.contains("contents/vod-1/rating")));
        main.onBackPressed();
        host.settle();
        assertTrue(texts(main).contains("Channel One News"));
    }

    // a description whose first lines are shorter than "...more" still collapses to three lines
    @Test
    public void movieShortDescriptionLines() {
        for (com.google.gson.JsonElement info : host.backend().data("vods").getAsJsonArray().get(0).getAsJsonObject().getAsJsonArray("videoOnDemandInfos")) {
            info.getAsJsonObject().addProperty("description", "A\nB\nC\nD\nE");
        }
        Activity main = tap(logIn("demo", "demo1234"), "The Long Road");
        assertEquals("The Long Road", ((TextView) view(main, "movieTitle")).getText().toString());
        assertTrue(((TextView) view(main, "movieDesc")).getText().toString().endsWith("...more"));
    }

    // a movie opened from an open category: its layout passes end, so the main looper can idle. Frames
    // run here only as the clock passes, so a layout that keeps asking for another shows, and cannot spin
    @Test
    public void movieFromOpenCategoryLetsLooperIdle() {
        Activity main = tap(logIn("maria", "maria1234"), "Movies");
        ShadowChoreographer.setPaused(true);
        tap(main, "The Long Road");
        for (int frame = 0; frame < 10; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals("The Long Road", ((TextView) view(main, "movieTitle")).getText().toString());
        assertFalse(main.getWindow().getDecorView().isLayoutRequested());
    }

    // pull-to-refresh fetches the layout again and rebuilds the tabs from it
    @Test
    public void pullToRefreshRebuildsLayout() {
        MainLayoutActivity main = (MainLayoutActivity) logIn("demo", "demo1234");
        com.garrilin.streannott.model.content.TabLayoutContent content = SharedPreferencesHelper.getTabLayoutContent();
        content.getLayouts().get(1).setNameEn("Stale");
        SharedPreferencesHelper.putTabLayoutContent(content);
        main.refresh();
        // the answer is stored, then the layout's next check finds it changed and rebuilds the tabs
        host.settle();
        host.advance(3250);
        List<String> texts = texts(main);
        assertTrue(texts.toString(), texts.contains("Radio"));
    }

    // the menu grid shows the reseller's tiles; each tile opens its section
    @Test
    public void menuTilesOpenTheirSections() {
        Activity main = logIn("demo", "demo1234");
        shadowOf(main).clickMenuItem(R.id.action_menu);
        host.settle();
        android.widget.GridView grid = (android.widget.GridView) view(main, "main_menu_gridview");
        assertTrue(grid.isShown());
        String[][] routes = {{"recordings", "RecordingsActivity"}, {"VOD", "VodActivityPager"}, {"tvshows", "VodActivityPager"},
                {"tvlist", "DVRActivity"}, {"radio", "RadioActivity"}, {"shop", "ShopActivity"}, {"settings", "SettingsActivity"},
                {"help", "HelpActivity"}, {"reminder", "ReminderActivity"}, {"youtube", "YoutubeActivity"}, {"events", "EventsActivity"},
                {"tickets", "MyTicketsActivity"}, {"scan", "ScannerActivity"}, {"selfieAds", "SelfieAdCreateActivity"},
                {"insideLive", "InsideLiveActivity"}, {"insideGame", "InsideGameMainActivity"}, {"live", "LivePlayerWithAdsActivity"},
                {"home", "MainLayoutActivity"}};
        for (String[] route : routes) {
            int pos = -1;
            for (int i = 0; i < grid.getCount(); i++) {
                if (route[0].equals(((com.garrilin.streannott.model.reseller.AppSetting) grid.getItemAtPosition(i)).getTag())) {
                    pos = i;
                }
            }
            assertTrue(route[0], pos >= 0);
            grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
            Intent next = shadowOf(host.app()).getNextStartedActivity();
            assertNotNull(route[0], next);
            assertTrue(route[0] + " -> " + next.getComponent(), next.getComponent().getClassName().endsWith("." + route[1]));
        }
    }

    // the shop strip shown again before its hide has ended stays shown
    @Test
    public void shopStripShownDuringHideStaysShown() {
        ShopThumbView shop = (ShopThumbView) view(logInToMain("demo", "demo1234"), "shop_thumbView");
        host.advance(1500);
        assertEquals(View.VISIBLE, shop.getVisibility());
        // frames run on the looper's clock, so the hide is still running 100 ms in
        ShadowChoreographer.setPaused(true);
        shop.setVisibility(View.GONE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        shop.setVisibility(View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.VISIBLE, shop.getVisibility());
        assertTrue(shop.getHeight() >= 30);
    }

    // a strip that measures under 30 px still takes the visibility asked for
    @Test
    public void smallShopStripTakesRequestedVisibility() {
        Activity main = logInToMain("demo", "demo1234");
        ShopThumbView small = new ShopThumbView(main);
        ((ViewGroup) main.findViewById(android.R.id.content)).addView(small, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        small.setVisibility(View.GONE);
        host.advance(2000);
        assertEquals(View.GONE, small.getVisibility());
    }

    // a null entry's placeholder, handed back for a menu entry, is not taken for a menu row
    @Test
    public void menuRowNotBuiltOnNullEntryPlaceholder() {
        MainMenuAdapter adapter = new MainMenuAdapter(host.app());
        adapter.add(null);
        adapter.add(new AppSetting("home", "Home"));
        FrameLayout parent = new FrameLayout(host.app());
        View row = adapter.getView(1, adapter.getView(0, null, parent), parent);
        assertEquals("Home", ((TextView) row.findViewById(R.id.item_menu_name)).getText().toString());
    }

    // a featured row handed back from a watermarked item shows no watermark for an item without one
    @Test
    public void featuredRowDropsPreviousWatermark() {
        MainLayoutAdapter adapter = new MainLayoutAdapter(host.app(), new HashMap<>(), false, false);
        adapter.add(new Gson().fromJson("{\"type\":\"channel\",\"name\":\"One\",\"showWatermark\":true}", FeaturedContentDTO.class));
        adapter.add(new Gson().fromJson("{\"type\":\"channel\",\"name\":\"Two\"}", FeaturedContentDTO.class));
        FrameLayout parent = new FrameLayout(host.app());
        View row = adapter.getView(0, null, parent);
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_main_layout_watermark).getVisibility());
        assertEquals(View.GONE, adapter.getView(1, row, parent).findViewById(R.id.item_main_layout_watermark).getVisibility());
    }

    // a local video with an empty image string is shown without a picture instead of failing
    @Test
    public void featuredVideoWithEmptyImage() {
        MainLayoutAdapter adapter = new MainLayoutAdapter(host.app(), new HashMap<>(), true, false);
        adapter.add(new Gson().fromJson("{\"type\":\"local_video\",\"name\":\"Clip\",\"image\":\"\"}", FeaturedContentDTO.class));
        View row = adapter.getView(0, null, new FrameLayout(host.app()));
        assertNull(((ImageView) row.findViewById(R.id.item_main_layout_image)).getDrawable());
    }
}
