package com.garrilin.streannott.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.garrilin.streannott.R;
import com.garrilin.streannott.fragment.NewsFragment;
import com.garrilin.streannott.fragment.ShowsCategoriesFragment;
import com.garrilin.streannott.fragment.ShowsDetailsFragment;
import com.garrilin.streannott.fragment.VodCategoryFragment;
import com.garrilin.streannott.fragment.VodDetailsFragment;
import com.garrilin.streannott.model.content.Category;
import com.garrilin.streannott.model.content.CategoryDTO;
import com.garrilin.streannott.model.content.Show;
import com.garrilin.streannott.model.content.ShowDTO;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.model.content.VideoOnDemandDTO;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Host of the VOD sections, chosen by the "from" extra: "movies" pages through the VOD categories,
 * "tvshows" shows the show categories in show_root_frame, "tvnews" the news grid in
 * news_root_frame. An "intentVod" extra (a ShowDTO for shows, a VideoOnDemandDTO for news) opens
 * its details over the section, and back returns to the section.
 */
public class VodActivityPager extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_pager);

        // The fragment manager restores the fragments of a recreated activity itself.
        if (savedInstanceState != null) {
            return;
        }
        String from = getIntent().getStringExtra("from");
        if ("tvshows".equals(from)) {
            findViewById(R.id.show_root_frame).setVisibility(View.VISIBLE);
            getSupportFragmentManager().beginTransaction().replace(R.id.show_root_frame, ShowsCategoriesFragment.newInstance()).commit();
            ShowDTO show = (ShowDTO) getIntent().getSerializableExtra("intentVod");
            if (show != null) {
                openDetails(R.id.show_root_frame, ShowsDetailsFragment.newInstance(new Show(show)));
            }
        } else if ("tvnews".equals(from)) {
            findViewById(R.id.news_root_frame).setVisibility(View.VISIBLE);
            getSupportFragmentManager().beginTransaction().replace(R.id.news_root_frame, NewsFragment.newInstance()).commit();
            VideoOnDemandDTO news = (VideoOnDemandDTO) getIntent().getSerializableExtra("intentVod");
            if (news != null) {
                openDetails(R.id.news_root_frame, VodDetailsFragment.newInstance(new VideoOnDemand(news, null)));
            }
        } else {
            ViewPager pager = findViewById(R.id.vod_pager);
            pager.setVisibility(View.VISIBLE);
            pager.setAdapter(new CategoriesPagerAdapter(vodCategories()));
        }
    }

    private void openDetails(int containerId, Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(containerId, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * The categories of the stored VODs that have VODs, except show categories, by category order.
     */
    private List<Category> vodCategories() {
        List<Category> categories = new ArrayList<>();
        Map<String, List<VideoOnDemandDTO>> vodsCategories = SharedPreferencesHelper.getVodsCategories();
        List<VideoOnDemandDTO> vods = SharedPreferencesHelper.getVods();
        if (vodsCategories == null || vods == null) {
            return categories;
        }
        List<String> added = new ArrayList<>();
        for (VideoOnDemandDTO vod : vods) {
            if (vod.getCategories() == null) {
                continue;
            }
            for (CategoryDTO category : vod.getCategories()) {
                // Show categories belong to the shows section, not to the movie pages.
                if ("show".equals(category.getType())) {
                    continue;
                }
                if (vodsCategories.containsKey(category.getId()) && !added.contains(category.getId())) {
                    added.add(category.getId());
                    categories.add(new Category(category));
                }
            }
        }
        Collections.sort(categories, (a, b) -> Integer.compare(a.getOrder(), b.getOrder()));
        return categories;
    }

    @Override
    public void onBackPressed() {
        // Details opened over a section go back to the section first.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * One page per VOD category, titled with the category name.
     */
    private class CategoriesPagerAdapter extends FragmentPagerAdapter {
        private final List<Category> categories;

        CategoriesPagerAdapter(List<Category> categories) {
            super(getSupportFragmentManager());
            this.categories = categories;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return VodCategoryFragment.newInstance(categories.get(position).getId());
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categories.get(position).getName();
        }
    }
}
