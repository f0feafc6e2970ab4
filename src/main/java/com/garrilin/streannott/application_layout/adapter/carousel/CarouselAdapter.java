/*
 * PagerAdapter that inflates one image page per item when the pager asks for it. It adds the page
 * to the container and returns the view itself as the page key. isViewFromObject is therefore an
 * identity check, and destroyItem removes that same view. Each page can take focus, carries TAG,
 * and on a click reports the item, its position and the whole list, with no AppLayout.
 */
package com.garrilin.streannott.application_layout.adapter.carousel;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.garrilin.streannott.R;
import com.garrilin.streannott.listener.OnItemClickListener;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.util.ImageUtil;

import java.util.List;

/**
 * Pages of the 3D featured carousel, one image per item. Pages are tagged "PagerAdapter" so the
 * D-pad handling knows the carousel has focus.
 */
public class CarouselAdapter extends PagerAdapter {

    public static final String TAG = "PagerAdapter";
    private final Context mContext;
    private final List<FeaturedContentDTO> mItems;
    private final OnItemClickListener mOnItemClickListener;

    public CarouselAdapter(Context context, List<FeaturedContentDTO> items, OnItemClickListener onItemClickListener) {
        mContext = context;
        mItems = items;
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getCount() {
        // A null list gives no pages.
        return mItems == null ? 0 : mItems.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_carousel, container, false);
        FeaturedContentDTO item = mItems.get(position);
        ImageView image = view.findViewById(R.id.item_carousel_image);
        // A null or empty image value shows the default logo; otherwise ImageUtil loads it.
        if (TextUtils.isEmpty(item.getImage())) {
            image.setImageResource(R.mipmap.default_channel_logo);
        } else {
            ImageUtil.setImage(image, item.getImage());
        }
        view.setTag(TAG);
        // A focusable page lets the D-pad land on it, and the tag then marks it as a carousel
        // page.
        view.setFocusable(true);
        // The item and position are fixed when the page is created; the AppLayout argument is
        // always null here.
        view.setOnClickListener(v -> mOnItemClickListener.onItemClick(item, position, mItems, null));
        // instantiateItem must add the page itself, because the pager expects the returned key
        // view to be inside the container.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // object is the view returned by instantiateItem, so the cast holds.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
