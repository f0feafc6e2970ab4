/*
 * Shows a list of FeaturedContentDTO items as thumbnails, styled by one AppLayout that applies to
 * every row: an optional title with parsed colours, active-user and like counters for some content
 * types, and a play icon. onBindViewHolder fills each holder from its item and the layout flags. A
 * tap on the thumbnail is sent to the OnItemClickListener with the item, the holder's current
 * position, the whole list and the layout. Once the adapter is attached, a key listener on the
 * RecyclerView moves the selectedItem index with left and right D-pad presses and scrolls the list
 * to that index.
 */
package com.garrilin.streannott.application_layout.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.listener.OnItemClickListener;
import com.garrilin.streannott.model.content.AppLayout;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.util.ImageUtil;

import java.util.List;

public class AppLayoutContentAdapter extends RecyclerView.Adapter<AppLayoutContentAdapter.ViewHolder> {

    private final AppLayout appLayout;
    private Context context;
    private List<FeaturedContentDTO> data;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Index of the D-pad selection, starting at 0. Only tryMoveSelection and itemClick change it,
     * and both keep it inside 0 to size-1.
     */
    private int selectedItem = 0;

    public AppLayoutContentAdapter(Context context, List<FeaturedContentDTO> data, AppLayout appLayout, OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
        this.context = context;
        this.data = data;
        this.appLayout = appLayout;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_layout_content, parent, false);
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        FeaturedContentDTO featuredContentDTO = data.get(position);
        //THUMBS
        if (TextUtils.isEmpty(featuredContentDTO.getImage())) {
            holder.contentIv.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.default_channel_logo));
        } else {
            ImageUtil.setImage(holder.contentIv, featuredContentDTO.getImage());
        }
        // The same AppLayout serves every row, so every holder gets the same right-hand gap. Zero
        // leaves the padding from the inflated layout in place.
        if (appLayout.getDynamicSpaceBetweenImages() != 0) {
            holder.contentIv.setPadding(0, 0, appLayout.getDynamicSpaceBetweenImages(), 0);
        }
        // Counters appear only for these five content types. Every branch sets the visibility of
        // both counters explicitly, so a recycled holder never keeps counts from its previous
        // item. A count of 0 hides its counter even when its flag is on.
        if (appLayout.getShowInfoForActiveUsers() || appLayout.getShowInfoForLikes()) {
            if ("channel".equals(featuredContentDTO.getType()) || "radio".equals(featuredContentDTO.getType()) || "vod".equals(featuredContentDTO.getType()) || "show".equals(featuredContentDTO.getType()) || "news".equals(featuredContentDTO.getType())) {
                if (appLayout.getShowInfoForActiveUsers() && featuredContentDTO.getActiveUsers() > 0) {
                    holder.item_main_views.setVisibility(View.VISIBLE);
                    holder.item_main_views.setText(String.valueOf(featuredContentDTO.getActiveUsers()));
                } else
                    holder.item_main_views.setVisibility(View.GONE);
                if (appLayout.getShowInfoForLikes() && featuredContentDTO.getLikes() > 0) {
                    holder.item_like_wrapper.setVisibility(View.VISIBLE);
                    holder.item_main_likes.setText(String.valueOf(featuredContentDTO.getLikes()));
                    // The heart is drawn below the like count: filled when the user has liked the
                    // item, outlined otherwise.
                    if (featuredContentDTO.isLikedByUser())
                        holder.item_main_likes.setCompoundDrawablesWithIntrinsicBounds(null, null, null, ContextCompat.getDrawable(context, R.drawable.ic_heart_full_24dp));
                    else
                        holder.item_main_likes.setCompoundDrawablesWithIntrinsicBounds(null, null, null, ContextCompat.getDrawable(context, R.drawable.ic_heart_24dp));
                } else
                    holder.item_like_wrapper.setVisibility(View.GONE);
            } else {
                holder.item_like_wrapper.setVisibility(View.GONE);
                holder.item_main_views.setVisibility(View.GONE);
            }
        } else {
            holder.item_like_wrapper.setVisibility(View.GONE);
            holder.item_main_views.setVisibility(View.GONE);
        }

        if (appLayout.getShowTitles()) {
            holder.contentTv.setText(featuredContentDTO.getName());
            // Any exception thrown while parsing a null or malformed colour string is swallowed.
            // The TextView then keeps the colour it already had from the layout or from an earlier
            // bind.
            try {
                holder.contentTv.setBackgroundColor(Color.parseColor(appLayout.getTitleBackgroundColor()));
            } catch (Exception ignored) {
            }
            try {
                holder.contentTv.setTextColor(Color.parseColor(appLayout.getTitleColor()));
            } catch (Exception ignored) {
            }
            holder.contentTv.setVisibility(View.VISIBLE);
        } else {
            holder.contentTv.setVisibility(View.GONE);
        }

        //CLICK
        holder.contentIv.setOnClickListener((v) -> {

            // The position is read when the click happens, not when the holder was bound, so it
            // follows any moves made since binding. It is RecyclerView.NO_POSITION (-1) while the
            // holder is being removed.
            mOnItemClickListener.onItemClick(featuredContentDTO, holder.getAdapterPosition(), data, appLayout);

        });

        holder.playIcon.setVisibility(featuredContentDTO.isShowPlayerIcon() ? View.VISIBLE : View.GONE);
    }

    @Override
    public long getItemId(int position) {
        // The id is the hash of getId(). Two different ids with equal hashes map to the same item
        // id, and a null id throws here.
        return data.get(position).getId().hashCode();
    }

    private void itemClick(int position) {
        // The modulo folds the position into the list range. With 5 items, position 7 gives 2. An
        // empty list would throw ArithmeticException.
        selectedItem = position % data.size();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView contentIv;
        public final TextView item_main_views;
        public final TextView item_main_likes;
        private final TextView contentTv;
        public final LinearLayout item_like_wrapper;
        private final ImageView playIcon;

        public ViewHolder(View view) {
            super(view);
            view.setClickable(true);
            contentIv = view.findViewById(R.id.item_app_layout_content_iv);
            contentTv = view.findViewById(R.id.item_app_layout_mixed_content_tv);
            item_main_views = view.findViewById(R.id.item_main_views);
            item_main_likes = view.findViewById(R.id.item_main_likes);
            item_like_wrapper = view.findViewById(R.id.item_like_wrapper);
            playIcon = view.findViewById(R.id.item_app_layout_mixed_content_play_icon);
            // The thumbnail can take D-pad focus, but it is not focusable in touch mode, so a tap
            // fires its click at once instead of first taking focus.
            contentIv.setFocusable(true);
            contentIv.setFocusableInTouchMode(false);
        }

        @Override
        public void onClick(View view) {
            itemClick(getLayoutPosition());
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // This replaces any key listener already set on the RecyclerView. Only ACTION_DOWN for
        // left and right is handled. Returning false lets the normal focus search handle every
        // other key.
        recyclerView.setOnKeyListener((v, keyCode, event) -> {

            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    return tryMoveSelection(layoutManager, 1);
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    return tryMoveSelection(layoutManager, -1);
                }
            }

            return false;
        });
    }

    /**
     * Moves the selection by one step and consumes the key only if the new index is in range. With
     * 4 items and selectedItem 3, +1 gives 4, which is not below 4, so it returns false and the
     * selection stays. Only the newly selected row is notified; the old one is not rebound.
     */
    private boolean tryMoveSelection(RecyclerView.LayoutManager layoutManager, int direction) {
        int tryFocusItem = selectedItem + direction;

        if (tryFocusItem >= 0 && tryFocusItem < getItemCount()) {
            selectedItem = tryFocusItem;
            notifyItemChanged(selectedItem);
            layoutManager.scrollToPosition(selectedItem);
            return true;
        }

        return false;
    }
}
