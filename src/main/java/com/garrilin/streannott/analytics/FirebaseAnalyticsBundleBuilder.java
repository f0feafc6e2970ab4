/*
 * Wraps an Android Bundle whose parameters are filled by the append methods. Each append stores
 * one string under a fixed key through put and returns the same builder, so calls chain until
 * buildAndSend hands the bundle to AppController under an event name. Appending the same key twice
 * keeps the last value.
 */
package com.garrilin.streannott.analytics;

import android.os.Bundle;

import com.garrilin.streannott.application.AppController;

/**
 * Collects the parameters of one analytics event and sends it through
 * AppController.sendFirebaseAnalyticsLog. Every append returns the builder.
 */
public class FirebaseAnalyticsBundleBuilder {
    private static final String TAG = "FirebaseAnalyticsBundleBuilder";

    /**
     * Filled across the chain and never cleared, so a second buildAndSend on the same builder
     * sends the same parameters again, plus any appended since.
     */
    private final Bundle bundle = new Bundle();

    /**
     * Null values are stored as they are, since Bundle accepts a null string.
     */
    private FirebaseAnalyticsBundleBuilder put(String key, String value) {
        bundle.putString(key, value);
        return this;
    }

    /** The opened screen; the "OpenScreen" key also keeps the username out of the event. */
    public FirebaseAnalyticsBundleBuilder appendScreen(String screen) {
        return put("OpenScreen", screen);
    }

    /**
     * Sets both screen keys in one call, the same as appendScreen(screen) followed by a put of
     * "ScreenName".
     */
    public FirebaseAnalyticsBundleBuilder appendScreen(String screen, String screenName) {
        put("OpenScreen", screen);
        return put("ScreenName", screenName);
    }

    public FirebaseAnalyticsBundleBuilder appendAction(String action) {
        return put("Action", action);
    }

    public FirebaseAnalyticsBundleBuilder appendType(String type) {
        return put("Type", type);
    }

    public FirebaseAnalyticsBundleBuilder appendId(String id) {
        return put("Id", id);
    }

    public FirebaseAnalyticsBundleBuilder appendClickActionURL(String url) {
        return put("ClickActionURL", url);
    }

    /**
     * "ContentID" is a separate key from the "Id" set by appendId, so both can be present in one
     * event.
     */
    public FirebaseAnalyticsBundleBuilder appendContentID(String contentId) {
        return put("ContentID", contentId);
    }

    public FirebaseAnalyticsBundleBuilder appendContentName(String contentName) {
        return put("ContentName", contentName);
    }

    public FirebaseAnalyticsBundleBuilder appendContentType(String contentType) {
        return put("ContentType", contentType);
    }

    public FirebaseAnalyticsBundleBuilder appendCategoryId(String categoryId) {
        return put("CategoryId", categoryId);
    }

    public FirebaseAnalyticsBundleBuilder appendCategoryName(String categoryName) {
        return put("CategoryName", categoryName);
    }

    public FirebaseAnalyticsBundleBuilder appendNewsId(String newsId) {
        return put("NewsId", newsId);
    }

    public FirebaseAnalyticsBundleBuilder appendNewsTitle(String newsTitle) {
        return put("NewsTitle", newsTitle);
    }

    public FirebaseAnalyticsBundleBuilder appendServiceId(String serviceId) {
        return put("ServiceId", serviceId);
    }

    public FirebaseAnalyticsBundleBuilder appendServiceName(String serviceName) {
        return put("ServiceName", serviceName);
    }

    public FirebaseAnalyticsBundleBuilder appendVodId(String vodId) {
        return put("VodId", vodId);
    }

    public FirebaseAnalyticsBundleBuilder appendVodName(String vodName) {
        return put("VodName", vodName);
    }

    /** Sends the event under the given name. */
    public void buildAndSend(String event) {
        AppController.sendFirebaseAnalyticsLog(event, bundle);
    }
}
