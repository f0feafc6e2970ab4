/*
 * Builds a configurable tabbed screen from a TabLayoutContent that travels as Gson JSON in the
 * fragment arguments. onCreate decodes the arguments, and onCreateView then calls init, which
 * binds the views and fills both the tab pager and the drawer menu from the same layouts list, so
 * drawer group positions match pager pages. The same class also serves as a movie screen:
 * loadMovie nests a second instance, built with a VideoOnDemandDTO, into a container, and mMovie
 * then changes the toolbar, where the tab strip sits and the swipe-refresh rules. setToolbar
 * starts a Timer that advances the featured carousels every SWITCH_DURATION ms unless a touch or
 * key scroll happened recently, and onDetach cancels it. reload repeats the setup with new content
 * and restores the current tab and sub-tab.
 */
package com.garrilin.streannott.application_layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.gigamole.infinitecycleviewpager.HorizontalInfiniteCycleViewPager;
import com.gigamole.infinitecycleviewpager.VerticalInfiniteCycleViewPager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garrilin.streannott.R;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.application_layout.adapter.NavExpandableAdapter;
import com.garrilin.streannott.application_layout.adapter.carousel.CarouselAdapter;
import com.garrilin.streannott.application_layout.adapter.carousel.CarouselInfoAdapter;
import com.garrilin.streannott.application_layout.tab_layout.AppLayoutTabLayout;
import com.garrilin.streannott.elements.NonSwipeViewPager;
import com.garrilin.streannott.listener.OnItemClickListener;
import com.garrilin.streannott.model.content.AppLayout;
import com.garrilin.streannott.model.content.CategoryDTO;
import com.garrilin.streannott.model.content.TabLayoutContent;
import com.garrilin.streannott.model.content.VideoOnDemandDTO;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.thumbview.ShopThumbView;
import com.garrilin.streannott.util.Helper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One class covers both screens: when mMovie is set, the instance shows a single movie. The
 * tab-screen instance keeps its nested movie instance in mMovieFragment between loadMovie and
 * closeMovie.
 */
public class AppLayoutFragment extends Fragment {

    private static final String TAG = "AppLayoutFragment";
    /**
     * Horizontal featured carousel. The timer and D-pad left/right scroll it through
     * carouselSetScroll.
     */
    private HorizontalInfiniteCycleViewPager mCarousel;
    /**
     * Decoded from ARG_PARAM1 in onCreate and replaced by reload. Most setup methods check it for
     * null before reading it.
     */
    private TabLayoutContent mTabLayoutContent;
    /**
     * One-shot navigation target. Together with mCategoryId it is set only from the arguments, and
     * findCategory or reload clears it after use.
     */
    private FeaturedContentDTO mVod;
    private String mCategoryId;

    /**
     * The pager's page index is the index into mTabLayoutContent.getLayouts(), and the drawer uses
     * the same index for its groups.
     */
    private NonSwipeViewPager mViewPager;
    /**
     * Either the top or the bottom tab strip, chosen in init from the movie state and the menu bar
     * position.
     */
    private AppLayoutTabLayout mTabLayout;

    /**
     * Key 1 holds the content JSON, key 2 the featured VOD JSON, key 3 the category id, key 4 the
     * movie JSON and key 5 the access flag. Only the first factory writes keys 2 and 3, and only
     * the second writes keys 4 and 5.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";
    private static final String ARG_PARAM5 = "param5";
    /**
     * Vertical side carousel. setCarousel2 fills it when Helper.checkIfSTB passes and side
     * featured content exists, and D-pad up/down scrolls it.
     */
    private VerticalInfiniteCycleViewPager mCarousel2;
    private SwipeRefreshLayout mSwipeRefresh;
    private FrameLayout mPartToolbarWrapper;
    private TextView mPartToolbarTitle;
    private ImageButton mPartToolbarMenuBtn;
    private DrawerLayout mDrawer;
    private NavigationView mNavigationView;
    private ExpandableListView mExpandableLv;
    /**
     * One-based counter of drawer groups. setTabLayoutContent resets it to 1 and each non-null
     * layout increments it, so menuPositionIndex - 1 is the group position being added.
     */
    private int menuPositionIndex;
    /**
     * Stays -1 until reload stores the pager's page here. From then on setTabLayoutContent
     * restores that page instead of reading the pager's current item.
     */
    private int lastSelectedTabPosition = -1;
    private Toolbar mAppLayoutToolbar;
    private AppBarLayout mAppBar;
    private NavExpandableAdapter mExpandableAdapter;
    /**
     * Created by loadMovie and removed and cleared by closeMovie.
     */
    private AppLayoutFragment mMovieFragment;
    private VideoOnDemandDTO mMovie;
    /**
     * Keeps the default true unless ARG_PARAM5 is present. It is passed on to the movie toolbar.
     */
    private boolean hasAccess = true;
    private TabLayoutToolbar mTabLayoutToolbar;
    private MovieToolbarView mMovieToolbarView;
    private View mAppLayoutContainer;
    private OnItemClickListener mOnItemClickListener;
    private OnSwipeListener mSwipeListener;
    /**
     * Time in milliseconds of the last carousel scroll, whether from a key or from the timer.
     * CarouselTimer skips a tick until SWITCH_DURATION has passed since this time.
     */
    private long mLastChange;
    /**
     * Set by OnSwipeListener from touches on either carousel. While it is true, CarouselTimer does
     * nothing.
     */
    private boolean mCarouselSwiping;
    private Timer mTimer;
    /**
     * Both the timer period and the quiet time needed after the last change. SCROLL_TIME and
     * SCROLL2_TIME are used both as each carousel's scroll duration and as the time before its
     * auto-scroll is stopped.
     */
    private static final long SWITCH_DURATION = 3500;
    private static final int SCROLL_TIME = 600;
    private static final int SCROLL2_TIME = 80;
    private LinearLayout mViewPagerWrapper;
    /**
     * Only loadTabLayout increments it and nothing resets it, so the ten attempts are shared by
     * every call during the fragment's lifetime.
     */
    private int loadTabLayoutExceptionCounter = 0;

    /**
     * The framework recreates fragments through this public no-argument constructor, so all inputs
     * go through the arguments set by newInstance.
     */
    public AppLayoutFragment() {

    }

