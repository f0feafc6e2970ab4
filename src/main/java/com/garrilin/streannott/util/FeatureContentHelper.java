/*
 * Builds a scrolling row of the reseller's featured images. Each image is sized to a fixed share
 * of the screen width at 16:9 and loaded through ImageUtil. A tap logs the item and passes the
 * item, its index and the whole list to the Context when the Context implements
 * OnItemClickListener. With no featured list, the empty scroll view is still returned, so the
 * caller can always add the result.
 */
package com.garrilin.streannott.util;

import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garrilin.streannott.listener.OnItemClickListener;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.model.reseller.ResellerDTO;

import java.util.List;

/**
 * Builds the featured-content header of the news and shows grids: a horizontal row of the
 * reseller's featured images, itemsPerScreen of them across the screen width. A tap is handed to
 * the host when it is an OnItemClickListener.
 */
public class FeatureContentHelper {
    private static final String TAG = "FeatureContentHelper";

    public static View createFeatureContent(Context context, ResellerDTO reseller, int itemsPerScreen) {
        HorizontalScrollView scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // HorizontalScrollView takes a single child, so the images go into this row rather than
        // into the scroll view itself.
        scrollView.addView(row);

        final List<FeaturedContentDTO> items = reseller.getFeaturedContents();
        if (items == null) {
            return scrollView;
        }
        // max(1, …) keeps zero or negative counts from dividing by zero and treats them as one
        // image per screen. For example, a 1080 px screen with 3 per screen gives width 360.
        int width = context.getResources().getDisplayMetrics().widthPixels / Math.max(1, itemsPerScreen);
        // Integer math rounds down: 360 × 9 / 16 = 202.5, which becomes 202 px high.
        int height = width * 9 / 16;
        for (int i = 0; i < items.size(); i++) {
            final FeaturedContentDTO item = items.get(i);
            // A final copy of i, because the click lambda cannot capture the changing loop
            // variable.
            final int position = i;
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setLayoutParams(new LinearLayout.LayoutParams(width, height));
            ImageUtil.setImage(image, item.getImage());
            image.setOnClickListener(v -> {
                Logger.log(TAG + " clicked " + item.getId());
                if (context instanceof OnItemClickListener) {
                    ((OnItemClickListener) context).onItemClick(item, position, items, null);
                }
            });
            row.addView(image);
        }
        return scrollView;
    }
}
