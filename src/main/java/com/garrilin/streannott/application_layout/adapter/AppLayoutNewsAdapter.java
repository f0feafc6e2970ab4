/*
 * Feeds a RecyclerView with featured content rows, where a null entry at index 0 becomes a header
 * row. That header holds the shared continue-watching view, or an empty View when nothing was last
 * played. Every other row inflates one layout that contains both a large featured block and a
 * normal block, and binding shows exactly one of them. Row clicks pass the bound item and its
 * position to the OnItemClickListener. A key listener on the RecyclerView moves a tracked
 * selection index with the left and right D-pad keys and scrolls to it.
 */
package com.garrilin.streannott.application_layout.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.application_layout.ContinueWatchingThumbviewSingleton;
import com.garrilin.streannott.listener.OnItemClickListener;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.util.ImageUtil;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.List;

public class AppLayoutNewsAdapter extends RecyclerView.Adapter<AppLayoutNewsAdapter.ViewHolder> {

    /**
     * May hold null at index 0 to request the header row; replaced wholesale by changeData.
     */
    private List<FeaturedContentDTO> data;
    private final OnItemClickListener onItemClickListener;
    private Context context;
    /**
     * Index moved by the D-pad in tryMoveSelection; starts at 0 and is also set by itemClick.
     */
    private int selectedItem;
    /**
     * Decoded once in the constructor and shared by every row whose item has no image.
     */
    private final Bitmap categoryPlaceholder;
    /**
     * Colour string parsed on every bind; when null, rows keep the colours from the layout.
     */
    private String textColor;

    private static final int TYPE_HEADER = 0;

    public AppLayoutNewsAdapter(Context context, List<FeaturedContentDTO> data, OnItemClickListener onItemClickListener, String textColor) {
        this.onItemClickListener = onItemClickListener;
        this.context = context;
        this.data = data;
        this.textColor = textColor;
        categoryPlaceholder = BitmapFactory.decodeResource(context.getResources(), R.mipmap.default_channel_logo);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Whether a last-played channel exists is checked only when the holder is created, so a
        // cached header holder keeps its choice until it is recreated.
        if(viewType == TYPE_HEADER){
            if(SharedPreferencesHelper.getLastPlayedChannel(SharedPreferencesHelper.getLastPlayedType()) == null) {
                // Header holders wrap views without the row ids, so their fields stay null;
                // onBindViewHolder returns before touching them.
                return new ViewHolder(new View(context));
            }
            return new ViewHolder(ContinueWatchingThumbviewSingleton.getInstance().getView(context));
        }

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_category_content, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // The null and size checks let an empty or missing list fall through to the normal row
        // type instead of calling get(0).
        if(position == 0 && data != null && data.size() > 0 && data.get(0) == null){
            return TYPE_HEADER;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if(getItemViewType(position) == TYPE_HEADER){
            return;
        }
        int pos = holder.getAdapterPosition();

        FeaturedContentDTO item = data.get(pos);
        // The featured block is used only at position 0, so a featured item at position 3 is drawn
        // as a normal row.
        if(pos == 0 && item.getFeatured()) {
            holder.wrapper.setVisibility(View.GONE);
            holder.featuredWrapper.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(item.getImage())) {
                ImageUtil.setThumbnail(holder.featuredImage,item.getImage());
            } else {
                holder.featuredImage.setImageBitmap(categoryPlaceholder);
            }
            holder.featuredText.setText(item.getName());
        } else {
            holder.wrapper.setVisibility(View.VISIBLE);
            holder.featuredWrapper.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(item.getImage())) {
                ImageUtil.setThumbnail(holder.image,item.getImage());
            } else {
                holder.image.setImageBitmap(categoryPlaceholder);
            }
            holder.text.setText(item.getName());

            holder.categoryDescription.setText(item.getDescription());

            // Parsed on each bind; an unparseable string throws, is caught and printed, and the
            // row keeps whatever colour its recycled views already had.
            if(textColor != null) {
                try {
                    int color = Color.parseColor(textColor);
                    holder.text.setTextColor(color);
                    holder.categoryDescription.setTextColor(color);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            // Set on every bind because recycled holders keep the previous row's visibility.
            holder.playIcon.setVisibility(item.isShowPlayerIcon() ? View.VISIBLE : View.GONE);
        }

        // The lambda captures item and pos from this bind, so a later move of the row without
        // rebinding reports the old position.
        holder.itemView.setOnClickListener(v -> onItemClickListener.onItemClick(item, pos, null, null));

        // The fall-down animation is loaded and attached on every bind, so rows animate again
        // whenever they are rebound, including after notifyItemChanged.
        setAnimation(holder.itemView);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    private void itemClick(int adapterPosition) {
        // The modulo keeps the index inside the list, e.g. position 7 with 5 items gives 2.
        selectedItem = adapterPosition % data.size();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // Only ACTION_DOWN for right and left is handled; returning false lets other keys and
        // failed moves continue to normal focus handling.
        recyclerView.setOnKeyListener((v, keyCode, event) -> {
            final RecyclerView.LayoutManager recyclerViewLayoutManager = recyclerView.getLayoutManager();

            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    return tryMoveSelection(recyclerViewLayoutManager, 1);
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    return tryMoveSelection(recyclerViewLayoutManager, -1);
                }
            }

            return false;
        });
    }

    /**
     * Moves the index one step and rebinds and scrolls to it when it stays in range. For example,
     * with selectedItem 0, left gives -1, which is rejected, so false is returned and the key is
     * not consumed.
     */
    private boolean tryMoveSelection(RecyclerView.LayoutManager lm, int direction) {
        int tryFocusItem = selectedItem + direction;

        if (tryFocusItem >= 0 && tryFocusItem < getItemCount()) {
            selectedItem = tryFocusItem;
            notifyItemChanged(selectedItem);
            lm.scrollToPosition(selectedItem);
            return true;
        }

        return false;
    }

    private void setAnimation(View viewToAnimate) {

        Animation animation = AnimationUtils.loadAnimation(context, R.anim.item_fall_down);
        viewToAnimate.setAnimation(animation);
    }

    /**
     * Replaces the list reference and rebinds every row; selectedItem is not reset, so it can
     * point past a shorter new list until the next move.
     */
    public void changeData(List<FeaturedContentDTO> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Looks up both the featured and normal views once, so binding only toggles visibility and
     * fills content.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView image;
        private final TextView text;
        private final TextView categoryDescription;
        private final TextView featuredText;
        private final ImageView featuredImage;
        private final LinearLayout featuredWrapper;
        private final LinearLayout wrapper;
        private final ImageView playIcon;

        public ViewHolder(final View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_category_image);
            text = itemView.findViewById(R.id.item_category_text);
            categoryDescription = itemView.findViewById(R.id.item_category_description);
            featuredText = itemView.findViewById(R.id.item_featured_text);
            featuredImage = itemView.findViewById(R.id.item_featured_iv);
            featuredWrapper = itemView.findViewById(R.id.item_featured);
            wrapper = itemView.findViewById(R.id.item_category_wrapper);
            playIcon = itemView.findViewById(R.id.vod_details_player_play_image);


            itemView.setClickable(true);
            itemView.setFocusable(true);
            // Each row gets its own selector drawable so focus and press states show on that row.
            itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.default_selector));
        }

        @Override
        public void onClick(View view) {
            itemClick(getLayoutPosition());
        }
    }
}
