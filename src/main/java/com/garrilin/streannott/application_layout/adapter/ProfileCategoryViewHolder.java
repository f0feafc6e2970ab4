/*
 * Holder for the row that contains the horizontal list of profile categories; the nested
 * RecyclerView is looked up once when the row is created.
 */
package com.garrilin.streannott.application_layout.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.garrilin.streannott.R;

/**
 * Row holding the horizontal list of profile categories.
 */
public class ProfileCategoryViewHolder extends RecyclerView.ViewHolder {

    RecyclerView recyclerView;

    public ProfileCategoryViewHolder(View itemView) {
        super(itemView);
        recyclerView = itemView.findViewById(R.id.profile_category_rv);
    }
}
