package com.garrilin.streannott.util;

import android.graphics.Color;

/**
 * Text colour helpers.
 */
public class TextUtils {

    /**
     * Black or white, whichever reads better on the given background colour.
     */
    public static int getContrastColor(int color) {
        // perceived brightness (ITU-R BT.601)
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance > 0.5 ? Color.BLACK : Color.WHITE;
    }
}
