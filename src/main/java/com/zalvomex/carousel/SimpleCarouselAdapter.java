/*
 * Builds one ImageView page per URL for a ViewPager. Each page is created on demand, added to the
 * container and returned as its own key object, then removed again when the pager drops it.
 */
package com.zalvomex.carousel;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * One full-width image page per URL, for HorizontalCarousel. A tap reports the page's URL (its
 * tag), its background colour and its index.
 */
public class SimpleCarouselAdapter extends PagerAdapter {

    private final Context mContext;
    private final List<String> mUrls;
    private final OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onItemClick(String tag, int color, int position);
    }

    public SimpleCarouselAdapter(Context context, List<String> urls, OnItemClickListener listener) {
        mContext = context;
        mUrls = urls;
        mListener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the pager shows no pages instead of failing.
        return mUrls == null ? 0 : mUrls.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The black background shows while the image loads and stays for an empty URL, which is
        // why a tap reports black.
        imageView.setBackgroundColor(Color.BLACK);
        String url = mUrls.get(position);
        imageView.setTag(url);
        if (!TextUtils.isEmpty(url)) {
            Picasso.get().load(url).into(imageView);
        }
        // The listener is read at tap time, so a null listener makes taps do nothing; url and
        // position are the values captured when this page was built.
        imageView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onItemClick(url, Color.BLACK, position);
            }
        });
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Pages are keyed by their own view, which is also why destroyItem can cast the key back
        // to a View.
        return view == object;
    }
}
