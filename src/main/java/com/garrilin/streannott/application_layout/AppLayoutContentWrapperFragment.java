/*
 * Shows one tab's dropdown categories from an AppLayout that newInstance places in the arguments:
 * sub-tabs labelled through CategoryUtil above a vertical list whose rows AppLayoutWrapperAdapter
 * builds, with an optional continue-watching row first. Sub-tab index i maps to list row i +
 * mRowOffset, and both the tab listener and setSubTabPosition scroll that row to the top. The
 * chosen index lives in a field, so a position set before the view exists, or kept from an earlier
 * view, is applied when onCreateView finishes.
 */
package com.garrilin.streannott.application_layout;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.garrilin.streannott.R;
import com.garrilin.streannott.application_layout.adapter.AppLayoutWrapperAdapter;
import com.garrilin.streannott.listener.OnItemClickListener;
import com.garrilin.streannott.model.content.AppLayout;
import com.garrilin.streannott.model.content.CategoryDTO;
import com.garrilin.streannott.util.CategoryUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Page of a tab with dropdown categories: a sub-tab per category above a list with one row of
 * content per category. Choosing a sub-tab scrolls to its row.
 */
public class AppLayoutContentWrapperFragment extends Fragment {

    public static final String TAG = "AppLayoutContentWrapperFragment";
    private static final String ARG_APP_LAYOUT = "appLayout";

    private AppLayout appLayout;
    private OnItemClickListener onItemClickListener;
    private TabLayout mSubTabs;
    private RecyclerView mRecyclerView;
    private int mSubTabPosition = 0;
    /**
     * 1 when a continue-watching row sits before the category rows.
     */
    private int mRowOffset = 0;

    public static AppLayoutContentWrapperFragment newInstance(AppLayout appLayout) {
        AppLayoutContentWrapperFragment fragment = new AppLayoutContentWrapperFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_APP_LAYOUT, appLayout);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            appLayout = (AppLayout) getArguments().getSerializable(ARG_APP_LAYOUT);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement OnItemClickListener, or the cast fails; the reference
        // goes to the wrapper adapter in onCreateView.
        onItemClickListener = (OnItemClickListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        onItemClickListener = null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_layout_content_wrapper, container, false);
        mSubTabs = view.findViewById(R.id.app_layout_wrapper_tabs);
        mRecyclerView = view.findViewById(R.id.app_layout_wrapper_rv);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Color.parseColor throws on a null or badly formed value; the fragment then keeps the
        // layout's own background.
        try {
            view.setBackgroundColor(Color.parseColor(appLayout.getMainBackgroundColor()));
        } catch (Exception ignored) {
        }

        List<CategoryDTO> rows = new ArrayList<>();
        // The wrapper adapter turns position 0 into the continue-watching row; a null entry keeps
        // the place.
        if (appLayout.getContinueWatching()) {
            rows.add(null);
            mRowOffset = 1;
        }
        rows.addAll(appLayout.getDropdownCategories());
        mRecyclerView.setAdapter(new AppLayoutWrapperAdapter(getContext(), rows, appLayout, onItemClickListener));

        // Tabs follow the dropdown categories in order, so tab i matches category i; the listener
        // is added only afterwards, so adding tabs scrolls nothing.
        for (CategoryDTO category : appLayout.getDropdownCategories()) {
            mSubTabs.addTab(mSubTabs.newTab().setText(CategoryUtil.getTitle(getContext(), category)));
        }
        mSubTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mSubTabPosition = tab.getPosition();
                scrollToSubTab();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                scrollToSubTab();
            }
        });
        // Replays the kept position now that tabs exist, e.g. 2 set earlier selects the third tab.
        setSubTabPosition(mSubTabPosition);
        return view;
    }

    /**
     * Selects the sub-tab; before the view exists the position is kept for onCreateView.
     */
    public void setSubTabPosition(int position) {
        mSubTabPosition = position;
        // Out-of-range or pre-view positions are still stored, so getSubTabPosition returns them
        // as given.
        if (mSubTabs == null || position < 0 || position >= mSubTabs.getTabCount()) {
            return;
        }
        TabLayout.Tab tab = mSubTabs.getTabAt(position);
        if (tab != null) {
            tab.select();
        }
        // Scrolls directly as well, so the row is shown whichever listener callback select()
        // fires.
        scrollToSubTab();
    }

    public int getSubTabPosition() {
        return mSubTabPosition;
    }

    private void scrollToSubTab() {
        // E.g. with continue watching on, tab 1 scrolls to row 2; offset 0 puts that row's top at
        // the top of the list.
        if (mRecyclerView != null && mRecyclerView.getLayoutManager() != null) {
            ((LinearLayoutManager) mRecyclerView.getLayoutManager())
                    .scrollToPositionWithOffset(mSubTabPosition + mRowOffset, 0);
        }
    }
}
