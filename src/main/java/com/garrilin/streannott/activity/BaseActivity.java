/*
 * Wraps every subclass screen in a shared base layout with a full-screen progress bar, an in-app
 * live notification view and an optional side menu, and routes deep-link URIs carried in the
 * launching intent. setContentView builds that frame and shows the progress bar. onResume either
 * hides the progress bar at once or, when the intent has data, waits and then calls navigate.
 * navigate resolves an "id" query parameter against locally stored media and opens the matching
 * player or screen, or opens web URLs. The startActivity override copies the current intent's data
 * into every launch, which is why navigate clears that data once it has routed it. onStart and
 * onStop bind and unbind InsideLiveService, whose callbacks drive the notification view.
 */
package com.garrilin.streannott.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.zalvomex.exo2player.ExoPlayerSingleton;
import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.inside_game.view.InsideGamePlayActivity;
import com.garrilin.streannott.model.content.Channel;
import com.garrilin.streannott.model.content.ChannelDTO;
import com.garrilin.streannott.model.content.Radio;
import com.garrilin.streannott.model.content.RadioDTO;
import com.garrilin.streannott.model.content.ShowDTO;
import com.garrilin.streannott.model.content.TabLayoutContent;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.model.content.VideoOnDemandDTO;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.model.reseller.YoutubeVideos;
import com.garrilin.streannott.services.InsideLiveService;
import com.garrilin.streannott.thumbview.InsideLiveNotificationView;
import com.garrilin.streannott.thumbview.MiniController;
import com.garrilin.streannott.util.ConnectionHelper;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.SharedPreferencesHelper;

/**
 * Acts as the back handler for fragments, as the listener for InsideLiveService notifications, and
 * as the listener for user actions on the notification view.
 */
public class BaseActivity extends AppCompatActivity implements BackHandledFragment.BackHandlerInterface, InsideLiveService.InsideLiveServiceCallback, InsideLiveNotificationView.InsideLiveCallback {

    /**
     * Set by fragments through setSelectedFragment; onBackPressed lets it consume the back press
     * before any activity-level handling.
     */
    protected BackHandledFragment selectedFragment;
    /**
     * Null until onCreateOptionsMenu runs; setColor walks every item of it.
     */
    private Menu mMenu;
    /**
     * Stays null when the reseller hides the search bar, and updateSearchView returns early in
     * that case.
     */
    private SearchView mSearchView;
    /**
     * Frame inside the base layout that holds the subclass layout; every snackbar is anchored to
     * it, so snackbars need setContentView to have run.
     */
    private ViewGroup mContainer;
    /**
     * Both menu views come from init and stay null when the subclass layout has no
     * main_menu_fragment, which turns the menu toggles into no-ops.
     */
    private GridView main_menu_gridview;
    private View main_menu_fragment;
    /**
     * Main-thread handler for the delayed deep-link routing; onPause drops all of its pending
     * callbacks.
     */
    private Handler mHandler = new Handler();

    private InsideLiveService mService;
    private InsideLiveNotificationView insideLiveNotificationView;
    /**
     * True between onServiceConnected and the unbind in onStop or onDestroy; guards against
     * unbinding twice.
     */
    private boolean mBound;

    @Override
    public void setContentView(int layoutResID) {
        // Inflated without a parent because it becomes the activity's root view through
        // super.setContentView below.
        View baseLayout = getLayoutInflater().inflate(R.layout.activity_base, null);
        mContainer = baseLayout.findViewById(R.id.container);
        getLayoutInflater().inflate(layoutResID, mContainer);
        // The notification view is created once per activity and added after the subclass layout,
        // so it sits above that layout in the container.
        if (insideLiveNotificationView == null) {
            insideLiveNotificationView = new InsideLiveNotificationView(this);
        }
        mContainer.addView(insideLiveNotificationView);
        super.setContentView(baseLayout);
        // init can only find the menu views after the layout is attached; the progress bar then
        // stays visible until hideGlobalProgress runs from onResume or navigate.
        init();
        showGlobalProgress();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the support action bar already exists.
        setupActionBar();

    }

