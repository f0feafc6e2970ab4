/*
 * Lists the distinct "show" categories found in the cached VOD list as a grid and opens a video
 * when one is tapped. populateShows collects and sorts the categories for the adapter, may add one
 * featured-content header, installs the tap handler, then fills vodsInCategories via
 * splitVodsInCategories; the handler reads that map, keyed by category id, at tap time. A tap
 * opens the last video of the category, as a VodDetailsFragment inside VodActivityPager or as
 * VodDetailsActivity from MainLayoutActivity. Pull-to-refresh asks for user services and rebuilds
 * the grid from the cache after a fixed two-second delay.
 */
package com.garrilin.streannott.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.MainLayoutActivity;
import com.garrilin.streannott.activity.VodActivityPager;
import com.garrilin.streannott.activity.VodDetailsActivity;
import com.garrilin.streannott.adapter.normal.ShowCategoriesAdapter;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.model.content.Category;
import com.garrilin.streannott.model.content.CategoryDTO;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.model.content.VideoOnDemandDTO;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.util.FeatureContentHelper;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.garrilin.streannott.util.views.HeaderGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ShowsCategoriesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Inflated once and reused by later onCreateView calls, so the same grid and header persist
     * across view recreation.
     */
    private View rootView;
    private HeaderGridView shows_gridview;
    private SwipeRefreshLayout swipe_refresh_show_layout;
    /**
     * Set from the "from_tab" argument; the featured header is only added when true.
     */
    private boolean fromTabs;
    /**
     * Category id to its show videos, default-language categories first; null until populateShows
     * has found a cached VOD list.
     */
    private Map<String, List<VideoOnDemand>> vodsInCategories;

    public static ShowsCategoriesFragment newInstance() {
        Logger.log("ShowsCategoriesFragment newInstance");
        return new ShowsCategoriesFragment();
    }

    public ShowsCategoriesFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_show_categories, container, false);
        }
        // Reset on every view creation so a missing argument bundle means not from tabs.
        fromTabs = false;
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            fromTabs = bundle.getBoolean("from_tab", false);
        }
        init(rootView);
        populateShows();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void init(View rootView) {
        shows_gridview = rootView.findViewById(R.id.shows_gridview);
        swipe_refresh_show_layout = rootView.findViewById(R.id.swipe_refresh_show_layout);
        swipe_refresh_show_layout.setOnRefreshListener(this);
        shows_gridview.setNumColumns(Helper.calculateColumnsLayoutGrid(getActivity()));
    }

    private void populateShows() {
        // Stops the spinner, which onRefresh turns on just before calling this.
        swipe_refresh_show_layout.setRefreshing(false);
        List<VideoOnDemandDTO> vodList = SharedPreferencesHelper.getVods();
        // With no cached VODs the grid and vodsInCategories keep whatever they held before.
        if (vodList != null) {
            List<CategoryDTO> showsCategories = getShowsCategories(vodList);
            ShowCategoriesAdapter showCategoriesAdapter = new ShowCategoriesAdapter(getActivity());
            final ResellerDTO reseller = SharedPreferencesHelper.getFullReseller();
            // The header-count check stops a second header when the reused view is populated
            // again, e.g. after a refresh.
            if (reseller != null && reseller.isEnableFeaturedContentScroll() && reseller.getFeaturedContents() != null && fromTabs && shows_gridview.getHeaderViewCount() == 0) {
                shows_gridview.addHeaderView(FeatureContentHelper.createFeatureContent(getContext(), reseller, 3));
            }
            for (CategoryDTO category : showsCategories) {
                showCategoriesAdapter.add(new Category(category));
            }
            shows_gridview.setAdapter(showCategoriesAdapter);
            shows_gridview.setOnItemClickListener((adapterView, view1, position, id) -> {
                Category selectedCategory = (Category) adapterView.getItemAtPosition(position);
                // May be null if the map has no entry for this id; then the tap does nothing.
                List<VideoOnDemand> videosInCategory = vodsInCategories.get(selectedCategory.getId());
                if (videosInCategory != null) {
                    // Videos are appended in cached-list order, so the last one is the last VOD in
                    // that list carrying this category.
                    VideoOnDemand latestVideo = videosInCategory.get(videosInCategory.size() - 1);
                    Logger.log("latestVideo " + latestVideo.toString());
                    if (videosInCategory.size() > 0) {
                        // Any other host activity gets no reaction to the tap.
                        if (getActivity() instanceof VodActivityPager) {
                            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                            VodDetailsFragment vodDetailsFragment = VodDetailsFragment.newInstance(latestVideo);
                            transaction.replace(R.id.show_root_frame, vodDetailsFragment);
                            transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
                            // The back-stack entry lets the back button return from the details to
                            // this grid.
                            transaction.addToBackStack(null);
                            transaction.commit();
                        } else if (getActivity() instanceof MainLayoutActivity) {
                            Intent intent = new Intent(getActivity(), VodDetailsActivity.class);
                            intent.putExtra("intentVod", latestVideo);
                            getActivity().startActivity(intent);
                        }

                    } else {
                        Toast.makeText(getActivity(), getString(R.string.no_videos_in_category), Toast.LENGTH_SHORT).show();
                    }
                }

            });
            // Built after the listener is set; the listener only reads the field when a tap
            // arrives.
            vodsInCategories = splitVodsInCategories(vodList);
        }
    }

    /**
     * Keeps the first occurrence of each "show" category across all VODs. An id is skipped when it
     * was already taken.
     */
    private List<CategoryDTO> getShowsCategories(List<VideoOnDemandDTO> vodList) {
        List<String> categoryIds = new ArrayList<>();
        List<CategoryDTO> showsList = new ArrayList<>();
        for (VideoOnDemandDTO vod : vodList) {
            if (vod.getCategories() != null) {
                for (CategoryDTO category : vod.getCategories()) {
                    Logger.log("category getType " + category.getType());
                    if (category.getType().equals("show") && !categoryIds.contains(category.getId())) {
                        showsList.add(category);
                        categoryIds.add(category.getId());
                    }
                }
            }

        }
        if (showsList.size() > 0) {
            // Ascending by order value, e.g. orders 3, 1, 2 become 1, 2, 3; the sort is stable, so
            // equal orders keep first-seen order.
            Collections.sort(showsList, new Comparator<CategoryDTO>() {
                @Override
                public int compare(CategoryDTO lhs, CategoryDTO rhs) {
                    return lhs.getOrder() - rhs.getOrder();
                }

            });
        }
        return showsList;
    }

    /**
     * Groups one VideoOnDemand per VOD and show category by category id. A category goes to the
     * default-language group when its default language matches the selected language, ignoring
     * case, and to the other group otherwise, including when it has no default language. The
     * result lists the default-language group first, then the rest.
     */
    private Map<String, List<VideoOnDemand>> splitVodsInCategories(List<VideoOnDemandDTO> videos) {
        Map<String, List<VideoOnDemand>> result = new LinkedHashMap<>();
        // TreeMaps keep each group sorted by id as strings, so "10" comes before "9".
        Map<String, List<VideoOnDemand>> categoriesDefaultLang = new TreeMap<>();
        Map<String, List<VideoOnDemand>> categoriesOtherLang = new TreeMap<>();


        for (VideoOnDemandDTO vod : videos) {

            if (vod.getCategories() != null) {
                Logger.log("category.getCategories size " + vod.getCategories().size());
                for (CategoryDTO category : vod.getCategories()) {

                    if (category.getType().equals("show")) {
                        Logger.log("category.getType " + category.getType());
                        VideoOnDemand video = new VideoOnDemand(vod, category, true);

                        // Categories without category infos, or with a null first info, get no
                        // entry.
                        if (video.getCategory() != null && video.getCategory().getCategoryInfos() != null && video.getCategory().getCategoryInfos().get(0) != null) {
                            String categoryId = video.getCategory().getId();
                            String categoryDefaultLang = video.getCategory().getDefaultLanguageCode();

                            // The language test runs only when an id is first seen; later videos
                            // of that id join whichever group it went to, so no id lands in both.
                            if (categoriesDefaultLang.containsKey(categoryId)) {
                                (categoriesDefaultLang.get(categoryId)).add(video);
                            } else if (categoriesOtherLang.containsKey(categoryId)) {
                                (categoriesOtherLang.get(categoryId)).add(video);
                            } else {
                                List<VideoOnDemand> listOfVideos = new ArrayList<>();
                                listOfVideos.add(video);
                                Logger.log("categoryDefaultLang " + categoryDefaultLang);
                                Logger.log("categoryDefaultLang SH " + SharedPreferencesHelper.getSelectedLanguage());

                                if (categoryDefaultLang!=null && categoryDefaultLang.equalsIgnoreCase(SharedPreferencesHelper.getSelectedLanguage())) {
                                    categoriesDefaultLang.put(categoryId, listOfVideos);
                                } else {
                                    categoriesOtherLang.put(categoryId, listOfVideos);
                                }
                            }
                        }

                    }
                }
            }
        }

        // LinkedHashMap keeps insertion order, so iteration yields the sorted default-language
        // ids, then the sorted others.
        result.putAll(categoriesDefaultLang);
        result.putAll(categoriesOtherLang);

        return result;
    }

    @Override
    public void onRefresh() {
        // The delayed rebuild below is not tied to this request finishing; it reads whatever the
        // cache holds after 2000 ms.
        RetrofitTasks.getOnlyUserServices(getActivity());
        swipe_refresh_show_layout.postDelayed(new Runnable() {

            @Override
            public void run() {
                // populateShows turns the spinner off again as its first step.
                swipe_refresh_show_layout.setRefreshing(true);
                populateShows();
            }

        }, 2000);
    }

}
