/*
 * Static helpers that find which tab layout contains an asset id and blend two colours in HSV
 * space.
 */
package com.garrilin.streannott.application_layout;

import android.graphics.Color;

import com.garrilin.streannott.model.content.TabLayoutContent;

public class Util {

    /**
     * Returns the index of the first layout whose content has an item with the given id, skipping
     * layouts with null content, and null when no item matches.
     */
    static Integer findCategoryTabNumber(TabLayoutContent tabLayout, String assetId) {

        for (int i = 0; i < tabLayout.getLayouts().size(); i++) {
            if(tabLayout.getLayouts().get(i).getContent() != null)
            for (int j = 0; j < tabLayout.getLayouts().get(i).getContent().size(); j++) {

                if (tabLayout.getLayouts()
                        .get(i)
                        .getContent()
                        .get(j)
                        .getId()
                        .equals(assetId)
                ) {

                    return i;

                }
            }
        }

        return null;

    }

    /**
     * Both colours are converted to HSV and each component is moved 90% of the way from a toward
     * b. For example, hues 0 and 100 give 90. HSVToColor returns the result fully opaque.
     */
    public static int interpolateColor(int a, int b) {
        float[] hsvA = new float[3];
        float[] hsvB = new float[3];
        Color.colorToHSV(a, hsvA);
        Color.colorToHSV(b, hsvB);
        for (int i = 0; i < 3; i++) {
            hsvB[i] = interpolate(hsvA[i], hsvB[i]);
        }
        return Color.HSVToColor(hsvB);
    }

    private static float interpolate(float a, float b) {

        return a + (b - a) * 0.9f;
    }
}
