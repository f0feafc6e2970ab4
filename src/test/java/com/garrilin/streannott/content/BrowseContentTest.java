/*
 * Robolectric tests that drive the app's browsing screens through AppTest and its Host: search,
 * VOD details, the VOD pager's movies, shows and news, events, inside news articles and deep
 * links. Most tests log in first through logInToMain and then reach a screen through the private
 * helpers here. Each helper performs one action and returns what Host.settle or Host.advance
 * reports as the activity now on screen. Some tests edit the JSON served by host.backend() or the
 * values in SharedPreferencesHelper before opening a screen, so that one case is reached. The
 * assertions check visible texts, the class of the resulting activity, started intents and Host's
 * record of started activities.
 */
package com.garrilin.streannott.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.EventDetailsActivity;
import com.garrilin.streannott.activity.EventsActivity;
import com.garrilin.streannott.activity.InsideNewsActivity;
import com.garrilin.streannott.activity.MainLayoutActivity;
import com.garrilin.streannott.activity.SearchActivity;
import com.garrilin.streannott.activity.ShopActivity;
import com.garrilin.streannott.activity.VodActivityPager;
import com.garrilin.streannott.activity.VodDetailsActivity;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.host.AppTest;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.model.content.VideoOnDemandDTO;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** Issue 8: search, VOD details, the VOD pager, events, inside news and deep links. */
public class BrowseContentTest extends AppTest {

    /** Submits a query in the action bar's search view. */
    private Activity search(Activity screen, String query) {
        // The toolbar is looked up by its resource name through AppTest.view, and the search item
        // must be expanded before its SearchView takes a query.
        MenuItem item = ((Toolbar) view(screen, "action_bar")).getMenu().findItem(R.id.action_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, true);
        // Passing true to setQuery also submits the query, so the search runs without a key press.
        // Settling then returns whatever screen the submit opened.
        return host.settle();
    }

    /**
     * Clicks the row's itemView rather than a child of it, and then waits through settle for the
     * screen that the click opens.
     */
    private Activity tapResult(Activity search, int position) {
        ((RecyclerView) view(search, "search_gridview")).findViewHolderForAdapterPosition(position).itemView.performClick();
        return host.settle();
    }

    /**
     * Clicks a row of an AdapterView-based grid at the given position.
     */
    private Activity tapGrid(Activity screen, String gridId, int position) {
        AdapterView<?> grid = (AdapterView<?>) view(screen, gridId);
        // The position is also used as the child index and as the row id. The child index matches
        // the position only while the grid's first row is on screen.
        grid.performItemClick(grid.getChildAt(position), position, position);
        return host.settle();
    }

    /**
     * Builds the VOD extra the same way a caller of VodDetailsActivity would. The VOD comes from
     * what SharedPreferencesHelper holds, so each test calls this after logging in. The DTO must
     * have at least one category, because the first one is passed along.
     */
    private Activity details(String vodId) {
        VideoOnDemandDTO dto = SharedPreferencesHelper.getVodById(vodId);
        Intent intent = new Intent(host.app(), VodDetailsActivity.class);
        intent.putExtra("intentVod", new VideoOnDemand(dto, dto.getCategories().get(0)));
        return host.launch(VodDetailsActivity.class, intent);
    }

    private Activity pager(String from) {
        // The "from" extra selects the pager's content. The tests use "movies", "tvshows" and
        // "tvnews".
        return host.launch(VodActivityPager.class, new Intent(host.app(), VodActivityPager.class).putExtra("from", from));
    }

    /**
     * The URI goes in as the intent's data on MainLayoutActivity, which is how the deep link
     * reaches the app.
     */
    private Activity deepLink(String uri) {
        Intent intent = new Intent(host.app(), MainLayoutActivity.class).setData(Uri.parse(uri));
        host.launch(MainLayoutActivity.class, intent);
        // Runs 4500 ms in 45 slices of 100 ms on the looper's clock and the backend's clock. Any
        // screen asked for in a slice starts before the next slice runs.
        return host.advance(4500);
    }

