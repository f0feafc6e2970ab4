package com.garrilin.streannott.application_layout.tab_layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.garrilin.streannott.application_layout.AppLayoutContentWrapperFragment;
import com.garrilin.streannott.application_layout.AppLayoutMixedContentFragment;
import com.garrilin.streannott.elements.NonSwipeViewPager;
import com.garrilin.streannott.model.content.AppLayout;

import java.util.List;

/**
 * Tab bar of the main screen. load() builds one pager page per AppLayout: a category-row page for
 * a layout with dropdown categories, otherwise a grid page. Pages use the user-visible-hint
 * behaviour, which AppLayoutMixedContentFragment relies on.
 */
public class AppLayoutTabLayout extends TabLayout {

    private static final String TAG = "AppLayoutTabLayout";
    private final SparseArray<Fragment> mFragments = new SparseArray<>();
    private FragmentManager mFragmentManager;
    private NonSwipeViewPager mViewPager;

    public AppLayoutTabLayout(Context context) {
        super(context);
    }

    public AppLayoutTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppLayoutTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void load(FragmentManager fragmentManager, List<AppLayout> appLayouts, NonSwipeViewPager viewPager, String name) {
        mFragmentManager = fragmentManager;
        mViewPager = viewPager;
        // All pages stay alive, so getFragmentAtPosition finds any tab.
        viewPager.setOffscreenPageLimit(Math.max(1, appLayouts.size()));
        viewPager.setAdapter(new PagerAdapter(fragmentManager, appLayouts));
        setupWithViewPager(viewPager);
    }

    /**
     * The page fragment at a position, or null when it has not been created.
     */
    public Fragment getFragmentAtPosition(int position) {
        return mFragments.get(position);
    }

    /**
     * Drops the pages of the previous load, so a new load creates them from the new layouts.
     */
    public void destroyFragments() {
        if (mViewPager != null) {
            mViewPager.setAdapter(null);
        }
        if (mFragmentManager != null && mFragments.size() > 0 && !mFragmentManager.isStateSaved()) {
            androidx.fragment.app.FragmentTransaction transaction = mFragmentManager.beginTransaction();
            for (int i = 0; i < mFragments.size(); i++) {
                transaction.remove(mFragments.valueAt(i));
            }
            transaction.commitNowAllowingStateLoss();
        }
        mFragments.clear();
    }

    /**
     * A layout with columns is shown as the mixed (staggered) grid.
     */
    private static boolean isMixed(AppLayout appLayout) {
        try {
            Integer columns = appLayout.getColumns();
            return columns != null && columns > 0;
        } catch (Exception e) {
            return false;
        }
    }

    private class PagerAdapter extends FragmentPagerAdapter {

        private final List<AppLayout> mAppLayouts;

        @SuppressWarnings("deprecation")
        PagerAdapter(FragmentManager fm, List<AppLayout> appLayouts) {
            super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
            mAppLayouts = appLayouts;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            AppLayout appLayout = mAppLayouts.get(position);
            if (appLayout.getDropdownCategories() != null && appLayout.getDropdownCategories().size() > 0) {
                return AppLayoutContentWrapperFragment.newInstance(appLayout);
            }
            return AppLayoutMixedContentFragment.newInstance(appLayout, isMixed(appLayout));
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return mAppLayouts == null ? 0 : mAppLayouts.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mAppLayouts.get(position).getNameEn();
        }
    }
}
