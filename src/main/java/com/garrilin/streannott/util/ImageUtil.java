package com.garrilin.streannott.util;

import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Loads images from URLs into views.
 */
public class ImageUtil {

    /**
     * Loads the image at full size; an empty URL clears the view.
     */
    public static void setImage(ImageView imageView, String url) {
        if (android.text.TextUtils.isEmpty(url)) {
            imageView.setImageDrawable(null);
            return;
        }
        Picasso.get().load(url).into(imageView);
    }

    /**
     * Loads the image scaled down to the view's size; an empty URL clears the view.
     */
    public static void setThumbnail(ImageView imageView, String url) {
        if (android.text.TextUtils.isEmpty(url)) {
            imageView.setImageDrawable(null);
            return;
        }
        Picasso.get().load(url).fit().centerCrop().into(imageView);
    }
}
