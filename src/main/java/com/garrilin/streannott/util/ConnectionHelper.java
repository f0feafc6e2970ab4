/*
 * Reads the device's network state and builds the HLS addresses on the load balancer. The fixed
 * addresses from the getXxxURL methods are meant to pass through generateURL, which adds device,
 * connection and playback query parameters. The connection type from getConnectionType is one of
 * the four constants below and is what generateURL sends.
 */
package com.garrilin.streannott.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.garrilin.streannott.R;
import com.garrilin.streannott.model.user.Device;

/**
 * Network state and the stream addresses on the load balancer.
 */
public class ConnectionHelper {
    private static final String TAG = "ConnectionHelper";

    public static final String CONNECTION_WIFI = "wifi";
    public static final String CONNECTION_MOBILE = "mobile";
    public static final String CONNECTION_ETHERNET = "ethernet";
    public static final String CONNECTION_NONE = "none";

    public static boolean isConnectedToInternet(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without the system service the device is reported as offline rather than throwing.
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /** "wifi", "mobile", "ethernet" or "none". */
    public static String getConnectionType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        // A network that exists but is still connecting counts as none, the same as no network.
        if (networkInfo == null || !networkInfo.isConnected()) {
            return CONNECTION_NONE;
        }
        switch (networkInfo.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return CONNECTION_WIFI;
            case ConnectivityManager.TYPE_ETHERNET:
                return CONNECTION_ETHERNET;
            // Every other network type, not only cellular ones, is reported as mobile.
            default:
                return CONNECTION_MOBILE;
        }
    }

    /** Tells the user that the server cannot be reached. */
    public static void showNetworkProblemDialog(Activity activity) {
        // Showing a dialog on a finishing activity can fail because its window is going away, so
        // the call does nothing in that case.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Helper.showAlert(activity, activity.getString(R.string.network_problem_title),
                activity.getString(R.string.network_problem_text), activity.getString(R.string.ok));
    }

    /********************** STREAM ADDRESSES **********************/

    public static String getChannelURL(String channelId) {
        // The load balancer base is joined without a separator, so it must end with "/". Ids are
        // inserted as given, without encoding.
        return UrlHandler.getLoadbalancerUrl() + "channels/" + channelId + "/live.m3u8";
    }

    public static String getVodURL(String vodId) {
        return UrlHandler.getLoadbalancerUrl() + "vods/" + vodId + "/index.m3u8";
    }

    public static String getEpisodeURL(String showId, String episodeId) {
        return UrlHandler.getLoadbalancerUrl() + "shows/" + showId + "/episodes/" + episodeId + "/index.m3u8";
    }

    /** A user's inside-live broadcast. */
    public static String getInsideLiveURL(String streamingId) {
        return UrlHandler.getLoadbalancerUrl() + "insidelive/" + streamingId + "/live.m3u8";
    }

    /** A radio's stream; the external stream type (when set) tells the server which source. */
    public static String getRadioURL(String radioId, String streamType) {
        String url = UrlHandler.getLoadbalancerUrl() + "radios/" + radioId + "/live.m3u8";
        if (streamType != null && !streamType.isEmpty()) {
            // Only the type is encoded, for example "a b" becomes "?streamType=a%20b".
            url += "?streamType=" + Uri.encode(streamType);
        }
        return url;
    }

    /** Address of the selfie-ad upload API (the main server). */
    public static String getUploadSelfieAdURL() {
        // Uploads go to the main server base, not the load balancer used for streams.
        return UrlHandler.getBaseUrl();
    }

    /**
     * Adds the playback parameters to a stream address: the device kind and id, the connection
     * type, and, when set, the start position (ms) and the wanted width and height.
     */
    public static Uri generateURL(Uri uri, long startPosition, Device device, String connectionType,
                                  int width, int height, Context context) {
        // buildUpon keeps any query already on the address, so radio's streamType survives.
        // appendQueryParameter encodes each value.
        Uri.Builder builder = uri.buildUpon();
        if (device != null) {
            builder.appendQueryParameter("deviceType", device.getKind());
            if (device.getId() != null) {
                builder.appendQueryParameter("deviceId", device.getId());
            }
        }
        builder.appendQueryParameter("connectionType", connectionType);
        // Zero means play from the default point, so no start parameter is sent. For example,
        // start 0, a "phone" device with id "abc", and "wifi" give
        // "…/live.m3u8?deviceType=phone&deviceId=abc&connectionType=wifi".
        if (startPosition > 0) {
            builder.appendQueryParameter("start", String.valueOf(startPosition));
        }
        // Width and height are sent together or not at all; a single positive side is ignored.
        if (width > 0 && height > 0) {
            builder.appendQueryParameter("width", String.valueOf(width));
            builder.appendQueryParameter("height", String.valueOf(height));
        }
        return builder.build();
    }
}
