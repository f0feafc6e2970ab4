/*
 * Lists other playable items next to a currently chosen one, each row with a 16:9 image, title,
 * description and short date. The row whose id equals the chosen item's id is kept in the list but
 * collapsed to zero height. Clicking any row passes that item and the whole list to the listener.
 * setClickedItem swaps the chosen item and rebinds every row. Right and down move a tracked index
 * forward, left and up move it back, and the list scrolls to the new index.
 */
package com.garrilin.streannott.application_layout.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.model.content.AppLayout;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.util.ImageUtil;

import java.util.Calendar;
import java.util.List;

public class AppLayoutPlayerAdapter extends RecyclerView.Adapter<AppLayoutPlayerAdapter.ViewHolder> {

    private final List<FeaturedContentDTO> mData;
    private final OnAdapterInteractionListener mListener;
    private final Context mContext;
    private final AppLayout mAppLayout;
    private int mSelectedItem;
    private RecyclerView mRecyclerView;
    /**
     * Item whose row is hidden; it must be non-null before binding because its id is read for
     * every row.
     */
    private FeaturedContentDTO mItem;

    public interface OnAdapterInteractionListener {
        void play(FeaturedContentDTO item, List<FeaturedContentDTO> items);
    }

    public AppLayoutPlayerAdapter(Context context, List<FeaturedContentDTO> data, AppLayout appLayout, OnAdapterInteractionListener listener, FeaturedContentDTO item) {
        mContext = context;
        mData = data;
        mAppLayout = appLayout;
        mListener = listener;
        mItem = item;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_app_layout_player_content, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FeaturedContentDTO item = mData.get(position);

        // The clicked item is collapsed so it is not listed twice
        if(item.getId().equals(mItem.getId())) {
            // Collapsing instead of removing keeps adapter positions equal to mData indices, which
            // onClick and tryMoveSelection rely on.
            holder.itemView.getLayoutParams().height = 0;
            holder.itemView.requestLayout();
            return;
        } else {
            // Restores the height because a holder reused from the collapsed row would otherwise
            // stay at zero.
            holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.itemView.requestLayout();
        }

        setImage(holder.playerImage, item);
        holder.title.setText(item.getName());
        holder.desc.setText(item.getDescription());
        holder.date.setText(getDate(item));
    }

    private String getDate(FeaturedContentDTO item) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(item.getDate());
        // Calendar.MONTH is zero-based, hence the +1; nothing is zero-padded, so day 5 of the
        // third month gives "5/3/" followed by the last two digits of the year.
        return calendar.get(Calendar.DAY_OF_MONTH) +
                "/" + (calendar.get(Calendar.MONTH)+1) +
                "/" + String.valueOf(calendar.get(Calendar.YEAR)).substring(2);
    }

    private void setImage(ImageView iv, FeaturedContentDTO item) {
        // Waits for a layout pass so the measured width is known; the listener removes itself, so
        // it runs once for each bind.
        iv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                iv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
                // Integer division happens before the multiplication, so a width of 1000 gives
                // 62*9 = 558, not 562.
                layoutParams.height = iv.getMeasuredWidth() / 16 * 9;
                iv.setLayoutParams(layoutParams);
                // Same fallback order as the play list: player image, then title image, then plain
                // image.
                if (!TextUtils.isEmpty(item.getImagePlayer())) {
                    ImageUtil.setThumbnail(iv, item.getImagePlayer());
                } else if (!TextUtils.isEmpty(item.getTitleImage())) {
                    ImageUtil.setThumbnail(iv, item.getTitleImage());
                } else if (!TextUtils.isEmpty(item.getImage())) {
                    ImageUtil.setThumbnail(iv, item.getImage());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
        recyclerView.setOnKeyListener((v, keyCode, event) -> {
            final RecyclerView.LayoutManager recyclerViewLayoutManager = recyclerView.getLayoutManager();

            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    return tryMoveSelection(recyclerViewLayoutManager, 1);
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    return tryMoveSelection(recyclerViewLayoutManager, -1);
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    return tryMoveSelection(recyclerViewLayoutManager, 1);
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    return tryMoveSelection(recyclerViewLayoutManager, -1);
                }
            }

            return false;
        });
    }

    private boolean tryMoveSelection(RecyclerView.LayoutManager lm, int direction) {
        int tryFocusItem = mSelectedItem + direction;

        if (tryFocusItem >= 0 && tryFocusItem < getItemCount()) {
            mSelectedItem = tryFocusItem;
            notifyItemChanged(mSelectedItem);
            lm.scrollToPosition(mSelectedItem);
            return true;
        }

        return false;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView playerImage;
        final TextView title;
        final TextView desc;
        final TextView date;
        final View wrapper;

        public ViewHolder(final View itemView) {
            super(itemView);
            itemView.setClickable(true);
            playerImage = itemView.findViewById(R.id.item_player_img);
            title = itemView.findViewById(R.id.item_player_title);
            desc = itemView.findViewById(R.id.item_player_desc);
            date = itemView.findViewById(R.id.item_player_date);
            wrapper = itemView.findViewById(R.id.item_player_wrapper);

            // Ends up focusable; the false call is overridden straight away.
            itemView.setFocusable(false);
            itemView.setFocusable(true);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Plays whatever item sits at the layout position, with the full list for context.
            mListener.play(mData.get(getLayoutPosition()), mData);
        }
    }

    /**
     * Rebinds every row so the previous chosen row expands again and the new one collapses.
     */
    public void setClickedItem(FeaturedContentDTO item) {
        mItem = item;
        notifyDataSetChanged();
    }
}
