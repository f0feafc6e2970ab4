/*
 * Shows cached news videos in a grid with pull-to-refresh, and sends each tap either to playback
 * or to a details screen. onCreateView reuses the root view across view recreations, reads a
 * from_tab flag from the arguments, sets up the grid in init and fills it in populateNews.
 * populateNews reads the news list from preferences, optionally adds a featured-content header,
 * refreshes the shared adapter and installs the click handler. onRefresh starts a user-services
 * request and re-reads the cache after a fixed delay.
 */
package com.garrilin.streannott.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.MainLayoutActivity;
import com.garrilin.streannott.activity.VodActivityPager;
import com.garrilin.streannott.activity.VodDetailsActivity;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.adapter.normal.NewsAdapter;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.model.content.VideoOnDemandDTO;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.util.ConnectionHelper;
import com.garrilin.streannott.util.FeatureContentHelper;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.garrilin.streannott.util.views.HeaderGridView;

import java.util.ArrayList;
import java.util.List;

public class NewsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private NewsAdapter adapter;
    private HeaderGridView news_gridview;
    private SwipeRefreshLayout swipe_refresh_news_layout;
    private int columns;
    /**
     * Kept across onCreateView calls, so the same inflated hierarchy, with its header and adapter,
     * is returned again.
     */
    private View rootView;
    /**
     * True only when the arguments carry from_tab set to true, and it gates the featured-content
     * header.
     */
    private boolean fromTabs;

    public static NewsFragment newInstance(){
        return new NewsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_news, container, false);
        }

        // Reset on each call, so a missing bundle means false rather than a value left over from
        // an earlier view.
        fromTabs = false;
        Bundle bundle = getArguments();
        if (bundle != null) {
            fromTabs = bundle.getBoolean("from_tab", false);
        }

        init(rootView);

        populateNews();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void init(View view) {
        news_gridview = (HeaderGridView) view.findViewById(R.id.news_gridview);
        swipe_refresh_news_layout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_news_layout);
        swipe_refresh_news_layout.setOnRefreshListener(this);
        columns = 2;
        // Portrait always gets 2 columns. In landscape the stored device kind picks 3 for phone, 5
        // for tablet and 6 for any other kind.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            columns = 2;
        } else if (SharedPreferencesHelper.getDevice().getKind().equals("phone")) {
            columns = 3;
        } else if (SharedPreferencesHelper.getDevice().getKind().equals("tablet")) {
            columns = 5;
        } else {
            columns = 6;
        }
        news_gridview.setNumColumns(columns);
        // The retained grid keeps its adapter, so the adapter is made once with it.
        if (adapter == null) {
            adapter = new NewsAdapter(getActivity());
        }
    }

    private void populateNews() {
        // Stops any refresh spinner first, including the one onRefresh turns on just before
        // calling this.
        swipe_refresh_news_layout.setRefreshing(false);
        List<VideoOnDemandDTO> mItems = SharedPreferencesHelper.getNews();
        // With no cached news, the grid and its click handler are left as they were.
        if (mItems != null) {
            ResellerDTO reseller = SharedPreferencesHelper.getFullReseller();

            if (reseller != null && reseller.isEnableFeaturedContentScroll() && reseller.getFeaturedContents() != null && fromTabs) {
                // The header count check keeps the retained grid from getting a second header when
                // the view is rebuilt or refreshed.
                if (news_gridview.getHeaderViewCount() < 1)
                    news_gridview.addHeaderView(FeatureContentHelper.createFeatureContent(getContext(), reseller, 1));
            }
            // DTOs are converted one to one, keeping their cached order.
            List<VideoOnDemand> items = new ArrayList<>();
            for (VideoOnDemandDTO vodDTO : mItems) {
                VideoOnDemand vod = new VideoOnDemand(vodDTO, null);
                items.add(vod);
            }
            // Clearing before adding replaces the list instead of appending duplicates on each
            // refresh.
            adapter.clear();
            adapter.addAll(items);
            // setAdapter is called only the first time, and later calls just notify the existing
            // adapter.
            if (news_gridview.getAdapter() != null){
                adapter.notifyDataSetChanged();
            } else {
                news_gridview.setAdapter(adapter);
            }
            news_gridview.setOnItemClickListener((adapterView, view, position, l) -> {
                VideoOnDemand vod = (VideoOnDemand) adapterView.getItemAtPosition(position);
                if (vod != null) {
                    // Free items (price 0) and items stored as purchased go straight to the player
                    // with their VOD URL. Anything else opens details, chosen by host type, and a
                    // host not listed here gets no action.
                    if (vod.getPrice() == 0 || SharedPreferencesHelper.contentIsPurchased(vod.getId())) {
                        Intent intent = new Intent(getActivity(), LivePlayerWithAdsActivity.class);
                        intent.putExtra("from", "fromVod");
                        intent.putExtra("intentVod", vod);
                        intent.putExtra("URL", ConnectionHelper.getVodURL(vod.getId()));
                        getActivity().startActivity(intent);
                    } else {
                        Context context = getActivity();
                        if (context instanceof VodActivityPager) {
                            // Inside the pager, the details replace the news frame and go on the
                            // back stack, so back returns to the list.
                            FragmentTransaction transaction = ((VodActivityPager) context).getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.news_root_frame, VodDetailsFragment.newInstance(vod));
                            transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
                            transaction.addToBackStack(null);
                            transaction.commit();
                        } else if (context instanceof MainLayoutActivity) {
                            Intent intent = new Intent(context, VodDetailsActivity.class);
                            intent.putExtra("intentVod", vod);
                            context.startActivity(intent);
                        } else if (context instanceof VodDetailsActivity) {
                            FragmentTransaction transaction = ((VodDetailsActivity) context).getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.activity_vod_details_fragment_wrapper, VodDetailsFragment.newInstance(vod));
                            transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
                            transaction.addToBackStack(null);
                            transaction.commit();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        // The request is only started here. After a fixed 2000 ms, the list is re-read from
        // preferences whether or not new data has arrived, and populateNews then turns the spinner
        // off again.
        RetrofitTasks.getOnlyUserServices(getActivity());
        swipe_refresh_news_layout.postDelayed(() -> {
            swipe_refresh_news_layout.setRefreshing(true);
            populateNews();
        }, 2000);
    }
}
