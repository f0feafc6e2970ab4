/*
 * A FrameLayout that shows one auto-advancing image carousel built from a TabLayoutContent's
 * featured items, taking the portrait or landscape list by current orientation and falling back to
 * the other. The content and click listener are stored so onConfigurationChanged can rebuild the
 * carousel after rotation. A click maps the carousel position back to the featured item at the
 * same index.
 */
package com.garrilin.streannott.application_layout;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvomex.carousel.HorizontalCarousel;
import com.zalvomex.carousel.SimpleCarouselAdapter;
import com.zalvomex.infiniterecyclerview.InfiniteRecyclerView;
import com.zalvomex.infiniterecyclerview.SimpleInfiniteAdapter;
import com.garrilin.streannott.listener.OnItemClickListener;
import com.garrilin.streannott.model.content.TabLayoutContent;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;

import java.util.LinkedList;
import java.util.List;

public class TabLayoutToolbar extends FrameLayout {

    private static final String INFINITE = "infinite";
    private static final String FIT = "fit";
    public static final String _3D = "3d";
    private Context context;
    private TabLayoutContent tabLayoutContent;
    private OnItemClickListener onItemClickListener;
    /**
     * Full width and wrapped height; applied only to the horizontal carousel.
     */
    private LayoutParams layoutParams;

    public TabLayoutToolbar(@NonNull Context context) {
        super(context);
        init(context);
    }

    public TabLayoutToolbar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TabLayoutToolbar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setFeaturedContent(TabLayoutContent content,
                                   OnItemClickListener onItemClickListener) {
        this.tabLayoutContent = content;
        this.onItemClickListener = onItemClickListener;
        // When content is null or has no featured flag, the current children are left in place.
        if (content != null && content.getHasFeaturedContent()) {
            List<String> urls = new LinkedList<>();

            List<FeaturedContentDTO> items;

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                items = content.getFeaturedContent();
                if (items == null || items.size() == 0) {
                    items = content.getLandscapeFeaturedContent();

                }
            } else {
                items = content.getLandscapeFeaturedContent();
                if (items == null || items.size() == 0) {
                    items = content.getFeaturedContent();

                }
            }

            // Returning before removeAllViews keeps any earlier carousel when neither list has
            // items.
            if (items == null || items.size() == 0) {
                return;
            }

            // Image URLs are added in item order, so a carousel position indexes clickItems
            // directly.
            for (FeaturedContentDTO item: items) {
                urls.add(item.getImage());
            }
            removeAllViews();
            final List<FeaturedContentDTO> clickItems = items;
            // A type equal to "fit" in any letter case builds the horizontal carousel; any other,
            // empty or null type builds the infinite one.
            if(!TextUtils.isEmpty(content.getFeaturedContentType()) &&  content.getFeaturedContentType().toLowerCase().equals(FIT)){
                HorizontalCarousel carousel = new HorizontalCarousel(context);
                carousel.setLayoutParams(layoutParams);
                carousel.setAdapter(new SimpleCarouselAdapter(context, urls,
                        (tag, color, position) -> onItemClickListener.onItemClick(
                                clickItems.get(position), position, null, null)));
                // Both carousel kinds start their timer with the same value, 5000.
                carousel.startTimer(5000);
                addView(carousel);
            } else {//if is not FIT use infinite carousel
                InfiniteRecyclerView carousel = new InfiniteRecyclerView(context);
                carousel.setAdapter(new SimpleInfiniteAdapter(context, urls,
                        (position, color) -> onItemClickListener.onItemClick(
                                clickItems.get(position), position, null, null)));
                carousel.startTimer(5000);
                addView(carousel);
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds with the stored content so the other orientation's list is picked.
        setFeaturedContent(tabLayoutContent, onItemClickListener);
    }
}
