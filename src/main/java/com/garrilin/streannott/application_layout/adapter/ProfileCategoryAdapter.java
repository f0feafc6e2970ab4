/*
 * RecyclerView adapter over a list of categories. onCreateViewHolder inflates a row with an image
 * and a title, and onBindViewHolder fills that row. A tap passes the category, its current
 * position, the whole list and the AppLayout to the OnItemClickListener. The AppLayout may also
 * supply a title colour.
 */
package com.garrilin.streannott.application_layout.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.listener.OnItemClickListener;
import com.garrilin.streannott.model.content.AppLayout;
import com.garrilin.streannott.model.content.CategoryDTO;
import com.garrilin.streannott.util.CategoryUtil;
import com.garrilin.streannott.util.ImageUtil;

import java.util.List;

/**
 * Round category images with their titles; a tap hands the CategoryDTO to the listener.
 */
public class ProfileCategoryAdapter extends RecyclerView.Adapter<ProfileCategoryAdapter.ViewHolder> {

    /**
     * The list is kept as given; getItemCount treats null as empty.
     */
    private final Context mContext;
    private final List<CategoryDTO> mData;
    private final OnItemClickListener mOnItemClickListener;
    private final AppLayout mAppLayout;

    public ProfileCategoryAdapter(Context context, List<CategoryDTO> data, OnItemClickListener onItemClickListener, AppLayout appLayout) {
        mContext = context;
        mData = data;
        mOnItemClickListener = onItemClickListener;
        mAppLayout = appLayout;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_category, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CategoryDTO category = mData.get(position);
        // A null or empty image value shows the default logo; otherwise ImageUtil loads the image
        // into the view. Both branches set the image, so a recycled row never keeps the old
        // picture.
        if (TextUtils.isEmpty(category.getImage())) {
            holder.image.setImageResource(R.mipmap.default_channel_logo);
        } else {
            ImageUtil.setImage(holder.image, category.getImage());
        }
        holder.title.setText(CategoryUtil.getTitle(mContext, category));
        // A colour string that Color.parseColor rejects is ignored, and the title keeps its
        // current colour.
        if (mAppLayout != null && !TextUtils.isEmpty(mAppLayout.getTitleColor())) {
            try {
                holder.title.setTextColor(Color.parseColor(mAppLayout.getTitleColor()));
            } catch (Exception ignored) {
            }
        }
        // The category is fixed when the row is bound, while the position is read at click time;
        // getAdapterPosition gives -1 (NO_POSITION) while the row is not bound to a current
        // position.
        holder.itemView.setOnClickListener(v ->
                mOnItemClickListener.onItemClick(category, holder.getAdapterPosition(), mData, mAppLayout));
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return mData == null ? 0 : mData.size();
    }

    /**
     * Looks up the image and title views once per inflated row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.profile_category_image);
            title = itemView.findViewById(R.id.profile_category_title);
        }
    }
}
