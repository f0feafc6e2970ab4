/*
 * One page of the VOD pager: a grid of the VODs stored for one category. newInstance puts the
 * category id in the arguments, and onCreateView builds the list from the VOD map in shared
 * preferences and hands it to VodsAdapter. Each VideoOnDemand is made from its DTO together with
 * the entry of this category inside that DTO.
 */
package com.garrilin.streannott.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.adapter.recycler.VodsAdapter;
import com.garrilin.streannott.model.content.CategoryDTO;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.model.content.VideoOnDemandDTO;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A page of VodActivityPager: the grid of the stored VODs of one category. A tap opens the VOD's
 * details.
 */
public class VodCategoryFragment extends Fragment {

    /**
     * The fragment has to be created through newInstance, because onCreateView reads this argument
     * without a null check.
     */
    private static final String ARG_CATEGORY_ID = "categoryId";

    public static VodCategoryFragment newInstance(String categoryId) {
        VodCategoryFragment fragment = new VodCategoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CATEGORY_ID, categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vod_category, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.vod_category_recycler);
        // The column count comes from Helper for the current activity's screen.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), Helper.calculateColumnsLayoutGrid(getActivity())));
        List<VideoOnDemand> vods = categoryVods(getArguments().getString(ARG_CATEGORY_ID));
        // The same list is passed in both list positions.
        recyclerView.setAdapter(new VodsAdapter(getActivity(), vods, "movies", vods));
        return view;
    }

    /**
     * The category's VODs, each with that category.
     */
    private List<VideoOnDemand> categoryVods(String categoryId) {
        List<VideoOnDemand> vods = new ArrayList<>();
        Map<String, List<VideoOnDemandDTO>> vodsCategories = SharedPreferencesHelper.getVodsCategories();
        // A missing map or category gives an empty list, so the grid is shown with no items.
        if (vodsCategories == null || vodsCategories.get(categoryId) == null) {
            return vods;
        }
        for (VideoOnDemandDTO dto : vodsCategories.get(categoryId)) {
            // Stays null when the DTO has no category with this id.
            CategoryDTO category = null;
            if (dto.getCategories() != null) {
                for (CategoryDTO item : dto.getCategories()) {
                    // When the id appears more than once, the last match wins.
                    if (categoryId.equals(item.getId())) {
                        category = item;
                    }
                }
            }
            // Keeps the order stored in the map for this category.
            vods.add(new VideoOnDemand(dto, category));
        }
        return vods;
    }
}