    /**
     * Restores a search that started this activity: when the intent carries "searchQuery", the
     * search item is expanded and the text refilled without resubmitting. clearFocus keeps the
     * field from taking focus. Also recolours the menu, so it needs both mMenu and mSearchView to
     * be set.
     */
    protected void updateSearchView() {
        if (mSearchView == null) {
            return;
        }
        if (getIntent().hasExtra("searchQuery")) {
            MenuItem searchItem = mMenu.findItem(R.id.action_search);
            searchItem.expandActionView();
            mSearchView.clearFocus();
            mSearchView.setQuery(getIntent().getStringExtra("searchQuery"), false);
        }
        setColor();
    }

    /**
     * Routes a deep link. For a logged-in user with an "id" parameter, the media is looked up and
     * the matching screen is opened. Example: ?id=42&isPlayerCategory=true&categoryId=7 that
     * resolves to a VOD opens MainLayoutActivity with categoryId "7" and the VOD. In every other
     * case, including an unknown media type, it falls through to web URL handling.
     */
    private void navigate(Uri data) {
        if (data == null) return;
        sendAnalytics();
        if (SharedPreferencesHelper.getUser() != null) {
            // Cleared before any launch so the startActivity override does not copy this URI into
            // the target, which would otherwise route it again in its own onResume.
            getIntent().setData(null);
            String typeId = data.getQueryParameter("id");
            // Boolean.valueOf gives false for a missing parameter, so only the literal text "true"
            // (any case) selects the category path.
            boolean isPlayerCategory = Boolean.valueOf(data.getQueryParameter("isPlayerCategory"));
            String categoryId = data.getQueryParameter("categoryId");
            if (typeId != null) {
                // An inside-live link goes straight to the live player by streaming id, with no
                // media lookup. toString() includes the runtime class name, so the current screen
                // is kept only when it is MainLayoutActivity.
                if (data.getQueryParameter("insideLiveUserId") != null) {
                    Intent intent = new Intent(BaseActivity.this, LivePlayerWithAdsActivity.class);
                    intent.putExtra("from", "fromInsideLive");
                    intent.putExtra("intentStreamingID", typeId);
                    startActivity(intent);
                    if (!toString().contains(MainLayoutActivity.class.getSimpleName())) {
                        finish();
                    }
                    hideGlobalProgress();
                    return;
                }
                Object media = getMedia(typeId);
                hideGlobalProgress();
                Intent intent = null;
                // An id that matches no stored media shows an indefinite snackbar. Its text
                // depends on whether shop settings exist, and OK opens the shop only in that case.
                if (media == null) {
                    String subscriptionList = SharedPreferencesHelper.haveShopSettings() ? getString(R.string.no_access_text) : getString(R.string.no_access_text_without_shop);
                    showSnackbarMessageWithAction(subscriptionList, getString(R.string.ok), view -> {
                        if (SharedPreferencesHelper.haveShopSettings()) {
                            startActivity(new Intent(BaseActivity.this, ShopActivity.class));
                        }
                    });
                } else {
                    if (media instanceof ChannelDTO) {
                        intent = new Intent(BaseActivity.this, LivePlayerWithAdsActivity.class);
                        intent.putExtra("from", "fromChannels");
                        intent.putExtra("intentChannel", new Channel((ChannelDTO) media));
                    } else if (media instanceof RadioDTO) {
                        intent = new Intent(BaseActivity.this, LivePlayerWithAdsActivity.class);
                        Radio radio = new Radio((RadioDTO) media, null);
                        intent.putExtra("from", "fromRadio");
                        intent.putExtra("URL", ConnectionHelper.getRadioURL(radio.getId(), radio.getExternalStreamType()));
                        intent.putExtra("intentRadio", radio);
                    } else if (media instanceof VideoOnDemandDTO) {
                        // With a category it opens the main layout on that category instead of the
                        // player; in both cases the VOD is attached with its first category, or
                        // with null when it has none.
                        if (isPlayerCategory && !TextUtils.isEmpty(categoryId)) {
                            intent = new Intent(BaseActivity.this, MainLayoutActivity.class);
                            intent.putExtra("categoryId", categoryId);
                        } else {
                            intent = new Intent(BaseActivity.this, LivePlayerWithAdsActivity.class);
                        }
                        VideoOnDemandDTO vod = (VideoOnDemandDTO) media;
                        if (vod.getCategories() != null && vod.getCategories().size() > 0) {
                            intent.putExtra("intentVod", new VideoOnDemand(vod, vod.getCategories().get(0)));
                        } else {
                            intent.putExtra("intentVod", new VideoOnDemand(vod, null));
                        }
                        intent.putExtra("from", "fromVod");
                    } else if (media instanceof ShowDTO) {
                        intent = new Intent(BaseActivity.this, VodActivityPager.class);
                        intent.putExtra("intentVod", (ShowDTO) media);
                        intent.putExtra("from", "tvshows");
                    } else if (media instanceof YoutubeVideos) {
                        // A playlist opens the in-app YouTube screen. A single video uses the
                        // YouTube standalone player when the YouTube API service reports SUCCESS,
                        // and otherwise a web view on the watch page.
                        if (((YoutubeVideos) media).getType().equals("playlist")) {
                            intent = new Intent(BaseActivity.this, YoutubeActivity.class);
                            intent.putExtra("from", "fromAppLayout");
                            intent.putExtra("playlistId", typeId);
                        } else {
                            if (YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(BaseActivity.this).equals(YouTubeInitializationResult.SUCCESS)) {
                                intent = YouTubeStandalonePlayer.createVideoIntent(BaseActivity.this, AppController.getGoogleCloudDeveloperK(), typeId, 0, true, false);
                            } else {
                                intent = new Intent(BaseActivity.this, WebViewActivity.class);
                                intent.putExtra("intentWebURL", "https://www.youtube.com/watch?v=" + typeId);
                            }
                        }
                    }
                    // Stays null when the lookup returns an object of a type none of the branches
                    // handles; control then reaches the URL handling below.
                    if (intent != null) {
                        startActivityImpl(intent);
                        return;
                    }
                }
            }
        }
        // Only URIs that fully match Patterns.WEB_URL are opened. openExternalUrl=true hands them
        // to an outside viewer; otherwise a logged-in user gets the in-app WebView, except for
        // URLs containing the given host string.
        if (!TextUtils.isEmpty(data.toString()) && Patterns.WEB_URL.matcher(data.toString()).matches()) {
            if (getIntent().hasExtra("openExternalUrl") && getIntent().getBooleanExtra("openExternalUrl", false)) {
                Intent externalIntent = new Intent(Intent.ACTION_VIEW);
                externalIntent.setData(data);
                startActivityImpl(externalIntent);
            } else if (SharedPreferencesHelper.getUser() != null) {
                if (!data.toString().contains("deeplink-host.example")) {
                    startActivityImpl(WebViewActivity.createIntent(this, data.toString()));
                }
            }
        }
        // Reached on every path that did not return early, so the progress bar goes away and
        // onResume will not route this URI again.
        hideGlobalProgress();
        getIntent().setData(null);
    }

