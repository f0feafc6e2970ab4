package com.garrilin.streannott.util.constants;

/**
 * Keys and limits shared by several screens.
 */
public class Constants {
    // Intent key of the FeaturedContentDTO an inside-news screen shows
    public static final String FEATURED_CONTENT = "featuredContent";
    // Intent key of the category name a user live broadcast goes to
    public static final String CATEGORY_KEY = "categoryKey";
    // Longest press (ms) on the floating player that still counts as a tap
    public static final long MAX_DOWN_TIME = 200;
}
