/*
 * RecyclerView adapter that shows search results from a caller-supplied list, each row with a
 * name, an image and a fall-down entry animation. A tap on a row hands its item to the Listener.
 * The list is held by reference, so the caller must notify the adapter after changing it.
 */
package com.garrilin.streannott.adapter.normal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;

import java.util.List;

public class SearchContentAdapter extends RecyclerView.Adapter<SearchContentAdapter.ViewHolder> {
    private Context mContext;
    /**
     * Shared with the caller, not copied; getItemCount and onBindViewHolder read it directly.
     */
    private final List<FeaturedContentDTO> mData;
    private final SearchContentAdapter.Listener mCallback;

    public SearchContentAdapter(Context context, List<FeaturedContentDTO> mData, SearchContentAdapter.Listener mCallback) {
        this.mContext = context;
        this.mData = mData;
        this.mCallback = mCallback;
    }

    @NonNull
    @Override
    public SearchContentAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the parent's context, while mContext is used for resources and the
        // animation.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search, parent, false);
        return new SearchContentAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SearchContentAdapter.ViewHolder holder, int position) {
        FeaturedContentDTO item = mData.get(position);
        if (holder.item_main_layout_tv != null) {
            holder.item_main_layout_tv.setText(item.getName());
        }
        if (holder.item_main_layout_image != null) {
            // A non-blank URL loads through Picasso, showing the transparent placeholder until it
            // arrives. Otherwise the default logo is decoded from resources on every bind.
            if (item.getImage() != null && !item.getImage().trim().equals("")) {
                Picasso.get().load(item.getImage()).placeholder(R.drawable.channel_transparent_placeholder).into(holder.item_main_layout_image);
            } else {
                Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.default_channel_logo);
                holder.item_main_layout_image.setImageBitmap(bitmap);
            }
        }
        // The listener is set again on each bind, so it captures the item bound at that time
        // rather than the item of an earlier bind of this holder.
        holder.itemView.setOnClickListener(view -> {
            mCallback.onItemClick(item);
        });
        // Runs on every bind, so rows animate again each time they are rebound while scrolling,
        // not only when they first appear.
        setAnimation(holder.itemView);
    }

    private void setAnimation(View itemView) {
        itemView.setAnimation(AnimationUtils.loadAnimation(mContext,
                R.anim.item_fall_down));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View view;
        public final ImageView item_main_layout_image;
        public final TextView item_main_layout_tv;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            item_main_layout_image = view.findViewById(R.id.item_main_layout_image);
            item_main_layout_tv = view.findViewById(R.id.item_main_layout_tv);
        }
    }

    /**
     * Callback that receives the result the user tapped.
     */
    public interface Listener {
        void onItemClick(FeaturedContentDTO item);
    }
}
