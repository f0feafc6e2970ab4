package com.garrilin.streannott.util;

import com.garrilin.streannott.R;
import com.garrilin.streannott.application.AppController;

/**
 * The server addresses in use: those the server-url call gave AppController, else the built-in
 * bootstrap address (string resource server_base_url).
 */
public class UrlHandler {

    /** The main API address; it ends in "/". */
    public static String getBaseUrl() {
        String serverBaseUrl = AppController.getServerBaseUrl();
        if (serverBaseUrl != null) {
            return serverBaseUrl;
        }
        return AppController.getInstance().getString(R.string.server_base_url);
    }

    /** The load balancer (streams) address; the main API until the server names one. */
    public static String getLoadbalancerUrl() {
        String loadbalancerUrl = AppController.getLoadbalancerUrl();
        if (loadbalancerUrl != null) {
            return loadbalancerUrl;
        }
        return getBaseUrl();
    }

    /** The hosted checkout page; the main API's "buy" page until the server names one. */
    public static String getBuyWebUrl() {
        String buyWebUrl = AppController.getBuyWebUrl();
        if (buyWebUrl != null) {
            return buyWebUrl;
        }
        return getBaseUrl() + "buy";
    }
}
