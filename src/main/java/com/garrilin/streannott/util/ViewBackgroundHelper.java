package com.garrilin.streannott.util;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * Backgrounds drawn in code.
 */
public class ViewBackgroundHelper {
    private static final float CORNER_RADIUS_DP = 6;

    /**
     * Gives the view a solid background of the given colour with rounded corners.
     */
    public static void setRoundedBackground(View view, int color, Context context) {
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setColor(color);
        background.setCornerRadius(CORNER_RADIUS_DP * context.getResources().getDisplayMetrics().density);
        view.setBackground(background);
    }
}