    /**
     * Factory for the tab screen. vod and categoryId are stored only when non-null, so onCreate
     * can detect a pending target with containsKey.
     */
    public static AppLayoutFragment newInstance(TabLayoutContent content, FeaturedContentDTO vod, String categoryId) {
        AppLayoutFragment fragment = new AppLayoutFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, new Gson().toJson(content));

        if (vod != null) {
            args.putString(ARG_PARAM2, new Gson().toJson(vod));
        }

        if (categoryId != null) {
            args.putString(ARG_PARAM3, categoryId);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Factory for the movie screen used by loadMovie. The access flag is always stored, and the
     * movie only when non-null.
     */
    public static AppLayoutFragment newInstance(TabLayoutContent content, VideoOnDemandDTO movie, boolean hasAccess) {
        AppLayoutFragment fragment = new AppLayoutFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, new Gson().toJson(content));

        if (movie != null) {
            args.putString(ARG_PARAM4, new Gson().toJson(movie));
        }
        args.putBoolean(ARG_PARAM5, hasAccess);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments survive recreation, so this decoding also runs when the system restores the
        // fragment.
        if (getArguments() != null) {
            mTabLayoutContent = new Gson().fromJson(getArguments().getString(ARG_PARAM1),
                    new TypeToken<TabLayoutContent>() {
                    }.getType());

            // Presence is tested rather than a null value, because the factories leave the keys
            // out entirely.
            if (getArguments().containsKey(ARG_PARAM2)) {
                mVod = new Gson().fromJson(getArguments().getString(ARG_PARAM2), FeaturedContentDTO.class);
            }

            if (getArguments().containsKey(ARG_PARAM3)) {
                mCategoryId = getArguments().getString(ARG_PARAM3);
            }

            if (getArguments().containsKey(ARG_PARAM4)) {
                mMovie = new Gson().fromJson(getArguments().getString(ARG_PARAM4), VideoOnDemandDTO.class);
            }
            if (getArguments().containsKey(ARG_PARAM5)) {
                hasAccess = getArguments().getBoolean(ARG_PARAM5);
            }
            // The VOD and category targets are read once and removed, so they are not applied a
            // second time. The content and movie stay for a fragment the system restores.
            getArguments().remove(ARG_PARAM2);
            getArguments().remove(ARG_PARAM3);
        }
    }

