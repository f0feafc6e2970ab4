/*
 * Picks a category's display name from its per-language infos. An exact language match, ignoring
 * case, comes first; otherwise the first info is used. A missing list or a missing name gives "".
 */
package com.garrilin.streannott.util;

import android.content.Context;

import com.garrilin.streannott.model.content.CategoryDTO;
import com.garrilin.streannott.model.content.CategoryInfoDTO;

/**
 * Category helpers.
 */
public class CategoryUtil {

    /**
     * The category's name in the app's current language, else its first name, else "".
     */
    public static String getTitle(Context context, CategoryDTO category) {
        if (category == null || category.getCategoryInfos() == null || category.getCategoryInfos().isEmpty()) {
            return "";
        }
        // Only the language part of the locale is compared, so "en" matches both en_US and en_GB.
        String language = context.getResources().getConfiguration().locale.getLanguage();
        for (CategoryInfoDTO info : category.getCategoryInfos()) {
            if (info != null && info.getLanguageCode() != null && info.getLanguageCode().equalsIgnoreCase(language)) {
                return info.getName() != null ? info.getName() : "";
            }
        }
        // Reached when no info matches, for example a German device and only "en" and "fr" infos,
        // which gives the "en" name.
        CategoryInfoDTO first = category.getCategoryInfos().get(0);
        return first != null && first.getName() != null ? first.getName() : "";
    }
}
