/*
 * Shows an app layout's content as a scrolling list, lets the user open a category inside it, and
 * plays items from that category. newInstance stores the layout and a mixed flag, onCreate reads
 * them back, and onCreateView builds the root list through init, setOrientation, setRecycler and
 * setAdapter. Opening a category in populateCategory puts a category child fragment in the
 * container, fetches that category's items, caches them in mCategoryContent and hands them to
 * drawCategory. play swaps the child for a player fragment, and destroy closes the player first,
 * then the category, restoring the root list. The fields mSelectedCategory, mPlayingContent,
 * mCategoryContent and mRootLayoutManager carry this state between calls, and the host context
 * must implement OnItemClickListener and MainLayoutCallback.
 */
package com.garrilin.streannott.application_layout;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.transition.Explode;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garrilin.streannott.R;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.application_layout.adapter.AppLayoutMixedContentAdapter;
import com.garrilin.streannott.application_layout.adapter.AppLayoutPlayAdapter;
import com.garrilin.streannott.application_layout.adapter.AppLayoutPlayerAdapter;
import com.garrilin.streannott.listener.OnItemClickListener;
import com.garrilin.streannott.model.content.AppLayout;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.LinkedList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppLayoutMixedContentFragment extends Fragment implements PartAppLayoutCategoryFragment.OnFragmentInteractionListener,
        PartAppLayoutPlayerFragment.OnFragmentInteractionListener,
        AppLayoutMixedContentAdapter.OnAdapterInteractionListener,
        AppLayoutPlayAdapter.OnAdapterInteractionListener,
        AppLayoutPlayerAdapter.OnAdapterInteractionListener {

    /**
     * Argument keys: TYPE carries the mixed flag and ARG_PARAM2 the serialized AppLayout, both
     * written in newInstance and read in onCreate.
     */
    private static final String TYPE = "type";
    public static final String TAG = "AppLayoutMixedContentFragment";
    private static final String ARG_PARAM2 = "param2";

    private AppLayout appLayout;
    /**
     * When true, the root list is a staggered grid with the layout's column count and no
     * continue-watching slot; when false, it is a 4-span grid sized by item weights.
     */
    private boolean mixed;
    /**
     * The root list's layout manager, saved by setLayoutManager before a category replaces it, so
     * setRecycler can put it back without rebuilding the grid.
     */
    private RecyclerView.LayoutManager mRootLayoutManager = null;
    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;
    private SwipeRefreshLayout mSwipeRefresh;
    private AppLayoutMixedContentAdapter adapter;
    /**
     * Root list items of mixed types: FeaturedContentDTO entries plus, at most once, the whole
     * profile category List as a single row; the span lookup and openVodInCategory read it.
     */
    private List<Object> content;
    private ViewGroup mContainer;
    private LinearLayout mWrapper;
    /**
     * Items fetched for mSelectedCategory; null means the next populateCategory must fetch them
     * again.
     */
    private List<FeaturedContentDTO> mCategoryContent;
    /**
     * Column count of the root grid; the span lookup reads it so non-FeaturedContentDTO rows fill
     * a whole row.
     */
    private int spanCount;
    private MainLayoutCallback mMainLayoutCallback;
    private OnItemClickListener onItemClickListener;
    /**
     * Null while the root list shows; non-null while a category is open, which also turns on the
     * side-by-side landscape layout.
     */
    private FeaturedContentDTO mSelectedCategory;
    /**
     * Item handed to the player; while set, populateCategory keeps the player child and only
     * refetches the list.
     */
    private FeaturedContentDTO mPlayingContent;
    /**
     * Item requested by openVodInCategory, acted on in drawCategory once its category has loaded.
     */
    private FeaturedContentDTO mVod;

    public static AppLayoutMixedContentFragment newInstance(AppLayout appLayout, boolean mixed) {
        AppLayoutMixedContentFragment fragment = new AppLayoutMixedContentFragment();
        Bundle args = new Bundle();
        args.putBoolean(TYPE, mixed);
        args.putSerializable(ARG_PARAM2, appLayout);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Child fragments restored by the framework are removed so a stale category or player does
        // not sit over a fresh root list; commitAllowingStateLoss keeps the removal from throwing
        // if state was already saved.
        List<Fragment> fragmentList = getChildFragmentManager().getFragments();

        for (Fragment fragment : fragmentList) {
            getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }

        // Without arguments, appLayout stays null and init skips the list setup.
        if (getArguments() != null) {
            mixed = getArguments().getBoolean(TYPE);
            appLayout = (AppLayout) getArguments().getSerializable(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_application_layout_mixed_content, container, false);
        init(rootView);
        return rootView;
    }

    private void init(View rootView) {
        mContainer = rootView.findViewById(R.id.category_container);
        mWrapper = rootView.findViewById(R.id.mixed_content_wrapper);
        mRecyclerView = rootView.findViewById(R.id.app_layout_mixed_rv);
        mSwipeRefresh = rootView.findViewById(R.id.app_layout_mixed_swipe_refresh);
        mProgressBar = rootView.findViewById(R.id.app_layout_mixed_pb);
        // The manager saved from an earlier view belongs to that view's list.
        mRootLayoutManager = null;

        // Refresh starts disabled and only drawCategory enables it, after a category has drawn.
        setSwipeRefresh();

        // A color string that cannot be parsed is caught and printed, leaving the background from
        // the layout file.
        try {
            mWrapper.setBackgroundColor(Color.parseColor(appLayout.getMainBackgroundColor()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (appLayout != null && appLayout.getContent() != null) {
            setOrientation(getResources().getConfiguration());
        }
    }

    /**
     * Places the content side by side only in landscape with layout orientation 1 or 2 while a
     * category is open. Weight 1 on both the container and the refresh layout splits the extra
     * space evenly; weight 0 lets each take its own size. For example, rotating to portrait with a
     * category open gives a vertical stack with weight 0.
     */
    private void setOrientation(Configuration newConfig) {
        int orientation = appLayout.getOrientation();

        int orientationWeight = 0;

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && (orientation == 1 || orientation == 2)
                && mSelectedCategory != null) {
            mWrapper.setOrientation(LinearLayout.HORIZONTAL);
            orientationWeight = 1;
        } else {
            mWrapper.setOrientation(LinearLayout.VERTICAL);
        }

        setWeight(mContainer, orientationWeight);
        setWeight(mSwipeRefresh, orientationWeight);

        // An open category keeps its own list.
        if (mSelectedCategory == null) {
            setRecycler();
            setAdapter();
        }
    }

    /**
     * Views without LinearLayout params get full-width, wrap-height params before the weight is
     * set.
     */
    private void setWeight(View view, int orientationWeight) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        if (params == null) {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        params.weight = orientationWeight;
        view.setLayoutParams(params);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        setOrientation(newConfig);
    }

    private void setSwipeRefresh() {
        mSwipeRefresh.setColorSchemeColors(getResources().getColor(R.color.default_theme_color),
                getResources().getColor(R.color.default_theme_dark_color));

        // Refreshing reloads the open category; in the root list mSelectedCategory is null and
        // populateCategory returns at once.
        mSwipeRefresh.setOnRefreshListener(() -> populateCategory(mSelectedCategory));

        mSwipeRefresh.setEnabled(false);
    }

    /**
     * Called by a child to close itself. On API 21 and later, the list's items explode away from
     * the closing view's on-screen rect, captured before the view slides up by 1.5 times its
     * measured height. Closing the player keeps the category open when something was playing; any
     * other close returns to the root list.
     */
    @Override
    public void destroy(View view, Fragment fragment) {
        // Clearing the cache makes a category reopened after the player refetch its items.
        mCategoryContent = null;

        final Rect viewRect = new Rect();
        view.getGlobalVisibleRect(viewRect);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Transition explode = new Explode();
            explode.setEpicenterCallback(new Transition.EpicenterCallback() {
                @Override
                public Rect onGetEpicenter(Transition transition) {
                    return viewRect;
                }
            });

            explode.setDuration(getResources().getInteger(R.integer.explode_duration));

            // The transition must begin before the adapter is removed so that removal is what gets
            // animated.
            TransitionManager.beginDelayedTransition(mRecyclerView, explode);
            mRecyclerView.setAdapter(null);

            view.animate().translationY(-(float) (view.getMeasuredHeight() * 1.5))
                    .setDuration(getResources().getInteger(R.integer.explode_duration)).start();
            mProgressBar.setVisibility(View.GONE);

            mMainLayoutCallback.setTooblarOpen(true);
        }
        // Which selection to clear depends on the fragment type: a category child always ends the
        // category, and a player child ends playback first if set.
        getChildFragmentManager().beginTransaction().remove(fragment).commit();
        if (fragment instanceof PartAppLayoutCategoryFragment) {
            mSelectedCategory = null;
        } else {
            if (mPlayingContent != null) {
                mPlayingContent = null;
            } else {
                mSelectedCategory = null;
            }
        }

        // Back in the root list, the host's refresh comes back after 100 ms, while this fragment's
        // own refresh is turned off.
        if (mSelectedCategory == null) {
            mSwipeRefresh.postDelayed(() -> {
                if (mMainLayoutCallback != null) mMainLayoutCallback.setSwipeRefreshEnabled(true);
            }, 100);
            mSwipeRefresh.setEnabled(false);

            setRecycler();

            setAdapter();
        } else {
            // Still inside a category after leaving the player: its list is reloaded, and with
            // mPlayingContent now null the category child returns.
            populateCategory(mSelectedCategory);
        }

        // Lays the wrapper out again for the new selection state.
        setOrientation(getResources().getConfiguration());
    }

    @Override
    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    /**
     * An empty content list keeps whatever adapter was set before.
     */
    private void setAdapter() {
        if (mRecyclerView == null) {
            return;
        }

        prepareContentForAdapter();
        if (content.size() > 0) {
            adapter = new AppLayoutMixedContentAdapter(getContext(), content, appLayout, onItemClickListener, this);
            mRecyclerView.setAdapter(adapter);
        }
    }

    /**
     * Builds the root items in a fixed order: continue-watching placeholder, profile categories,
     * subscribed items if on top, layout content, then subscribed items if at the bottom.
     */
    private void prepareContentForAdapter() {
        content = new LinkedList<>();

        // The blank placeholder is added only in the non-mixed grid when a last played channel
        // exists. With weight 4 it fills a 4-span portrait row, but only half of an 8-span
        // landscape row.
        if (appLayout.getContinueWatching() && SharedPreferencesHelper.getLastPlayedChannel(SharedPreferencesHelper.getLastPlayedType()) != null && !mixed) {
            FeaturedContentDTO empty = new FeaturedContentDTO();
            empty.setWeight(4);
            content.add(0, empty);
        }

        if (appLayout.getProfileCategories() != null && appLayout.getProfileCategories().size() > 0) {
            content.add(appLayout.getProfileCategories());
        }

        if (appLayout.getShowSubscribedContentOnTop()) {
            content.addAll(Helper.getSubscribed());
        }

        content.addAll(appLayout.getContent());

        if (appLayout.getShowSubscribedContentOnBottom()) {
            content.addAll(Helper.getSubscribed());
        }
    }

    /**
     * Bails out without a view or an activity. When an adapter exists and a root manager was
     * saved, that manager is reinstated and nothing is rebuilt.
     */
    private void setRecycler() {
        if (mRecyclerView == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        if (adapter != null && mRootLayoutManager != null) {
            mRecyclerView.setLayoutManager(mRootLayoutManager);
            return;
        }

        // Building a new root manager discards any category cache.
        mCategoryContent = null;

        RecyclerView.LayoutManager layoutManager;

        if (mixed) {
            Log.d(TAG, "setRecycler: STAGGERED LAYOUT");
            try {
                spanCount = appLayout.getColumns();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Columns below 1 fall back to 2, and landscape doubles the count; for example, 3
            // columns in landscape give 6 spans.
            if (spanCount < 1) {
                spanCount = 2;
            }

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                try {
                    spanCount = spanCount * 2;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
            ((StaggeredGridLayoutManager) layoutManager).setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        } else {
            Log.d(TAG, "setRecycler: SPAN LAYOUT");
            // The fixed grid is 4 spans, or 8 in landscape, with each item's width taken from its
            // weight.
            spanCount = 4;

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                spanCount = spanCount * 2;
            }

            layoutManager = new GridLayoutManager(getContext(), spanCount, GridLayoutManager.VERTICAL, false);
            ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int weight;

                    try {
                        if (content.get(position) instanceof FeaturedContentDTO) {
                            weight = ((FeaturedContentDTO) content.get(position)).getWeight();
                        } else {
                            weight = spanCount;
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "getSpanSize: ", e);
                        weight = 1;
                    }

                    return weight;
                }
            });
        }
        mRecyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void onAttach(Context context) {
        // The host context is cast to both interfaces, so a host implementing neither throws
        // ClassCastException here.
        super.onAttach(context);

        onItemClickListener = (OnItemClickListener) getContext();

        mMainLayoutCallback = (MainLayoutCallback) getContext();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // The toolbar is reopened before the callback is dropped, since populateCategory or play
        // may have closed it.
        mMainLayoutCallback.setTooblarOpen(true);

        onItemClickListener = null;

        mMainLayoutCallback = null;
    }

    /**
     * Finds the first root item whose id equals categoryId and opens that category with vod
     * pending; with no match, nothing happens.
     */
    public void openVodInCategory(String categoryId, FeaturedContentDTO vod) {
        for (Object obj : content) {
            if (obj instanceof FeaturedContentDTO) {
                FeaturedContentDTO category = (FeaturedContentDTO) obj;
                if (category.getId() != null && category.getId().equals(categoryId)) {
                    mVod = vod;
                    populateCategory(category);
                    break;
                }
            }
        }
    }

    @Override
    public void populateCategory(FeaturedContentDTO category) {
        // Null means nothing is open, so swipe refresh in the root list is a no-op.
        if (category == null) {
            return;
        }

        mProgressBar.setVisibility(View.VISIBLE);

        // The cache belongs to the category it was fetched for.
        if (category != mSelectedCategory) mCategoryContent = null;
        mSelectedCategory = category;

        // The host's refresh is turned off after 100 ms, the opposite of what destroy does on
        // return.
        mSwipeRefresh.postDelayed(() -> {
            if (mMainLayoutCallback != null) mMainLayoutCallback.setSwipeRefreshEnabled(false);
        }, 100);

        mMainLayoutCallback.setTooblarOpen(false);

        // Without playback, the category child replaces the container contents. A cached list
        // draws at once with no request and no analytics event; otherwise the open is logged and a
        // fetch follows.
        if (mPlayingContent == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(mContainer.getId(), PartAppLayoutCategoryFragment.newInstance(category), PartAppLayoutCategoryFragment.TAG)
                    .commit();

            if (mCategoryContent != null) {
                drawCategory();
                return;
            }

            new FirebaseAnalyticsBundleBuilder().appendCategoryId(category.getId())
                    .appendCategoryName(category.getName()).buildAndSend("OpenCategory");
        }

        // With playback active, only this request runs and the player child stays in place.
        AppController.getInstance().getApiInterface()
                .getContentByCategories(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken(), category.getId())
                .enqueue(new Callback<List<FeaturedContentDTO>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<FeaturedContentDTO>> call, @NonNull Response<List<FeaturedContentDTO>> response) {
                        // The fragment left the screen while the request was running
                        if (!isAdded()) return;
                        List<Fragment> fragments = getChildFragmentManager().getFragments();
                        boolean containsFragment = false;

                        for (Fragment fragment : fragments) {
                            if (fragment instanceof PartAppLayoutCategoryFragment || fragment instanceof PartAppLayoutPlayerFragment) {
                                containsFragment = true;
                                break;
                            }
                        }

                        // The category was closed, or another opened, while the request was running
                        if (!containsFragment || category != mSelectedCategory) {
                            mProgressBar.setVisibility(View.GONE);
                            return;
                        }

                        // The last category content is saved whenever the layout shows like info,
                        // before the response is checked.
                        if (appLayout.getShowInfoForLikes()) {
                            SharedPreferencesHelper.setLastCategoryContent(response.body());
                        }

                        if (response.isSuccessful() && response.body() != null) {
                            // The response is cached only for a successful reply with a body, then
                            // drawn.
                            mCategoryContent = response.body();
                            drawCategory();
                        } else if (response.errorBody() != null) {
                            Logger.log("getContentByCategories error 1 " + response.code() + " " + response.errorBody());
                            showLoadError();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<FeaturedContentDTO>> call, @NonNull Throwable t) {
                        // Failures are logged in every case, but the error only shows while the
                        // fragment is still attached.
                        Logger.logError("getContentByCategories error 2", t);
                        if (isAdded()) showLoadError();
                    }
                });
    }

    /**
     * A category that failed to load stops its progress and refresh spinners and says so.
     */
    private void showLoadError() {
        mProgressBar.setVisibility(View.GONE);
        mSwipeRefresh.setRefreshing(false);
        Toast.makeText(getContext(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
    }

    /**
     * Replaces the list with the category's items. Player categories get the player adapter while
     * something plays, otherwise the play adapter; other categories reuse the mixed adapter with
     * the fetched items.
     */
    private void drawCategory() {
        mProgressBar.setVisibility(View.GONE);

        setLayoutManager(mSelectedCategory);

        if (mSelectedCategory.isPlayerCategory()) {
            if (mPlayingContent != null) {
                AppLayoutPlayerAdapter adapter = new AppLayoutPlayerAdapter(getContext(), mCategoryContent, appLayout, this, mPlayingContent);
                mRecyclerView.setAdapter(adapter);
            } else {
                AppLayoutPlayAdapter adapter = new AppLayoutPlayAdapter(getContext(), mCategoryContent, appLayout, this);
                mRecyclerView.setAdapter(adapter);
            }

            // A pending item that has been bought plays at once and is cleared; one not yet bought
            // triggers the voucher prompt instead.
            if (mVod != null && SharedPreferencesHelper.contentIsPurchased(mVod.getId())) {
                play(mVod, mCategoryContent);
                mVod = null;
            } else if (mVod != null) {
                prepareVoucherCode();
            }
        } else {
            AppLayoutMixedContentAdapter adapter = new AppLayoutMixedContentAdapter(getContext(), mCategoryContent, appLayout, onItemClickListener, this);
            mRecyclerView.setAdapter(adapter);
        }

        // Both refresh flags are reset, so a pull-to-refresh started in the category ends here.
        mSwipeRefresh.setRefreshing(false);
        mSwipeRefresh.setEnabled(true);
    }

    /**
     * The no-access alert shows only when a stored reseller and shop settings both exist.
     */
    private void prepareVoucherCode() {
        ResellerDTO reseller = SharedPreferencesHelper.getFullReseller();
        if(reseller == null) return;
        if(!SharedPreferencesHelper.haveShopSettings())return;

        Helper.showAlertNoAccess(getContext(), getString(R.string.no_access_title), reseller.isShowMessageForVaucher());
    }

    /**
     * The root manager is saved only on the first call, so switching between categories never
     * overwrites it with a category manager. Only non-player categories with the reseller type
     * "grid" get two columns; all others get one.
     */
    private void setLayoutManager(FeaturedContentDTO category) {
        if (mRootLayoutManager == null) {
            mRootLayoutManager = mRecyclerView.getLayoutManager();
        }

        ResellerDTO resellerDTO = SharedPreferencesHelper.getFullReseller();
        if (resellerDTO == null || category.isPlayerCategory() || resellerDTO.getAppLayoutCategoryType() == null ||
                !resellerDTO.getAppLayoutCategoryType().equals("grid")) {
            mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        } else {
            mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        }
    }

    /**
     * An existing player child just switches content. Otherwise a player is created only while a
     * category is open, along with a player adapter marking the current item; the toolbar closes
     * in both cases.
     */
    @Override
    public void play(FeaturedContentDTO contentDTO, List<FeaturedContentDTO> categoryContent) {
        this.mPlayingContent = contentDTO;

        Fragment fragment = getChildFragmentManager().findFragmentByTag(PartAppLayoutPlayerFragment.TAG);
        if (fragment != null) {
            ((PartAppLayoutPlayerFragment) fragment).playContent(contentDTO);
        } else if (mSelectedCategory != null) {
            getChildFragmentManager().beginTransaction()
                    .replace(mContainer.getId(),
                            PartAppLayoutPlayerFragment.newInstance(contentDTO, categoryContent, mSelectedCategory.getId()),
                            PartAppLayoutPlayerFragment.TAG)
                    .commit();

            AppLayoutPlayerAdapter adapter = new AppLayoutPlayerAdapter(getContext(), categoryContent, appLayout, this, mPlayingContent);
            mRecyclerView.setAdapter(adapter);
        }

        mMainLayoutCallback.setTooblarOpen(false);
    }

    /**
     * Forwarded to the player child if one exists; otherwise it does nothing.
     */
    public void setPosition(int newIndex, String contentId) {
        Fragment fr = getChildFragmentManager().findFragmentByTag(PartAppLayoutPlayerFragment.TAG);
        if (fr != null) {
            ((PartAppLayoutPlayerFragment) fr).setPosition(newIndex, contentId);
        }
    }

    /**
     * Returns false when the fragment is detached or no player child exists, so the caller can
     * handle the key itself.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handle = false;
        if (isAdded()) {
            Fragment fr = getChildFragmentManager().findFragmentByTag(PartAppLayoutPlayerFragment.TAG);
            if (fr != null) {
                handle = ((PartAppLayoutPlayerFragment) fr).onKeyDown(keyCode, event);
            }
        }
        return handle;
    }

    /**
     * Tied to pager visibility: with a category open, the host's refresh is turned off after 1 s,
     * and the player child is resumed or paused by hand to match.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if(!isAdded()){
            return;
        }

        if (mSelectedCategory != null && isVisibleToUser) {
            mSwipeRefresh.postDelayed(() -> {
                if (mMainLayoutCallback != null) mMainLayoutCallback.setSwipeRefreshEnabled(false);
            }, 1000);
        }

        Fragment fr = getChildFragmentManager().findFragmentByTag(PartAppLayoutPlayerFragment.TAG);

        if (fr == null) {
            return;
        }

        if (isVisibleToUser) {
            fr.onResume();
        } else {
            fr.onPause();
        }
    }

    /**
     * True while a category, or a player inside one, is shown.
     */
    public boolean isCategoryOpen() {
        return mSelectedCategory != null;
    }
}
