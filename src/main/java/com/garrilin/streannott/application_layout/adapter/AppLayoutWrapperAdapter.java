/*
 * Builds the outer list of a layout screen from categories. When the AppLayout enables continue
 * watching, position 0 holds the shared continue-watching view, or an empty View if nothing was
 * last played. Other rows become horizontal category rows that HorizontalCategoryItemView creates
 * and fills with the layout and click listener. Item ids come from hashes of category ids.
 */
package com.garrilin.streannott.application_layout.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.application_layout.ContinueWatchingThumbviewSingleton;
import com.garrilin.streannott.application_layout.HorizontalCategoryItemView;
import com.garrilin.streannott.listener.OnItemClickListener;
import com.garrilin.streannott.model.content.AppLayout;
import com.garrilin.streannott.model.content.CategoryDTO;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.List;

public class AppLayoutWrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<CategoryDTO> data;
    private final OnItemClickListener onItemClickListener;
    private final Context context;
    private final AppLayout appLayout;

    private static final int TYPE_CONTINUE_WATCHING = 0;
    private static final int TYPE_PROFILE_CATEGORIES = 1;
    private static final int TYPE_FEATURED_CONTENT = 3;

    public AppLayoutWrapperAdapter(Context context, List<CategoryDTO> data, AppLayout appLayout, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.data = data;
        this.appLayout = appLayout;
        this.onItemClickListener = onItemClickListener;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The last-played check runs only at creation, so a cached holder keeps its empty or
        // filled view until it is recreated.
        if (viewType == TYPE_CONTINUE_WATCHING) {
            if(SharedPreferencesHelper.getLastPlayedChannel(SharedPreferencesHelper.getLastPlayedType()) == null) {
                return new HorizontalCategoryItemView.ViewHolder(new View(context));
            }
            return new HorizontalCategoryItemView.ViewHolder(ContinueWatchingThumbviewSingleton.getInstance().getView(context));
        } else if (viewType == TYPE_PROFILE_CATEGORIES) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_app_layout_profile_category_content, parent, false);
            return new ProfileCategoryViewHolder(view);
        } else {
            return HorizontalCategoryItemView.inflateViewHolder(parent);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // When this flag is on, index 0 of data is never read here, yet getItemCount still counts
        // it, so the list must hold a placeholder entry for that slot.
        if (appLayout != null && appLayout.getContinueWatching() && position == 0) {
            return TYPE_CONTINUE_WATCHING;
        } else if (data.get(position) instanceof List){
            return TYPE_PROFILE_CATEGORIES;
        } else {
            return TYPE_FEATURED_CONTENT;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The continue-watching view carries its own content, so there is nothing to bind.
        if (getItemViewType(position) == TYPE_CONTINUE_WATCHING) {
            return;
        } else if (getItemViewType(position) != TYPE_PROFILE_CATEGORIES) {
            CategoryDTO category = data.get(position);
            HorizontalCategoryItemView.populateViewHolder(context, appLayout, onItemClickListener, (HorizontalCategoryItemView.ViewHolder) holder, category);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public long getItemId(int position) {
        // A null entry borrows the next entry's id hash, so a null placeholder at index 0 reports
        // the same id as index 1; a null entry must always be followed by a non-null one.
        return data.get(position) != null ? data.get(position).getId().hashCode(): data.get(position + 1).getId().hashCode();
    }
}
