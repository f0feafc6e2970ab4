/*
 * Supplies one full-size ImageView per banner for the endless banner list. When there are at least
 * two URLs, getItemCount reports Integer.MAX_VALUE, and onBindViewHolder maps each of those
 * positions back onto a URL with position % getRealCount() and loads it with Picasso. Taps report
 * that mapped index, so listeners never see the huge adapter position.
 */
package com.zalvomex.infiniterecyclerview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Image banners that repeat without end: with more than one URL the adapter reports a very large
 * count and maps each position back with position % size.
 */
public class SimpleInfiniteAdapter extends RecyclerView.Adapter<SimpleInfiniteAdapter.ViewHolder> {

    private final Context mContext;
    private final List<String> mUrls;
    private final OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onItemClick(int position, int color);
    }

    /**
     * The list is kept as given, not copied. getItemCount reads its size on every call, so later
     * changes to it show after a notify.
     */
    public SimpleInfiniteAdapter(Context context, List<String> urls, OnItemClickListener listener) {
        mContext = context;
        mUrls = urls;
        mListener = listener;
    }

    public int getRealCount() {
        return mUrls == null ? 0 : mUrls.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return new ViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Example with three URLs: position 7 gives 7 % 3 = 1, the second URL. An empty or null
        // list makes getItemCount return 0, so nothing is bound and this never divides by zero.
        // With a single URL the count is 1 and the result is always 0.
        int realPosition = position % getRealCount();
        String url = mUrls.get(realPosition);
        ImageView imageView = (ImageView) holder.itemView;
        if (!TextUtils.isEmpty(url)) {
            Picasso.get().load(url).into(imageView);
        } else {
            // Clears any image a recycled holder still shows from an earlier banner.
            imageView.setImageDrawable(null);
        }
        // Set on every bind because holders are reused; the lambda captures this bind's
        // realPosition. The color passed is always black, the same as the background set in
        // onCreateViewHolder.
        imageView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onItemClick(realPosition, Color.BLACK);
            }
        });
    }

    @Override
    public int getItemCount() {
        // With one URL the real count is used, so a lone banner is not repeated.
        return getRealCount() > 1 ? Integer.MAX_VALUE : getRealCount();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(ImageView itemView) {
            super(itemView);
        }
    }
}
