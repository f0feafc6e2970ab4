/*
 * Binds one category row: it sets the title and an optional title colour, then fetches the
 * category's content and puts a horizontal AppLayoutContentAdapter into the row's nested list.
 * inflateViewHolder creates the holder, and the holder's constructor gives the nested RecyclerView
 * its horizontal layout manager once. populateViewHolder runs on every bind. The holder's
 * categoryId links a bind to the response that arrives later: it is set before the request is
 * queued, and a response is applied only while the holder still carries the same id.
 */
package com.garrilin.streannott.application_layout;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.application_layout.adapter.AppLayoutContentAdapter;
import com.garrilin.streannott.listener.OnItemClickListener;
import com.garrilin.streannott.model.content.AppLayout;
import com.garrilin.streannott.model.content.CategoryDTO;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.util.CategoryUtil;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Row of one category: its title and a horizontal list of the category's content, fetched from
 * the server when the row is bound.
 */
public class HorizontalCategoryItemView {

    /**
     * Prefix for this class's log lines.
     */
    private static final String TAG = "HorizontalCategoryItemView";

    /**
     * attachToRoot is false because the RecyclerView attaches the item view itself.
     */
    public static RecyclerView.ViewHolder inflateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_horizontal_category, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Example: bind to category "a", and "a" is stored, the adapter is cleared and a request is
     * queued. A later rebind to "a" after its list loaded returns at the keep-list check without a
     * new request. A rebind to "b" before the "a" response arrives stores "b", so the "a" response
     * is dropped at the id check.
     */
    public static void populateViewHolder(Context context, AppLayout appLayout, OnItemClickListener onItemClickListener,
                                          ViewHolder holder, CategoryDTO category) {
        if (holder.title == null || category == null) {
            return;
        }
        holder.title.setText(CategoryUtil.getTitle(context, category));
        // Color.parseColor throws on a string it cannot parse; the catch keeps the title's current
        // colour, so a bad colour value never stops the bind.
        if (appLayout != null && !TextUtils.isEmpty(appLayout.getTitleColor())) {
            try {
                holder.title.setTextColor(Color.parseColor(appLayout.getTitleColor()));
            } catch (Exception ignored) {
            }
        }

        // A row already showing this category keeps its list.
        if (category.getId() != null && category.getId().equals(holder.categoryId) && holder.recyclerView.getAdapter() != null) {
            return;
        }
        // Stored before the call is queued so the callback can compare against it; a null id never
        // passes that comparison, so a category without an id never gets a list.
        holder.categoryId = category.getId();
        // Clearing the adapter stops a recycled row from showing the previous category while the
        // request runs; until the response arrives, a rebind to the same category fails the
        // keep-list check and queues another request.
        holder.recyclerView.setAdapter(null);

        // The request carries both tokens from SharedPreferencesHelper plus the category id;
        // enqueue returns at once and the result arrives through the callback.
        AppController.getInstance().getApiInterface()
                .getContentByCategories(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken(), category.getId())
                .enqueue(new Callback<List<FeaturedContentDTO>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<FeaturedContentDTO>> call, @NonNull Response<List<FeaturedContentDTO>> response) {
                        // The holder may have been rebound to another category meanwhile.
                        if (category.getId() == null || !category.getId().equals(holder.categoryId)) {
                            return;
                        }
                        // A non-2xx status or an empty body only logs the HTTP code, and the row
                        // keeps its cleared, empty list.
                        if (response.isSuccessful() && response.body() != null) {
                            holder.recyclerView.setAdapter(new AppLayoutContentAdapter(context, response.body(), appLayout, onItemClickListener));
                        } else {
                            Logger.log(TAG + " getContentByCategories error " + response.code());
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<FeaturedContentDTO>> call, @NonNull Throwable t) {
                        // Failures are only logged; the row's list stays empty.
                        Logger.logError(TAG + " getContentByCategories", t);
                    }
                });
    }

    /**
     * title and recyclerView are looked up once; categoryId is null until the first bind and is
     * the only field that changes afterwards.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final RecyclerView recyclerView;
        String categoryId;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.horizontal_category_title);
            recyclerView = itemView.findViewById(R.id.horizontal_category_rv);
            // The layout manager is set here once, so each bind only has to swap the adapter.
            if (recyclerView != null) {
                recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            }
        }
    }
}