    // job 1: a word of the catalogue lists just its items, a tap opens one; an unknown word finds nothing
    @Test
    public void searchListsMatchesAndOpensThem() {
        Activity main = logInToMain("demo", "demo1234");
        Activity results = search(main, "road");
        assertEquals(SearchActivity.class, results.getClass());
        // Exactly one result is expected, so the word must match this single item and nothing
        // else.
        assertEquals(1, ((RecyclerView) view(results, "search_gridview")).getAdapter().getItemCount());
        assertTrue(texts(results).contains("The Long Road"));
        Activity vod = tapResult(results, 0);
        assertEquals(VodDetailsActivity.class, vod.getClass());
        assertTrue(texts(vod).contains("Two brothers cross the country in an old van."));

        // Searches again from the same main activity object, because only its toolbar holds the
        // search item.
        Activity none = search(main, "zebra");
        assertTrue(texts(none).contains(none.getString(R.string.nothing_found)));
        // Host.dialog returns only a dialog that is still showing, so a null here means the empty
        // result raised no alert.
        assertTrue(host.dialog() == null);
    }

    // a channel the user does not own gives the no-access message, not the player
    @Test
    public void searchResultWithoutAccessShowsNoAccess() {
        Activity results = search(logInToMain("demo", "demo1234"), "sports");
        // tapResult returns the current activity, so staying on SearchActivity means the tap
        // opened no new screen.
        assertEquals(SearchActivity.class, tapResult(results, 0).getClass());
        List<String> t = texts(results);
        assertTrue(t.contains(results.getString(R.string.no_access_text)) || t.contains(results.getString(R.string.no_access_text_without_shop)));
        // Host.last also finds activities that have already finished, so null proves the player
        // was never started at all.
        assertTrue(host.last(LivePlayerWithAdsActivity.class) == null);
    }

    // job 2: details show the VOD's data; an unowned plan VOD offers subscribe; a free one plays; share
    @Test
    public void vodDetailsShowDataButtonsAndShare() {
        logInToMain("demo", "demo1234");
        Activity heist = details("vod-3");
        List<String> t = texts(heist);
        assertTrue(t.contains("Midnight Heist"));
        assertTrue(t.contains("A crew plans one last robbery in a snowed-in city."));
        assertTrue(t.contains("PG-13"));
        assertTrue(t.contains(heist.getString(R.string.subscribe)));
        assertTrue(((RecyclerView) view(heist, "vod_details_similar_recycler_view")).getAdapter().getItemCount() > 0);
        // The click is not followed by settle. The intent it starts is therefore read straight
        // from the activity's shadow at the next line instead of being launched.
        view(heist, "vod_share_button").performClick();
        Intent share = shadowOf(heist).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // A chooser wraps the share intent in EXTRA_INTENT, so the subject is read from the
        // wrapped intent.
        assertEquals("Midnight Heist", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT));
        // AppTest.click settles after the click, so the returned activity is the one the button
        // opened.
        assertEquals(ShopActivity.class, click(heist, "vod_buy_btn").getClass());

