package com.zalvomex.insidechat.aws;

import com.zalvomex.insidechat.model.AWSKey;

/**
 * Holds the temporary AWS credentials of the chat and the device data (android id, FCM token,
 * Google API id) the push side of the chat needs. When the credentials expire or are refused,
 * the key is dropped and the RefreshCallback asked for a new one.
 */
public class AWSKeyManagerSingletone {

    private static AWSKeyManagerSingletone instance;

    private AWSKey awsKey;
    private RefreshCallback refreshCallback;
    private String androidId;
    private String fcmToken;
    private String googleApiId;

    public interface RefreshCallback {
        void refresh();
    }

    private AWSKeyManagerSingletone() {
    }

    public static synchronized AWSKeyManagerSingletone getInstance() {
        if (instance == null) {
            instance = new AWSKeyManagerSingletone();
        }
        return instance;
    }

    public void prepare(String androidId, String fcmToken, String googleApiId) {
        this.androidId = androidId;
        this.fcmToken = fcmToken;
        this.googleApiId = googleApiId;
    }

    public void setRefreshCallback(RefreshCallback refreshCallback) {
        this.refreshCallback = refreshCallback;
    }

    /**
     * The key, or null when there is none or it has expired (expiration in epoch ms, 0 = none);
     * an expired key also asks for a refresh.
     */
    public AWSKey getAWSKey() {
        if (awsKey != null && awsKey.getExpiration() > 0 && awsKey.getExpiration() < System.currentTimeMillis()) {
            keyRejected();
        }
        return awsKey;
    }

    public void setAWSKey(AWSKey awsKey) {
        this.awsKey = awsKey;
    }

    /**
     * Drops the key and asks for a new one.
     */
    void keyRejected() {
        awsKey = null;
        if (refreshCallback != null) {
            refreshCallback.refresh();
        }
    }

    String getAndroidId() {
        return androidId;
    }

    String getFcmToken() {
        return fcmToken;
    }

    String getGoogleApiId() {
        return googleApiId;
    }
}