    /**
     * init reads fields that onCreate decoded, so the views can only be set up after onCreate has
     * run.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_application_layout, container, false);

        init(view);

        return view;
    }

    /**
     * Pull-to-refresh is delegated to the host's listener. The app bar offset listener turns
     * refresh off when the bar is fully collapsed and turns it back on 1000 ms after any other
     * offset. For example, with a scroll range of 300, an offset of -300 gives 0 and disables it,
     * while -120 posts the re-enable. Both calls go through setSwipeRefreshEnabled, which may
     * change or ignore the request.
     */
    private void optimizeSwipes() {
        mSwipeRefresh.setColorSchemeColors(getResources().getColor(R.color.default_theme_color),
                getResources().getColor(R.color.default_theme_dark_color));

        mSwipeRefresh.setOnRefreshListener(() -> mOnItemClickListener.refresh());
        if (mAppBar != null) {
            mAppBar.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
                if (Math.abs(verticalOffset) - appBarLayout.getTotalScrollRange() == 0) {
                    setSwipeRefreshEnabled(false);
                } else {
                    mAppBar.postDelayed(() -> setSwipeRefreshEnabled(true), 1000L);
                }
            });
        }
    }

    /**
     * Rebuilds the drawer menu and the tabs from mTabLayoutContent. init calls it once and reload
     * calls it again for new content.
     */
    @SuppressLint("SetTextI18n")
    private void setTabLayoutContent() {

        // Without a drawer in the content, the drawer is locked shut so it cannot be swiped open.
        if (mTabLayoutContent != null && !mTabLayoutContent.getHasLeftNavigationDrawer()) {
            mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        // Clears the tab fragments from any earlier call before new ones are loaded.
        mTabLayout.destroyFragments();

        // Creates a fresh, empty adapter, so drawer groups from earlier content do not stay. The
        // counter below is reset for the same reason.
        expandableLvSetAdapter();

        menuPositionIndex = 1;

        if (mTabLayoutContent != null) {
            // Drawer layouts replace the tab strip with the part toolbar, whose menu button opens
            // the drawer.
            if (mTabLayoutContent.getHasLeftNavigationDrawer()) {
                mTabLayout.setVisibility(View.GONE);
                mPartToolbarWrapper.setVisibility(View.VISIBLE);
            } else {
                mTabLayout.setVisibility(View.VISIBLE);
                mPartToolbarWrapper.setVisibility(View.GONE);
            }

            if (mTabLayoutContent.getLayouts() != null) {
                // Adds one drawer group per layout, in the same order the pager uses for its
                // pages.
                for (int i = 0; i < mTabLayoutContent.getLayouts().size(); i++) {
                    addInNavigationView(mTabLayoutContent.getLayouts().get(i));
                }
                loadTabLayout(mTabLayoutContent.getLayouts());
                if (mTabLayoutContent.getLayouts().size() > 0) {
                    // Restores the page saved by reload if there is one, otherwise the pager's
                    // current page.
                    int index = lastSelectedTabPosition == -1 ? mViewPager.getCurrentItem() : lastSelectedTabPosition;
                    // A pending VOD or category target takes priority over restoring the page.
                    // findCategory clears the target, so later calls restore the page instead.
                    if (mVod != null || mCategoryId != null) {
                        findCategory();
                    } else {
                        // The page change is posted 200 ms later rather than made at once, and
                        // false switches without the smooth-scroll animation.
                        mViewPager.postDelayed(() -> mViewPager.setCurrentItem(index, false), 200);
                    }
                }
            }

        }
    }

    /**
     * Sets up the drawer's expandable list. The text color falls back to white when anything in
     * the parse fails, including null content or a color string that cannot be parsed.
     */
    private void expandableLvSetAdapter() {
        int textColor = Color.WHITE;
        try {
            textColor = Color.parseColor(mTabLayoutContent.getFontTabColor());
        } catch (Exception ignored) {
        }

        mExpandableAdapter = new NavExpandableAdapter(getContext(), new ArrayList<>(), new SparseArray<>(), textColor);
        mExpandableLv.setAdapter(mExpandableAdapter);
        // A child row selects the pager page equal to its group position and, on a wrapper page,
        // the sub-tab equal to its child position. Returning false leaves the click unconsumed.
        mExpandableLv.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            mViewPager.setCurrentItem(groupPosition);
            if (mTabLayout.getFragmentAtPosition(groupPosition) instanceof AppLayoutContentWrapperFragment) {
                ((AppLayoutContentWrapperFragment) mTabLayout.getFragmentAtPosition(groupPosition)).setSubTabPosition(childPosition);
            }
            mDrawer.closeDrawer(GravityCompat.START);
            return false;
        });

        // Only childless groups navigate and close the drawer. Groups with children return false,
        // so the list expands or collapses them as usual.
        mExpandableLv.setOnGroupClickListener((parent, v, groupPosition, id) -> {
            if (mExpandableAdapter.getChildrenCount(groupPosition) == 0) {
                mViewPager.setCurrentItem(groupPosition);
                mDrawer.closeDrawer(GravityCompat.START);
            }
            return false;
        });

        mExpandableLv.setOnGroupCollapseListener(groupPosition -> mExpandableLv.postDelayed(() ->
                mExpandableAdapter.collapse(groupPosition, mExpandableLv.getChildAt(groupPosition)), 100));
        // Keeps at most one group open: expanding group 2 while group 0 is open first collapses
        // group 0, and that collapse fires the collapse listener above.
        mExpandableLv.setOnGroupExpandListener(groupPosition -> {
            if (mExpandableAdapter.getLastExpandedPosition() != -1
                    && groupPosition != mExpandableAdapter.getLastExpandedPosition()) {
                mExpandableLv.collapseGroup(mExpandableAdapter.getLastExpandedPosition());
            }

            mExpandableAdapter.setLastExpandedPosition(groupPosition);
            // The expand hook on the adapter runs 100 ms after the list expands the group.
            mExpandableLv.postDelayed(() -> mExpandableAdapter
                    .expand(groupPosition, mExpandableLv.getChildAt(groupPosition)), 100);
        });
    }

    /**
     * Adds one drawer group titled with the layout's getNameEn. A null layout adds nothing and
     * does not advance menuPositionIndex.
     */
    private void addInNavigationView(AppLayout appLayout) {
        String groupTitle;
        List<String> items = new LinkedList<>();

        if (appLayout != null) {
            // Each dropdown category becomes a child row. Without dropdown categories, items is
            // null and the group has no children, so a click on it navigates directly.
            if (appLayout.getDropdownCategories() != null && appLayout.getDropdownCategories().size() > 0) {
                groupTitle = appLayout.getNameEn();

                for (CategoryDTO category : appLayout.getDropdownCategories()) {
                    // Uses the name from the first CategoryInfo, so each dropdown category needs
                    // at least one entry.
                    items.add(category.getCategoryInfos().get(0).getName());
                }
            } else {
                groupTitle = appLayout.getNameEn();
                items = null;
            }

            mExpandableAdapter.addItem(groupTitle, items, menuPositionIndex - 1);

            menuPositionIndex++;
        }
    }

    /**
     * Loads the tab fragments into the pager through the child fragment manager. Before the
     * fragment is added, the load is retried every 250 ms on the pager's handler. After an
     * exception it waits 250 ms and retries, up to nine retries counted by
     * loadTabLayoutExceptionCounter; on the tenth failure it shows a toast and finishes the
     * activity.
     */
    private void loadTabLayout(List<AppLayout> appLayouts) {
        if (mViewPager != null) {
            if (!isAdded()) {
                mViewPager.postDelayed(() -> loadTabLayout(appLayouts), 250);
                return;
            }

            try {
                mTabLayout.load(getChildFragmentManager(), appLayouts, mViewPager, mTabLayoutContent.getName());
            } catch (Exception e) {
                Log.e(TAG, "loadTabLayout: ", e);
                loadTabLayoutExceptionCounter++;
                if (loadTabLayoutExceptionCounter < 10) {
                    // Object.wait needs this object's monitor, hence the synchronized block. The
                    // finally clause retries even if the wait is interrupted.
                    synchronized (this) {
                        try {
                            wait(250);
                        } catch (InterruptedException ignored) {
                        } finally {
                            loadTabLayout(appLayouts);
                        }
                    }
                } else if (getActivity() != null) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                }
            }

            // After a load, the part toolbar title shows the first page's title.
            if (mViewPager.getAdapter() != null) {
                mPartToolbarTitle.setText(mViewPager.getAdapter().getPageTitle(0));
            }
        }
    }

    /**
     * Binds every view, sets up the listeners, then applies content, orientation, colors and the
     * toolbar mode.
     */
    private void init(View view) {
        mCarousel = view.findViewById(R.id.carousel);
        mViewPager = view.findViewById(R.id.app_layout_pager);
        mCarousel2 = view.findViewById(R.id.vertical_carousel);
        mSwipeRefresh = view.findViewById(R.id.swipeRefresh);
        mTabLayoutToolbar = view.findViewById(R.id.tab_layout_toolbar);
        // The movie screen always uses the bottom tab strip. Otherwise a menu bar position of
        // "below" picks the bottom strip and anything else picks the top one.
        if (mMovie == null) {
            if (mTabLayoutContent != null && mTabLayoutContent.getMenuBarPosition().equals("below")) {
                mTabLayout = view.findViewById(R.id.app_layout_tab_bottom);
            } else {
                mTabLayout = view.findViewById(R.id.app_layout_tab);
            }
        } else {
            mTabLayout = view.findViewById(R.id.app_layout_tab_bottom);
        }
        mMovieToolbarView = view.findViewById(R.id.movieToolbarView);
        // Shown here, although setTabLayoutContent hides it again for layouts that use the drawer.
        mTabLayout.setVisibility(View.VISIBLE);
        mAppLayoutToolbar = view.findViewById(R.id.app_layout_toolbar);
        mAppBar = view.findViewById(R.id.appbar);
        mPartToolbarWrapper = view.findViewById(R.id.part_toolbar_wrapper);
        mPartToolbarTitle = view.findViewById(R.id.part_toolbar_title);
        mPartToolbarMenuBtn = view.findViewById(R.id.part_toolbar_menu);

        mDrawer = view.findViewById(R.id.drawer_layout);
        mNavigationView = view.findViewById(R.id.nav_view);
        mExpandableLv = mNavigationView.findViewById(R.id.nav_expandable_lv);
        mViewPagerWrapper = view.findViewById(R.id.view_pager_wrapper);

        mAppLayoutContainer = view.findViewById(R.id.appLayoutContainer);

        // One listener instance is shared by both carousels, so touching either of them pauses the
        // timer.
        mSwipeListener = new OnSwipeListener();

        optimizeSwipes();

        ShopThumbView shopThumbView = view.findViewById(R.id.shop_thumbView);
        shopThumbView.init(getContext());
        // On each selected tab: send an analytics event named after the content and the tab text,
        // move the pager, set refresh and the shop button for that layout, and apply that layout's
        // orientation.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getText() != null) {
                    String sendTitle = mTabLayoutContent != null ? mTabLayoutContent.getName() : "";
                    new FirebaseAnalyticsBundleBuilder()
                            .appendScreen("MainLayout", sendTitle + " - " + tab.getText().toString())
                            .buildAndSend("OpenScreen");
                }

                mViewPager.setCurrentItem(tab.getPosition());
                // The steps below index the layouts by tab position, so they are skipped when
                // there are no layouts.
                if (mTabLayoutContent.getLayouts() == null) return;
                // Layouts with dropdown categories ask for refresh to be off, and others ask for
                // it to be on. setSwipeRefreshEnabled has the final say.
                if (mTabLayoutContent.getLayouts().get(tab.getPosition()).getDropdownCategories() != null &&
                        mTabLayoutContent.getLayouts().get(tab.getPosition()).getDropdownCategories().size() > 0) {
                    setSwipeRefreshEnabled(false);

                } else {
                    setSwipeRefreshEnabled(true);
                }

                // The shop button's visibility changes only when it differs from the layout's
                // flag.
                if (mTabLayoutContent.getLayouts().get(tab.getPosition()).getShowShopButton()
                        && shopThumbView.getVisibility() != View.VISIBLE) {
                    shopThumbView.setVisibility(View.VISIBLE);
                } else if (!mTabLayoutContent.getLayouts().get(tab.getPosition()).getShowShopButton()
                        && shopThumbView.getVisibility() != View.GONE) {
                    shopThumbView.setVisibility(View.GONE);
                }

                setOrientation();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The vertical carousel stays hidden in portrait orientation or when Helper.getDeviceKind
        // reports "phone".
        if (getContext() != null && (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                || Helper.getDeviceKind(getContext()).equals("phone"))) {
            if (mCarousel2 != null) {
                mCarousel2.setVisibility(View.GONE);
            }
        }

        // setOrientation reads the selected tab, so it runs after setTabLayoutContent has loaded
        // the tabs.
        setToolbar();

        setTabLayoutContent();
        setOrientation();

        setTabLayoutColors();

        if (mTabLayoutContent != null && mTabLayoutContent.getHasLeftNavigationDrawer()) {
            // The toggle is created without a toolbar and only for content that uses the drawer.
            // syncState aligns it with the drawer's current state.
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(getActivity(), mDrawer, null, R.string.navigation_drawer_open,
                    R.string.navigation_drawer_close);
            mDrawer.addDrawerListener(toggle);
            toggle.syncState();
        }
        mNavigationView.setNavigationItemSelectedListener(item -> {

            // A group id above 0 means page groupId - 1 with the item id as its sub-tab. Otherwise
            // the page is itemId - 1. For example, group 3 and item 2 give page 2 with sub-tab 2,
            // while group 0 and item 4 give page 3.
            int tabPosition = item.getItemId() - 1;
            if (item.getGroupId() > 0) {
                mViewPager.setCurrentItem(item.getGroupId() - 1);
                if (mTabLayout.getFragmentAtPosition(item.getGroupId() - 1) instanceof AppLayoutContentWrapperFragment) {
                    ((AppLayoutContentWrapperFragment) mTabLayout.getFragmentAtPosition(item.getGroupId() - 1)).setSubTabPosition(item.getItemId());
                }
            } else {
                mViewPager.setCurrentItem(tabPosition);
            }

            mDrawer.closeDrawer(GravityCompat.START);

            return false;
        });

        // Closes the drawer if it is open; otherwise opens it.
        mPartToolbarMenuBtn.setOnClickListener(v -> {
            if (mDrawer.isDrawerOpen(GravityCompat.START)) {
                mDrawer.closeDrawer(GravityCompat.START);
            } else {
                mDrawer.openDrawer(GravityCompat.START);
            }
        });

        // Sets the first toolbar mode from the result of canShowToolbar for the current page.
        setTooblarScrollType(canShowToolbar());

        // Pull-to-refresh starts enabled only outside the movie screen.
        if (mMovie == null) {
            mSwipeRefresh.setEnabled(true);
        } else {
            mSwipeRefresh.setEnabled(false);
        }
    }

    /**
     * Util.findCategoryTabNumber gives null when no tab matches. The target fields are cleared
     * either way, so they are used by only one setTabLayoutContent call.
     */
    private void findCategory() {
        Integer position = Util.findCategoryTabNumber(mTabLayoutContent, mCategoryId);
        if (position != null) {
            setCategory(position);
        }
        mCategoryId = null;
        mVod = null;
    }

    /**
     * After 200 ms, selects the page and, when it is a mixed-content page, opens the VOD and
     * category captured below.
     */
    private void setCategory(int position) {
        // The target is read now, since findCategory clears the fields before the runnable runs.
        String categoryId = mCategoryId;
        FeaturedContentDTO vod = mVod;
        mViewPager.postDelayed(() -> {
            mViewPager.setCurrentItem(position);
            Fragment fragment = mTabLayout.getFragmentAtPosition(position);
            if (fragment instanceof AppLayoutMixedContentFragment) {
                ((AppLayoutMixedContentFragment) fragment).openVodInCategory(categoryId, vod);
            }

        }, 200);
    }

    /**
     * Applies the content's colors. Each block parses on its own, so one bad color does not stop
     * the others. Without content nothing changes.
     */
    private void setTabLayoutColors() {
        if (mTabLayoutContent == null) {
            return;
        }

        try {
            Log.d(TAG, "setTabLayoutColors: " + mTabLayoutContent.getMainSelectorColor());
            // An empty selector color keeps the current indicator color, while a color that cannot
            // be parsed falls back to the default theme selector color.
            if (!TextUtils.isEmpty(mTabLayoutContent.getMainSelectorColor())) {
                mTabLayout.setSelectedTabIndicatorColor(Color.parseColor(mTabLayoutContent.getMainSelectorColor()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (getContext() != null) {
                mTabLayout.setSelectedTabIndicatorColor(getContext().getResources().getColor(R.color.default_theme_selector_color));
            }
        }

        // If any parse in this block fails, only the tab text colors fall back to gray and white.
        // Colors already applied earlier in the block remain.
        try {
            mPartToolbarTitle.setTextColor(Color.parseColor(mTabLayoutContent.getFontTabColor()));

            TextView navHeaderTitle = mNavigationView.findViewById(R.id.nav_header_title);
            navHeaderTitle.setTextColor(Color.parseColor(mTabLayoutContent.getFontTabColor()));
            mTabLayout.setTabTextColors(Color.parseColor(mTabLayoutContent.getInactiveTabFontColor()),
                    Color.parseColor(mTabLayoutContent.getFontTabColor()));
            mPartToolbarMenuBtn.setColorFilter(new PorterDuffColorFilter(Color.parseColor(mTabLayoutContent.getFontTabColor()),
                    PorterDuff.Mode.SRC_IN));
        } catch (Exception e) {
            mTabLayout.setTabTextColors(Color.GRAY, Color.WHITE);
        }

        try {
            // The featured color goes on the app layout toolbar when that view exists, and
            // otherwise on the tab toolbar and the carousel.
            if (mAppLayoutToolbar != null) {
                mAppLayoutToolbar.setBackgroundColor(Color.parseColor(mTabLayoutContent.getFeaturedContentColor()));
            } else {
                mTabLayoutToolbar.setBackgroundColor(Color.parseColor(mTabLayoutContent.getFeaturedContentColor()));
                mCarousel.setBackgroundColor(Color.parseColor(mTabLayoutContent.getFeaturedContentColor()));
            }
        } catch (Exception ignored) {
        }


        try {
            mTabLayout.setBackgroundColor(Color.parseColor(mTabLayoutContent.getTabBackgroundColor()));
            mPartToolbarWrapper.setBackgroundColor(Color.parseColor(mTabLayoutContent.getTabBackgroundColor()));
        } catch (Exception ignored) {
        }

        // The drawer background is a top-left to bottom-right gradient from the featured color,
        // through Util.interpolateColor of the two colors, to the tab background color. The two
        // ends fall back to gray and dark gray.
        int featcontentColor;
        int tabBackground;
        try {
            featcontentColor = Color.parseColor(mTabLayoutContent.getFeaturedContentColor());
        } catch (Exception e) {
            featcontentColor = Color.GRAY;
        }
        try {
            tabBackground = Color.parseColor(mTabLayoutContent.getTabBackgroundColor());
        } catch (Exception e) {
            tabBackground = Color.DKGRAY;
        }


        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                new int[]{featcontentColor, Util.interpolateColor(featcontentColor, tabBackground), tabBackground});
        mNavigationView.setBackground(gd);

    }

    /**
     * Requests the orientation set on the selected tab's layout: 0 gives portrait, 1 gives
     * landscape, and -1 or any other value leaves it unspecified. For example, selecting tab 2
     * with orientation 1 locks landscape. With no selected tab (position -1) or no content, it
     * stays unspecified.
     */
    public void setOrientation() {
        int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        if (mTabLayoutContent != null) {
            if (mTabLayoutContent.getLayouts() != null && mTabLayout.getSelectedTabPosition() >= 0 && mTabLayoutContent.getLayouts().get(mTabLayout.getSelectedTabPosition()) != null && mTabLayoutContent.getLayouts().get(mTabLayout.getSelectedTabPosition()).getOrientation() != -1) {
                orientation = mTabLayoutContent.getLayouts().get(mTabLayout.getSelectedTabPosition()).getOrientation();
                switch (orientation) {
                    case 0:
                        orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        break;
                    case 1:
                        orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        break;
                    default:
                        orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
                        break;
                }
            }

        }
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(orientation);
        }
    }

    /**
     * Chooses which header views to show and restarts the carousel timer. The movie screen returns
     * early: it shows the movie toolbar, does not touch the side carousel and starts no timer.
     */
    private void setToolbar() {
        if (mMovie != null) {
            if (mTabLayoutToolbar != null) {
                mTabLayoutToolbar.setVisibility(View.GONE);
            }
            if (mAppLayoutToolbar != null) {
                mAppLayoutToolbar.setVisibility(View.VISIBLE);
            }
            if (mCarousel != null) {
                mCarousel.setVisibility(View.GONE);
            }
            if (mMovieToolbarView != null) {
                mMovieToolbarView.setVisibility(View.VISIBLE);
                mMovieToolbarView.showView(mMovie, getFragmentManager(), hasAccess);
            }
            return;
        }

        // The 3D case applies when the lower-cased featured type equals TabLayoutToolbar._3D. It
        // fills the carousel and shows it inside the app layout toolbar.
        if (mTabLayoutContent != null && mTabLayoutContent.getFeaturedContentType() != null && mTabLayoutContent.getHasFeaturedContent() && mTabLayoutContent.getFeaturedContentType().toLowerCase().equals(TabLayoutToolbar._3D)) {
            setCarousel();
            if (mMovieToolbarView != null) {
                mMovieToolbarView.setVisibility(View.GONE);
            }
            if (mTabLayoutToolbar != null) {
                mTabLayoutToolbar.setVisibility(View.GONE);
            }
            if (mAppLayoutToolbar != null) {
                mAppLayoutToolbar.setVisibility(View.VISIBLE);
            }
            if (mCarousel != null) {
                mCarousel.setVisibility(View.VISIBLE);
            }
        } else if (mTabLayoutContent != null && mTabLayoutContent.getFeaturedContentType() != null && mTabLayoutContent.getHasFeaturedContent()) {
            mCarousel.setVisibility(View.GONE);
            if (mAppLayoutToolbar != null) {
                mAppLayoutToolbar.setVisibility(View.VISIBLE);
            }
            if (mTabLayoutToolbar != null) {
                mTabLayoutToolbar.setVisibility(View.VISIBLE);
                mTabLayoutToolbar.setFeaturedContent(mTabLayoutContent, mOnItemClickListener);
            }
            if (mMovieToolbarView != null) {
                mMovieToolbarView.setVisibility(View.GONE);
            }
        } else {
            if (mCarousel != null) {
                mCarousel.setVisibility(View.GONE);
            }
            if (mTabLayoutToolbar != null) {
                mTabLayoutToolbar.setVisibility(View.GONE);
            }
            if (mAppLayoutToolbar != null) {
                mAppLayoutToolbar.setVisibility(View.GONE);
            }

            if (mMovieToolbarView != null) {
                mMovieToolbarView.setVisibility(View.GONE);
            }
        }

        // The side carousel is filled only when Helper.checkIfSTB passes and the side content list
        // is flagged and not empty. Otherwise it is hidden.
        if (Helper.checkIfSTB(getContext()) && mTabLayoutContent != null && mTabLayoutContent.getHasSideFeaturedContent() && mTabLayoutContent.getSideFeaturedContent() != null && mTabLayoutContent.getSideFeaturedContent().size() > 0) {
            setCarousel2();
        } else {
            if (mCarousel2 != null) {
                mCarousel2.setVisibility(View.GONE);
            }
        }

        if (mTabLayoutContent == null) {
            return;
        }
        // Any earlier timer is cancelled first, so repeated calls from reload leave only one
        // running. The new timer first fires after 1000 ms and then every SWITCH_DURATION ms.
        if (mTabLayoutContent.getHasSideFeaturedContent() || mTabLayoutContent.getHasFeaturedContent()) {
            if (mTimer != null) {
                try {
                    mTimer.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            CarouselTimer carouselTimer = new CarouselTimer();
            mTimer = new Timer();
            mTimer.scheduleAtFixedRate(carouselTimer, 1000, SWITCH_DURATION);
        }

    }

    /**
     * Fills the vertical carousel with the side content. Finding an adapter already set means this
     * is a repeat call, so the view is told its data changed. The center page keeps full size, and
     * side pages scale down to 0.75.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setCarousel2() {
        mCarousel2.setOnTouchListener(mSwipeListener);
        CarouselInfoAdapter featuredContentAdapter2 = new CarouselInfoAdapter(getContext(), mTabLayoutContent.getSideFeaturedContent(), mOnItemClickListener);
        boolean notifyData = false;

        if (mCarousel2.getAdapter() != null) {
            notifyData = true;
        }

        mCarousel2.setAdapter(featuredContentAdapter2);

        if (notifyData) {
            mCarousel2.notifyDataSetChanged();
        }
        mCarousel2.setScrollDuration(SCROLL2_TIME);
        mCarousel2.setMaxPageScale(1.0f);
        mCarousel2.setMinPageScale(0.75f);
        mCarousel2.setCenterPageScaleOffset(60f);
        mCarousel2.setMinPageScaleOffset(20f);
        mCarousel2.setMediumScaled(false);


    }

    /**
     * Picks the featured list for the current orientation and falls back to the other list when it
     * is null or empty. For example, in landscape with no landscape items, the portrait list is
     * used. If both lists are empty, the carousel gets no adapter.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setCarousel() {
        List<FeaturedContentDTO> featuredContentDTOList;

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            featuredContentDTOList = mTabLayoutContent.getFeaturedContent();
            if (featuredContentDTOList == null || featuredContentDTOList.size() == 0) {
                featuredContentDTOList = mTabLayoutContent.getLandscapeFeaturedContent();
            }
        } else {
            featuredContentDTOList = mTabLayoutContent.getLandscapeFeaturedContent();
            if (featuredContentDTOList == null || featuredContentDTOList.size() == 0) {
                featuredContentDTOList = mTabLayoutContent.getFeaturedContent();
            }
        }

        if (featuredContentDTOList != null && featuredContentDTOList.size() != 0) {
            mCarousel.setOnTouchListener(mSwipeListener);
            CarouselAdapter featuredContentAdapter = new CarouselAdapter(getContext(), featuredContentDTOList, mOnItemClickListener);
            mCarousel.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            // An adapter found already set means this is a repeat call, so the view is told its
            // data changed after the swap. The center page is scaled to 0.9 and side pages to 0.7.
            boolean notifyData = false;

            if (mCarousel.getAdapter() != null) {
                notifyData = true;
            }

            mCarousel.setAdapter(featuredContentAdapter);

            if (notifyData) {
                mCarousel.notifyDataSetChanged();
            }
            mCarousel.setScrollDuration(SCROLL_TIME);
            mCarousel.setMaxPageScale(0.9f);
            mCarousel.setMinPageScale(0.7f);

            mCarousel.setCenterPageScaleOffset(60f);
            mCarousel.setMinPageScaleOffset(20f);
            mCarousel.setMediumScaled(false);
        }
    }


    /**
     * The host context must implement OnItemClickListener; otherwise the cast throws
     * ClassCastException. The listener handles refresh and featured item clicks.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mOnItemClickListener = (OnItemClickListener) getContext();
    }

    /**
     * Cancelling the timer stops carousel ticks after the fragment leaves its host.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        if (mTimer != null) {
            try {
                mTimer.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles D-pad keys for the carousels. Left and right move the horizontal carousel only when
     * the focused view is tagged CarouselAdapter.TAG, and up and down move the vertical one only
     * when it is tagged CarouselInfoAdapter.TAG. true means the key was used, and every other case
     * returns false.
     */
    public boolean keyPressed(int keyCode) {
        if (getActivity() == null) return false;
        View focusedView = getActivity().getCurrentFocus();

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (focusedView != null && focusedView.getTag() != null && focusedView.getTag().equals(CarouselAdapter.TAG)) {
                    carouselSetScroll(false);
                    return true;
                }
                return false;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (focusedView != null && focusedView.getTag() != null && focusedView.getTag().equals(CarouselAdapter.TAG)) {
                    carouselSetScroll(true);
                    return true;
                }
                return false;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (focusedView != null && focusedView.getTag() != null && focusedView.getTag().equals(CarouselInfoAdapter.TAG)) {
                    carousel2SetScroll(false);
                    return true;
                }
                return false;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (focusedView != null && focusedView.getTag() != null && focusedView.getTag().equals(CarouselInfoAdapter.TAG)) {
                    carousel2SetScroll(true);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Records the time first, so the timer waits a full SWITCH_DURATION, then auto-scrolls and
     * stops after SCROLL2_TIME ms. Right, down and the timer pass true.
     */
    private void carousel2SetScroll(boolean direction) {
        if (mCarousel2 == null) return;
        mLastChange = System.currentTimeMillis();
        mCarousel2.startAutoScroll(direction);
        mCarousel2.postDelayed(() -> mCarousel2.stopAutoScroll(), AppLayoutFragment.SCROLL2_TIME);
    }

    /**
     * The horizontal version of the same step. Scrolling stops after SCROLL_TIME ms, which matches
     * the scroll duration set in setCarousel.
     */
    private void carouselSetScroll(boolean direction) {
        mLastChange = System.currentTimeMillis();
        mCarousel.startAutoScroll(direction);
        mCarousel.postDelayed(() -> mCarousel.stopAutoScroll(), AppLayoutFragment.SCROLL_TIME);
    }

    /**
     * Called on the tab-screen instance. Setting mMovie here as well makes isMovieView true and
     * lets enableSwipeRefresh act without force. A movie-mode instance replaces whatever the
     * container held, and commitAllowingStateLoss lets the commit happen even after the state has
     * been saved.
     */
    public void loadMovie(TabLayoutContent tabLayoutContent, VideoOnDemandDTO movie, boolean hasAccess) {
        mMovie = movie;

        try {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
                // The later call wins, so showing the custom view ends up disabled. A host that is
                // not an AppCompatActivity throws, and the catch only logs it.
                actionBar.setDisplayShowCustomEnabled(true);
                actionBar.setDisplayShowCustomEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mAppLayoutContainer.setVisibility(View.VISIBLE);
        mMovieFragment = AppLayoutFragment.newInstance(tabLayoutContent, mMovie, hasAccess);
        getChildFragmentManager().beginTransaction()
                .replace(mAppLayoutContainer.getId(), mMovieFragment)
                .commitAllowingStateLoss();
    }

    /**
     * Undoes loadMovie. loadMovie must have run before, since mMovieFragment is removed without a
     * null check.
     */
    public void closeMovie() {
        mMovie = null;

        try {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayShowCustomEnabled(true);
                // setDisplayOptions replaces all display flags with show-custom alone, so the
                // home-as-up and title calls before it no longer apply.
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
                actionBar.setDisplayShowCustomEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        getChildFragmentManager().beginTransaction().remove(mMovieFragment).commitAllowingStateLoss();
        mMovieFragment = null;

        mAppLayoutContainer.setVisibility(View.GONE);
        mSwipeRefresh.setEnabled(true);
    }

    /**
     * Reapplies content and keeps the user's place. For example, on page 2 with sub-tab 1,
     * lastSelectedTabPosition becomes 2, so setTabLayoutContent and the code below return to page
     * 2, and sub-tab 1 is set again 150 ms later. A null content keeps the old content but still
     * reapplies the toolbar, orientation and colors.
     */
    public void reload(TabLayoutContent tabLayoutContent) {
        if (getArguments() != null) {
            // The new content replaces the old one for a fragment the system restores.
            if (tabLayoutContent != null) getArguments().putString(ARG_PARAM1, new Gson().toJson(tabLayoutContent));
            getArguments().remove(ARG_PARAM2);
            getArguments().remove(ARG_PARAM3);
        }
        int position = 0;
        int categoryPosition = 0;
        // Clears any pending VOD or category target, so setTabLayoutContent restores the saved
        // page rather than jumping to the target.
        mCategoryId = null;
        mVod = null;
        try {
            if (mViewPager != null) {
                position = mViewPager.getCurrentItem();
                lastSelectedTabPosition = position;
                Fragment fragment = mTabLayout.getFragmentAtPosition(position);
                if (mTabLayout != null && fragment instanceof AppLayoutContentWrapperFragment) {
                    categoryPosition = ((AppLayoutContentWrapperFragment) fragment).getSubTabPosition();
                }
            }
        } catch (Exception ignored) {
        }

        if (tabLayoutContent != null) {
            mTabLayoutContent = tabLayoutContent;
            setTabLayoutContent();
        }

        setToolbar();
        setOrientation();
        setTabLayoutColors();
        // Ends the refresh spinner that a pull started, since reload is the result of that
        // refresh.
        mSwipeRefresh.setRefreshing(false);
        if (mViewPager != null && mViewPager.getAdapter() != null && mViewPager.getAdapter().getCount() >= position) {
            mViewPager.setCurrentItem(position);
            int finalPosition = position;
            int finalCategoryPosition = categoryPosition;
            mViewPager.postDelayed(() -> {
                try {
                    Fragment fragment = mTabLayout.getFragmentAtPosition(finalPosition);
                    if (mTabLayout != null && fragment instanceof AppLayoutContentWrapperFragment) {
                        ((AppLayoutContentWrapperFragment) fragment).setSubTabPosition(finalCategoryPosition);
                    }
                } catch (Exception ignored) {
                }
            }, 150);
        }
    }

    /**
     * Passes the code and result to every mixed-content fragment held directly by this fragment's
     * child manager.
     */
    public void onPositionReturned(int code, String result) {
        List<Fragment> fragmentList = getChildFragmentManager().getFragments();
        for (int i = 0; i < fragmentList.size(); i++) {
            if (fragmentList.get(i) instanceof AppLayoutMixedContentFragment) {
                ((AppLayoutMixedContentFragment) fragmentList.get(i)).setPosition(code, result);
            }
        }
    }

    /**
     * Only the first mixed-content child gets the key, and its answer is returned. Returns false
     * when the fragment is not added or no such child exists.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!isAdded()) return false;
        List<Fragment> fragmentList = getChildFragmentManager().getFragments();
        for (int i = 0; i < fragmentList.size(); i++) {
            if (fragmentList.get(i) instanceof AppLayoutMixedContentFragment) {
                return ((AppLayoutMixedContentFragment) fragmentList.get(i)).onKeyDown(keyCode, event);
            }
        }
        return false;
    }

    /**
     * A page with an open category forces refresh off. A wrapper page asks for off without force,
     * and every other page passes the request on. Without force, enableSwipeRefresh acts only in
     * the movie view, so on the tab screen only the forced case changes anything here.
     */
    private void setSwipeRefreshEnabled(boolean enable) {
        if (mSwipeRefresh != null) {
            if (mTabLayout.getFragmentAtPosition(mViewPager.getCurrentItem()) != null) {
                Fragment fragment = mTabLayout.getFragmentAtPosition(mViewPager.getCurrentItem());
                if (fragment instanceof AppLayoutMixedContentFragment && ((AppLayoutMixedContentFragment) fragment).isCategoryOpen()) {
                    enableSwipeRefresh(false, true);
                    return;
                } else if (fragment instanceof AppLayoutContentWrapperFragment) {
                    enableSwipeRefresh(false, false);
                    return;
                }

            }

            enableSwipeRefresh(enable, false);
        }
    }

    /**
     * Without force, the state changes only in the movie view. An unchanged state is not set again:
     * the app bar calls this in each layout pass, and disabling resets the view, which asks for a
     * new layout.
     */
    public void enableSwipeRefresh(boolean enable, boolean force) {
        if ((mMovie != null || force) && mSwipeRefresh.isEnabled() != enable) {
            mSwipeRefresh.setEnabled(enable);
        }
    }

    /**
     * Does nothing when the current page has no fragment or no player tagged
     * PartAppLayoutPlayerFragment.TAG.
     */
    public void closePlayer() {
        // The player sits in the child fragment manager of the current page.
        Fragment page = mTabLayout.getFragmentAtPosition(mViewPager.getCurrentItem());
        if (page == null) return;
        Fragment oldFragment = page.getChildFragmentManager().findFragmentByTag(PartAppLayoutPlayerFragment.TAG);
        if (oldFragment != null) {
            page.getChildFragmentManager().beginTransaction()
                    .remove(oldFragment)
                    .commit();
        }
    }

    /**
     * Expands the app bar with animation when enabled and canShowToolbar allows it, and collapses
     * it otherwise. The same test then sets the toolbar's visibility and attaches or removes the
     * scrolling behavior on the pager wrapper. Showing applies after 1 ms, and hiding after 251
     * ms, once the collapse started above is under way.
     */
    public void setTooblarScrollType(boolean enable) {
        if (mAppBar == null) return;
        mAppBar.setExpanded(enable && canShowToolbar(), true);
        mAppBar.postDelayed(() -> {
            mAppLayoutToolbar.setVisibility(enable && canShowToolbar() ? View.VISIBLE : View.GONE);
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) mViewPagerWrapper.getLayoutParams();
            // With a null behavior, the pager wrapper no longer scrolls with the app bar.
            params.setBehavior(enable && canShowToolbar() ? new AppBarLayout.ScrollingViewBehavior(mAppBar.getContext(), null) : null);
            mViewPagerWrapper.setLayoutParams(params);
        }, enable && canShowToolbar() ? 1L : 251L);
    }

    /**
     * The movie view always shows the toolbar, and missing content never does. Otherwise the
     * featured list and the layouts must be non-empty, the current page's layout must have
     * featured content, and a mixed-content page must not have a category open. For example, page
     * 1 with featured content but an open category gives false.
     */
    private boolean canShowToolbar() {
        if (mTabLayoutContent != null) {
            if (mMovie != null) {
                return true;
            }
            boolean canShow;
            canShow = mTabLayoutContent.getFeaturedContent() != null && mTabLayoutContent.getFeaturedContent().size() > 0
                    && mTabLayoutContent.getLayouts() != null && mTabLayoutContent.getLayouts().size() > 0
                    && mTabLayoutContent.getLayouts().get(mViewPager.getCurrentItem()).isHasFeaturedContent();

            if (canShow && mTabLayout.getFragmentAtPosition(mViewPager.getCurrentItem()) != null) {
                Fragment fragment = mTabLayout.getFragmentAtPosition(mViewPager.getCurrentItem());
                if (fragment instanceof AppLayoutMixedContentFragment) {
                    canShow = !((AppLayoutMixedContentFragment) fragment).isCategoryOpen();
                }

            }
            return canShow;
        }

        return false;
    }

    public boolean isMovieView() {
        return mMovie != null;
    }

    /**
     * Valid only while isMovieView is true, because mMovie is read without a null check.
     */
    public String getMovieId() {
        return mMovie.getId();
    }

    /**
     * Any action other than ACTION_UP marks the carousel as being swiped, so a finger pressed down
     * or moving pauses the timer until it lifts. Returning false leaves the touch for the carousel
     * to handle.
     */
    class OnSwipeListener implements View.OnTouchListener {
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View view, MotionEvent motionEvent) {
            mCarouselSwiping = motionEvent.getAction() != MotionEvent.ACTION_UP;
            return false;
        }
    }

    /**
     * Runs on the Timer's own thread. A tick is skipped while swiping or within SWITCH_DURATION of
     * the last change. For example, after a key scroll at 10,000 ms, a tick at 12,000 ms fails the
     * test because 13,500 is not less than 12,000. Exceptions are caught, because an uncaught
     * exception in a TimerTask ends its Timer and no further ticks would run.
     */
    class CarouselTimer extends TimerTask {

        @Override
        public void run() {
            if (mCarouselSwiping)
                return;
            try {
                if (mLastChange + SWITCH_DURATION < System.currentTimeMillis()) {
                    carouselSetScroll(true);
                    if (mCarousel2 != null) {
                        carousel2SetScroll(true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