        Activity road = details("vod-1");
        assertTrue(texts(road).contains(road.getString(R.string.play_movie)));
        Activity player = click(road, "vod_buy_btn");
        assertEquals(LivePlayerWithAdsActivity.class, player.getClass());
        // The player gets its stream through the "URL" extra. The test only requires that the URL
        // contains the VOD's id.
        assertTrue(player.getIntent().getStringExtra("URL").contains("vod-1"));
    }

    // a priced VOD the user's plan holds reads play
    @Test
    public void ownedPricedVodPlays() {
        logInToMain("maria", "maria1234");
        Activity heist = details("vod-3");
        assertTrue(texts(heist).contains(heist.getString(R.string.play_movie)));
    }

    // details opened from the similar row do not take over the details below them
    @Test
    public void backFromSimilarKeepsFirstVod() {
        logInToMain("demo", "demo1234");
        Activity heist = details("vod-3");
        RecyclerView similar = (RecyclerView) view(heist, "vod_details_similar_recycler_view");
        // The similar row is a RecyclerView, so its first holder must already be laid out before
        // it can be clicked.
        similar.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity other = host.settle();
        assertEquals("The Long Road", ((TextView) view(other, "vod_details_title")).getText().toString());
        // Host.back presses back, resumes the activity that is then on screen and returns it.
        // Identity with heist shows that the first details screen came back instead of a new one.
        assertEquals(heist, host.back());
        assertTrue(texts(heist).contains("Midnight Heist"));
        assertTrue(texts(heist).contains(heist.getString(R.string.subscribe)));
    }

    // a paid VOD that is not in a plan, with no full reseller stored: the details show its price, and share still works
    @Test
    public void paidVodWithoutResellerShowsAndShares() {
        // Edits the third VOD entry of the backend's data before logging in, so every later
        // request for the VOD list returns the change.
        host.backend().data("vods").getAsJsonArray().get(2).getAsJsonObject().addProperty("availableAsPackagePlan", false);
        logInToMain("demo", "demo1234");
        // Cleared after logging in, so the details screen opens with no full reseller stored.
        SharedPreferencesHelper.putFullReseller(null);
        Activity heist = details("vod-3");
        assertTrue(texts(heist).contains("Midnight Heist"));
        // Only the prefix is compared, because the price text that follows buy_for is not fixed
        // here.
        assertTrue(texts(heist).stream().anyMatch(s -> s.startsWith(heist.getString(R.string.buy_for))));
        view(heist, "vod_share_button").performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(heist).getNextStartedActivity().getAction());
    }

    // a user who skipped login and opens a paid VOD is asked to create an account
    @Test
    public void skipUserOnPaidVodIsAskedForAccount() {
        logInToMain("demo", "demo1234");
        // Sets the skip flag directly after a normal login, instead of going through a skip on the
        // login screen.
        SharedPreferencesHelper.putLoggedWithSkip(true);
        Activity heist = details("vod-3");
        assertTrue(dialogTexts().contains(heist.getString(R.string.create_account_message)));
    }

    // job 3: the pager's movies, shows (category, then a show's seasons and episodes) and news
    @Test
    public void pagerShowsMoviesShowsAndNews() {
        logInToMain("demo", "demo1234");
        List<String> movies = texts(pager("movies"));
        assertTrue(movies.contains("The Long Road") && movies.contains("Midnight Heist"));
        // "Series" names a show category, so finding it on the movies tab would mean shows are
        // mixed into movies.
        assertFalse(movies.contains("Series"));

        Activity shows = pager("tvshows");
        assertTrue(texts(shows).contains("Series"));
        // The first category tile opens that category's shows. Its texts must include an episode
        // title.
        assertTrue(texts(tapGrid(shows, "shows_gridview", 0)).contains("Kitchen Masters: Grand Final"));

        // Passing the show itself as intentVod opens the pager on that show's details, seasons and
        // episodes, instead of on the category list.
        Intent show = new Intent(host.app(), VodActivityPager.class).putExtra("from", "tvshows")
                .putExtra("intentVod", SharedPreferencesHelper.getShowById("show-1"));
        List<String> seasons = texts(host.launch(VodActivityPager.class, show));
        assertTrue(seasons.contains("Kitchen Masters") && seasons.contains("Season 2") && seasons.contains("Fire and Ice"));

        Activity news = pager("tvnews");
        assertTrue(texts(news).contains("Storm moves north"));
        Activity player = tapGrid(news, "news_gridview", 0);
        assertEquals(LivePlayerWithAdsActivity.class, player.getClass());
    }

    // a show category whose id lies inside another one's id is listed too
    @Test
    public void showCategoryInsideAnotherIdIsListed() {
        // Takes the fourth VOD of the backend's data and adds to it a second show category.
        com.google.gson.JsonObject vod = host.backend().data("vods").getAsJsonArray().get(3).getAsJsonObject();
        // deepCopy lets the new category's id and name change without altering the first category
        // in place.
        com.google.gson.JsonObject specials = vod.getAsJsonArray("categories").get(0).getAsJsonObject().deepCopy();
        specials.addProperty("id", "series");
        specials.getAsJsonArray("categoryInfos").get(0).getAsJsonObject().addProperty("name", "Specials");
        vod.getAsJsonArray("categories").add(specials);
        logInToMain("demo", "demo1234");
        List<String> shows = texts(pager("tvshows"));
        assertTrue(shows.contains("Series") && shows.contains("Specials"));
    }

    // back from a paid news item's details, a refresh of the news list shows the stored news anew
    @Test
    public void newsRefreshAfterBackFromDetails() {
        // Gives the first news item a price, so tapping it opens details with a buy button instead
        // of the player.
        host.backend().data("news").getAsJsonArray().get(0).getAsJsonObject().addProperty("price", 199);
        logInToMain("demo", "demo1234");
        Activity news = pager("tvnews");
        tapGrid(news, "news_gridview", 0);
        // Either wording is accepted, depending on whether the buy text carries a price.
        assertTrue(texts(news).contains(news.getString(R.string.buy)) || texts(news).stream().anyMatch(s -> s.startsWith(news.getString(R.string.buy_for))));
        assertEquals(news, host.back());
        List<VideoOnDemandDTO> items = SharedPreferencesHelper.getNews();
        // Drops one entry from the stored news and writes the list back. The refresh below can
        // then only show the stored list and not the earlier one.
        items.remove(1);
        SharedPreferencesHelper.putNews(items);
        ((androidx.fragment.app.FragmentActivity) news).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof com.garrilin.streannott.fragment.NewsFragment)
                .forEach(f -> ((com.garrilin.streannott.fragment.NewsFragment) f).onRefresh());
        // Lets 2500 ms pass so that the work the refresh posts has run before the texts are read.
        host.advance(2500);
        assertTrue(texts(news).contains("Storm moves north"));
        assertFalse(texts(news).contains("Local team wins final"));
    }

    // a show's details that the system restores in a new process still hold that show
    @Test
    public void showDetailsRestoredInNewProcess() {
        logInToMain("demo", "demo1234");
        Intent show = new Intent(host.app(), VodActivityPager.class).putExtra("from", "tvshows")
                .putExtra("intentVod", SharedPreferencesHelper.getShowById("show-1"));
        // Built with Robolectric directly and not through host.launch, so Host does not track this
        // first instance. Saving its state and creating a second instance from that bundle
        // imitates the system recreating the screen.
        org.robolectric.android.controller.ActivityController<VodActivityPager> first = Robolectric.buildActivity(VodActivityPager.class, show).setup();
        host.settle();
        Bundle state = new Bundle();
        first.saveInstanceState(state);
        // The same intent is used again. The fragment found in show_root_frame is the restored
        // one, read from the new activity.
        VodActivityPager restored = Robolectric.buildActivity(VodActivityPager.class, show).setup(state).get();
        host.settle();
        android.view.View details = restored.getSupportFragmentManager().findFragmentById(R.id.show_root_frame).getView();
        assertEquals("Kitchen Masters", ((TextView) details.findViewById(R.id.show_details_title)).getText().toString());
    }

    // the show details' button does what it says: play the first episode, or go to the shop
    @Test
    public void showButtonPlaysOrBuys() {
        logInToMain("demo", "demo1234");
        // Opening show-1 through a deep link lands on its details screen, where show_buy_btn is
        // shown.
        Activity free = deepLink("http://deeplink-host.example/open?id=show-1");
        Activity player = click(free, "show_buy_btn");
        assertEquals(LivePlayerWithAdsActivity.class, player.getClass());
        // The player's URL must name the first episode of the first season, not the show.
        assertTrue(player.getIntent().getStringExtra("URL").contains("show-1-s1e1"));

        Intent paid = new Intent(host.app(), VodActivityPager.class).putExtra("from", "tvshows")
                .putExtra("intentVod", SharedPreferencesHelper.getShowById("show-2"));
        // show-2 is opened the same way as show-1 above, and here the button must read as a
        // purchase and lead to the shop.
        Activity buy = host.launch(VodActivityPager.class, paid);
        assertTrue(texts(buy).stream().anyMatch(s -> s.startsWith(buy.getString(R.string.buy_for))));
        assertEquals(ShopActivity.class, click(buy, "show_buy_btn").getClass());
    }

    // job 4: events list and open; one event opens at once; none shows the alert
    @Test
    public void eventsListOpenAndNone() {
        logInToMain("demo", "demo1234");
        Activity events = host.launch(EventsActivity.class, new Intent(host.app(), EventsActivity.class));
        assertTrue(texts(events).contains("City Marathon Live"));
        // The event details screen opens only on a tap in the list.
        Activity event = tapGrid(events, "events_gridview", 0);
        assertEquals(EventDetailsActivity.class, event.getClass());
        assertTrue(texts(event).contains("Three stages, twenty bands, one weekend."));

        // The events array is the one the backend serves, so removing entries from it changes what
        // each later launch receives.
        JsonArray all = host.backend().data("events").getAsJsonArray();
        all.remove(1);
        Activity one = host.launch(EventsActivity.class, new Intent(host.app(), EventsActivity.class));
        // With one event left, launching EventsActivity must lead straight to
        // EventDetailsActivity.
        assertEquals(EventDetailsActivity.class, one.getClass());
        assertTrue(texts(one).contains("Summer Music Festival"));

        all.remove(0);
        Activity none = host.launch(EventsActivity.class, new Intent(host.app(), EventsActivity.class));
        // After the second removal the screen stays on EventsActivity and raises an alert instead
        // of showing a list.
        assertEquals(EventsActivity.class, none.getClass());
        assertTrue(dialogTexts().contains(none.getString(R.string.no_events_title)));
    }

    // job 5: an inside news article found by search shows its title, text and image
    @Test
    public void insideNewsShowsTextAndImage() {
        Activity results = search(logInToMain("demo", "demo1234"), "stadium");
        Activity article = tapResult(results, 0);
        assertEquals(InsideNewsActivity.class, article.getClass());
        // The texts are joined, so "free concert" is found inside a longer paragraph.
        // List.contains only matches whole texts.
        String text = String.join(" ", texts(article));
        assertTrue(text.contains("Stadium reopens downtown"));
        assertTrue(text.contains("free concert"));
        // A non-null drawable shows that the article's image was loaded into the view.
        assertNotNull(((ImageView) view(article, "inside_news_iv")).getDrawable());
    }

    // job 5: D-pad down twice then up once on a long article leaves it one step down
    @Test
    public void insideNewsDpadUpScrollsBack() {
        JsonObject news = host.backend().data("inside_news").getAsJsonArray().get(0).getAsJsonObject();
        // Repeats the article text 40 times, so the article is long enough to scroll.
        news.addProperty("text", news.get("text").getAsString().repeat(40));
        Activity article = tapResult(search(logInToMain("demo", "demo1234"), "stadium"), 0);
        View thumb = view(article, "inside_news_thumbview");
        // The key events go directly to the scrolling view, not through the activity, so only that
        // view's key handling is tested.
        thumb.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        thumb.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        thumb.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        // The expected offset is the net scroll after two downs and one up.
        assertEquals(20, thumb.getScrollY());
    }

    // job 6: a deep link with a content id opens it; an unknown id gives the no-access message
    @Test
    public void deepLinkOpensContentOrNoAccess() {
        logInToMain("demo", "demo1234");
        Activity channel = deepLink("http://deeplink-host.example/open?id=channel-1");
        assertEquals(LivePlayerWithAdsActivity.class, channel.getClass());

        // An id that matches no content leaves the app on MainLayoutActivity, which shows one of
        // the two no-access texts.
        Activity unknown = deepLink("http://deeplink-host.example/open?id=nothing-here");
        assertEquals(MainLayoutActivity.class, unknown.getClass());
        List<String> t = texts(unknown);
        assertTrue(t.contains(unknown.getString(R.string.no_access_text)) || t.contains(unknown.getString(R.string.no_access_text_without_shop)));
    }
}