    /**
     * Turns off the transition animation before launching, then goes through the startActivity
     * override. An exception from overridePendingTransition is printed and the launch still
     * happens.
     */
    private void startActivityImpl(Intent finalIntent) {
        if (null != finalIntent) {
            try {
                overridePendingTransition(0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            startActivity(finalIntent);
        }
    }

    /**
     * Logs how the deep link arrived. An "analytics" extra of 0, 1 or 2 sends a
     * DeepLinkNotification event typed InternalURL, ExternalURL or PlayMedia; any other value
     * sends nothing. Without the extra, a DeepLinkURL event of type PlayMedia is sent, and a
     * failure there is printed instead of stopping navigate.
     */
    private void sendAnalytics() {
        if (getIntent().getData() != null && getIntent().hasExtra("analytics")) {
            int type = getIntent().getIntExtra("analytics", -1);
            switch (type) {
                case 0:
                    new FirebaseAnalyticsBundleBuilder()
                            .appendContentID(getIntent().getData().toString())
                            .appendType("InternalURL")
                            .buildAndSend("DeepLinkNotification");
                    break;
                case 1:
                    new FirebaseAnalyticsBundleBuilder()
                            .appendContentID(getIntent().getData().toString())
                            .appendType("ExternalURL")
                            .buildAndSend("DeepLinkNotification");
                    break;
                case 2:
                    new FirebaseAnalyticsBundleBuilder()
                            .appendContentID(getIntent().getData().toString())
                            .appendType("PlayMedia")
                            .buildAndSend("DeepLinkNotification");
                    break;
            }
        } else {
            try {
                new FirebaseAnalyticsBundleBuilder()
                        .appendContentID(getIntent().getData().toString())
                        .appendType("PlayMedia")
                        .buildAndSend("DeepLinkURL");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Searches the stored content in a fixed order: channels, radios, VODs, shows, YouTube videos,
     * news. The first hit wins, so an id present in two stores resolves to the earlier one; the
     * result is null when none match.
     */
    private Object getMedia(String id) {
        Object media = SharedPreferencesHelper.getChannelById(id);
        if (media == null) {
            media = SharedPreferencesHelper.getRadioById(id);
        }
        if (media == null) {
            media = SharedPreferencesHelper.getVodById(id);
        }
        if (media == null) {
            media = SharedPreferencesHelper.getShowById(id);
        }
        if (media == null) {
            media = SharedPreferencesHelper.getYoutubeVideoById(id);
        }
        if (media == null) {
            media = SharedPreferencesHelper.getNewsById(id);
        }
        return media;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Above API 25, the context returned by changeLocale is attached. At 25 and below, that
        // return value is not used and newBase itself is attached after the call.
        if (Build.VERSION.SDK_INT > 25) {
            String language = SharedPreferencesHelper.getSelectedLanguage();
            super.attachBaseContext(Helper.changeLocale(newBase, language));
        } else {
            String language = SharedPreferencesHelper.getSelectedLanguage();
            Helper.changeLocale(newBase, language);
            super.attachBaseContext(newBase);
        }
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // toString() carries the class name, so the login screen keeps the default action bar
            // and only MainLayoutActivity gets the custom view.
            if (!toString().contains(LoginConnectActivity.class.getSimpleName())) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayShowCustomEnabled(true);
            }
            if (toString().contains(MainLayoutActivity.class.getSimpleName())) {
                actionBar.setCustomView(Helper.createActionBarCustomView(this, true, true));
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The service is started only when it is not running yet, so it keeps running on its own
        // after this activity unbinds. It is then bound, and mConnection registers this activity
        // as its callback.
        Intent intent = new Intent(this, InsideLiveService.class);
        if (!Helper.isServiceRunning(InsideLiveService.class, this)) {
            startService(intent);
        }
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("t", "test123 aaaaaaaaaaaa " + this.toString());

        // Resumes the shared mini player; onPause releases it again.
        MiniController.updateMEDIA(MiniController.UpdateType.UPDATE_PLAYER);
        // A null menu view means init found nothing earlier, so the lookup is retried; otherwise a
        // menu left open is closed on return.
        if (main_menu_fragment == null) {
            init();
        } else if (main_menu_fragment.getVisibility() == View.VISIBLE) {
            main_menu_fragment.setVisibility(View.GONE);
        }

        if (getIntent().getData() != null) {
            // Routing waits 2 seconds, plus another 2 if the user's services are still missing.
            // After that it routes even if they have not arrived. Leaving before it fires cancels
            // it in onPause, and the URI stays on the intent for the next resume.
            mHandler.postDelayed(() -> {
                if (SharedPreferencesHelper.getUserServicesDTO() == null) {
                    // two more seconds for the user's services, without holding the main thread
                    mHandler.postDelayed(() -> navigate(getIntent().getData()), 2000);
                    return;
                }
                navigate(getIntent().getData());
            }, 2000);
        } else {
            hideGlobalProgress();
        }
        updateSearchView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("t", "test123 aaaaaaaaaaaa<<<<<<<<<<<<<<<<<<<<<<<< " + this.toString());
        // Releases the mini player, then keeps the shared ExoPlayer playing only while the
        // floating player is active; otherwise playback pauses.
        MiniController.updateMEDIA(MiniController.UpdateType.RELEASE_PLAYER);
        updateSearchView();
        // Drops pending navigate calls so a deep link is never routed while this activity is in
        // the background.
        mHandler.removeCallbacksAndMessages(null);
        overridePendingTransition(0, 0);
        if (!AppController.isFloatingPlaying) {
            ExoPlayerSingleton.getInstance().getPlayer().setPlayWhenReady(false);
        } else {
            ExoPlayerSingleton.getInstance().getPlayer().setPlayWhenReady(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The callback is removed before unbinding so the service stops calling into this
        // activity. Clearing mBound makes the same block in onDestroy a no-op.
        if (mBound) {
            mService.removeCallback(this);
            unbindService(mConnection);
            mBound = false;
            mService = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBound) {
            mService.removeCallback(this);
            unbindService(mConnection);
            mBound = false;
            mService = null;
        }
    }

    /**
     * The side menu always starts hidden; both fields stay null when the layout lacks the menu.
     */
    private void init() {
        main_menu_fragment = findViewById(R.id.main_menu_fragment);
        if (main_menu_fragment != null) {
            main_menu_gridview = main_menu_fragment.findViewById(R.id.main_menu_gridview);
            main_menu_fragment.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The menu action toggles the side menu. Home opens MainLayoutActivity when it is not
            // running and a user is logged in; otherwise it returns to an inside-game session or
            // just closes this screen.
            case R.id.action_menu:
                showOrHideMainMenu();
                return true;
            case android.R.id.home:
                try {
                    if (SharedPreferencesHelper.getUser() != null && !MainLayoutActivity.isRunning) {
                        Intent intentMain = new Intent(BaseActivity.this, MainLayoutActivity.class);
                        // CLEAR_TOP with NEW_TASK brings MainLayoutActivity up and removes the
                        // activities above any existing instance of it.
                        intentMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intentMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intentMain);
                        return true;
                    } else if (getIntent().hasExtra("insideGame") && getIntent().getBooleanExtra("insideGame", false)) {
                        Intent intent = new Intent(this, InsideGamePlayActivity.class);
                        // REORDER_TO_FRONT brings an existing game screen forward instead of
                        // creating a new one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                        finish();
                        return true;
                    } else {
                        finish();
                        return true;
                    }
                } catch (Exception e) {
                    finish();
                    return true;
                }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Hides the soft keyboard of whatever view has focus, then slides the menu out or in. Opening
     * it moves focus to the grid so key navigation starts inside the menu.
     */
    protected void showOrHideMainMenu() {
        if (main_menu_fragment != null) {
            View view;
            if ((view = BaseActivity.this.getCurrentFocus()) != null) {
                InputMethodManager imm = (InputMethodManager) BaseActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
            if (main_menu_fragment.getVisibility() == View.VISIBLE) {
                main_menu_fragment.setAnimation(AnimationUtils.loadAnimation(BaseActivity.this, R.anim.slide_out_to_right));
                main_menu_fragment.setVisibility(View.GONE);
            } else {
                main_menu_fragment.setVisibility(View.VISIBLE);
                main_menu_fragment.startAnimation(AnimationUtils.loadAnimation(BaseActivity.this, R.anim.slide_in_from_right));
                if (main_menu_gridview != null) {
                    main_menu_gridview.requestFocus();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so updateSearchView and setColor can reach the menu items later.
        mMenu = menu;

        ResellerDTO resellerDTO = SharedPreferencesHelper.getFullReseller();

        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem menuActionBarItem = menu.findItem(R.id.action_menu);
        Log.d("T", ": " + menuActionBarItem.getItemId());
        if (menuActionBarItem != null) {
            if (menuActionBarItem.getActionView() != null) {
                menuActionBarItem.getActionView().setOnClickListener(view1 -> showOrHideMainMenu());
            }
        }

        // The notification item is taken to be at index 0 once search is removed, and at index 1
        // when search stays.
        int notificationIconPosition = 0;
        if (resellerDTO != null && resellerDTO.getHideSearchBar()) {
            menu.removeItem(R.id.action_search);
        } else {
            setSearchView();
            notificationIconPosition = 1;
        }

        MenuItem menuNotificationItem = menu.getItem(notificationIconPosition);
        Helper.checkNotificationIcon(this, menuNotificationItem);

        try {
            // Puts a logo image, loaded by Picasso from the reseller's logo, on the home item. Any
            // exception, for example from a null item returned by findItem, is ignored and the
            // menu is still shown.
            MenuItem logoItem = menu.findItem(android.R.id.home);
            ImageView view = new ImageView(this);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            view.setAdjustViewBounds(true);
            if (Build.VERSION.SDK_INT >= 23)
                view.setForegroundGravity(Gravity.START);
            if (resellerDTO != null) {
                Picasso.get().load(resellerDTO.getLogo()).into(view);
            }
            logoItem.setActionView(view);
        } catch (Exception ignored) {
        }
        return true;
    }

    private void setSearchView() {
        // While search is expanded the action bar turns grey. Collapsing restores the tab layout's
        // top bar colour only when a custom view is set; a colour string that cannot be parsed
        // leaves the grey in place.
        mMenu.findItem(R.id.action_search).setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources()
                            .getColor(R.color.theme_grey)));
                }
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                TabLayoutContent tabLayoutContent = SharedPreferencesHelper.getTabLayoutContent();
                if (getSupportActionBar() != null && getSupportActionBar().getCustomView() != null) {
                    if (tabLayoutContent != null) {
                        try {
                            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(tabLayoutContent.getTopBarColor())));
                        } catch (Exception ignored) {
                        }
                    }
                }
                return true;
            }
        });
        mSearchView = (SearchView) mMenu.findItem(R.id.action_search).getActionView();
        mSearchView.setLayoutParams(new ActionBar.LayoutParams(1));
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            // A non-empty query opens SearchActivity with "searchQuery", which that screen's
            // updateSearchView puts back into its own search field. Typing alone does nothing.
            @Override
            public boolean onQueryTextSubmit(String s) {
                if (!s.equals("")) {
                    Intent intent = new Intent(BaseActivity.this, SearchActivity.class);
                    intent.putExtra("searchQuery", s);
                    BaseActivity.this.startActivity(intent);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return true;
            }
        });
        // Runs here because mSearchView is only assigned just above.
        updateSearchView();
    }

    /**
     * Picks a contrasting colour: against dark grey when the action bar has no custom view,
     * otherwise against the default theme colour. Every menu icon is tinted with it, and the
     * search view's children are forced to white. It is reached only through updateSearchView,
     * which has already checked mSearchView.
     */
    private void setColor() {
        int selectedColor = getResources().getColor(R.color.default_theme_color);
        int color = com.garrilin.streannott.util.TextUtils
                .getContrastColor(getSupportActionBar() != null && getSupportActionBar().getCustomView() == null ? Color.DKGRAY : selectedColor);

        for (int i = 0; i < mMenu.size(); ++i) {
            Drawable drawable = mMenu.getItem(i).getIcon();
            if (drawable != null) {
                // mutate() gives this icon its own drawable state, so the tint does not spread to
                // other users of the same drawable resource.
                drawable.mutate();
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }
        setChildrenColorFilter(mSearchView, Color.WHITE);
    }

    /**
     * Walks the view tree depth first. The ViewGroup test comes first, so containers are descended
     * into rather than tinted, and only leaf text, image and autocomplete views are recoloured.
     */
    private void setChildrenColorFilter(ViewGroup parent, int color) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View childView = parent.getChildAt(i);
            if (childView instanceof ViewGroup) {
                setChildrenColorFilter((ViewGroup) childView, color);
            } else if (childView instanceof AppCompatTextView) {
                ((AppCompatTextView) childView).setTextColor(color);
                ((AppCompatTextView) childView).setHintTextColor(color);
                // Text views get the colour on their text, hint and compound drawables, and their
                // background is made transparent.
                childView.setBackgroundColor(Color.TRANSPARENT);
                for (int j = 0; j < ((AppCompatTextView) childView).getCompoundDrawables().length; j++) {
                    Drawable drawable = ((AppCompatTextView) childView).getCompoundDrawables()[j];
                    if (drawable != null) {
                        drawable.mutate();
                        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                    }
                }
            } else if (childView instanceof AppCompatImageView) {
                ((AppCompatImageView) childView).setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            } else if (childView instanceof SearchView.SearchAutoComplete) {
                ((SearchView.SearchAutoComplete) childView).setTextColor(color);
                ((SearchView.SearchAutoComplete) childView).setHintTextColor(color);
                ((SearchView.SearchAutoComplete) childView).setLinkTextColor(color);
                ((SearchView.SearchAutoComplete) childView).setBackgroundColor(Color.TRANSPARENT);
                // The autocomplete field is treated like the text views above, with its link
                // colour set as well.
                for (int j = 0; j < ((SearchView.SearchAutoComplete) childView).getCompoundDrawables().length; j++) {
                    Drawable drawable = ((SearchView.SearchAutoComplete) childView).getCompoundDrawables()[j];
                    if (drawable != null) {
                        drawable.mutate();
                        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                    }
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The set-top power key toggles the side menu; the key is still passed on to default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_STB_POWER) {
            showOrHideMainMenu();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        this.selectedFragment = selectedFragment;
    }

    @Override
    public void onBackPressed() {
        // The fragment is asked first; when it does not consume the press, the checks run in
        // order. An open menu closes. If main is not running, it is opened for a logged-in user
        // and nothing happens otherwise. The last activity in the task asks before exiting. An
        // inside-game session is resumed. Any other case closes the screen.
        if (selectedFragment == null || !selectedFragment.onBackPressed()) {
            if (main_menu_fragment != null && main_menu_fragment.getVisibility() == View.VISIBLE) {
                main_menu_fragment.setVisibility(View.GONE);
            } else if (!MainLayoutActivity.isRunning) {
                if (SharedPreferencesHelper.getUser() != null) {
                    Intent intentMain = new Intent(this, MainLayoutActivity.class);
                    intentMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intentMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    BaseActivity.this.startActivity(intentMain);
                }
            } else if (isTaskRoot()) {
                // The dialog's positive button gets a listener that calls finish.
                Helper.showAreYouSureDialog(BaseActivity.this, getString(R.string.are_you_sure_exit_title), getString(R.string.are_you_sure_exit_text))
                        .getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> finish());
            } else if (getIntent().hasExtra("insideGame") && getIntent().getBooleanExtra("insideGame", false)) {
                Intent intent = new Intent(this, InsideGamePlayActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
            } else {
                finish();
            }
        }
    }

    /**
     * Every launch from this activity carries the current intent's URI and its openExternalUrl
     * flag. A deep link that has not been routed yet therefore moves on to the next screen, where
     * onResume handles it.
     */
    @Override
    public void startActivity(Intent intent) {
        if (getIntent() != null
                && getIntent().getData() != null) {
            intent.setData(getIntent().getData());
            intent.putExtra("openExternalUrl", getIntent().getBooleanExtra("openExternalUrl", false));
        }
        super.startActivity(intent);
    }

    /**
     * Delegates service callbacks to the notification view, which exists once setContentView has
     * run.
     */
    @Override
    public void showNotificationView(String id, String text, String imgUrl, boolean fromSystemNotification) {
        if (insideLiveNotificationView != null) {
            insideLiveNotificationView.showNotification(id, text, imgUrl, fromSystemNotification);
        }
    }

    @Override
    public void hideView() {
        if (insideLiveNotificationView != null) {
            insideLiveNotificationView.hideView();
        }
    }

    /**
     * Tells the service the user dismissed the view; nothing is sent while unbound.
     */
    @Override
    public void onRemoved() {
        if (mService != null) {
            mService.viewRemoved();
        }
    }

    /**
     * Passes the new follow state to the service when bound, then always opens the live player for
     * that stream.
     */
    @Override
    public void onFollowStatusChanged(boolean isFollowStatus, String streamingId) {
        if (mService != null) {
            mService.setFollowedStatus(isFollowStatus, streamingId);
        }
        Intent intent = new Intent(BaseActivity.this, LivePlayerWithAdsActivity.class);
        intent.putExtra("from", "fromInsideLive");
        intent.putExtra("intentStreamingID", streamingId);
        startActivity(intent);
    }

    //Service
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder is cast to the service's local binder to get the service object.
            InsideLiveService.LocalBinder binder = (InsideLiveService.LocalBinder) iBinder;
            mService = binder.getService();
            mBound = true;

            // Registers for notification callbacks, then asks the service whether a view should be
            // shown right away.
            mService.addCallback(BaseActivity.this);
            mService.needToShowView();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Reached when the service connection is lost.
            mBound = false;
            mService.removeCallback(BaseActivity.this);
            mService = null;
        }
    };

    public void showSnackbarMessage(String message) {
        Snackbar.make(mContainer, message, Snackbar.LENGTH_LONG).show();
    }

    public void showSnackbarMessage(int message) {
        Snackbar.make(mContainer, message, Snackbar.LENGTH_LONG).show();
    }

    public void showSnackbarMessageWithAction(String message, String actionText, View.OnClickListener onClickListener) {
        // Indefinite snackbars stay until the action is tapped; the variants without a listener
        // only dismiss themselves.
        Snackbar.make(mContainer, message, Snackbar.LENGTH_INDEFINITE).setAction(actionText, onClickListener).show();
    }

    public void showSnackbarMessageWithAction(String message, String actionText) {
        Snackbar snackbar = Snackbar.make(mContainer, message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(actionText, view -> snackbar.dismiss()).show();
    }

    public void showSnackbarMessageWithAction(int message, int action) {
        Snackbar snackbar = Snackbar.make(mContainer, message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(action, view -> snackbar.dismiss()).show();
    }

    /**
     * Hides the action bar together with showing the progress bar; both depend on the base layout
     * set by setContentView.
     */
    public void showGlobalProgress() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        findViewById(R.id.baseProgressBar).setVisibility(View.VISIBLE);
    }

    /**
     * Undoes showGlobalProgress; called when routing finishes or when there is no deep link to
     * route.
     */
    public void hideGlobalProgress() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
        findViewById(R.id.baseProgressBar).setVisibility(View.GONE);
    }
}
