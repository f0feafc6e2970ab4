/*
 * Reports inside-ad campaign events through FirebaseAnalyticsBundleBuilder. Request, success and
 * error events share one shape: an action, the ad's content id and name, and content type
 * "Inside_ad", all sent under the event name "PlayInsideAd". The learn-more event instead carries
 * id, type, click URL and screen under "LearnMore". All methods are static and keep no state
 * between calls.
 */
package com.garrilin.streannott.campaign;

import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.campaign.inside_ad.model.InsideAd;

public class CampaignAnalytics {

    public static void sendRequestCampaign(String screen, InsideAd insideAd) {

        // A request event is sent only for these four types or for "affiliate_banners"; any other
        // type sends nothing, and a null type throws NullPointerException because equals is called
        // on it.
        if (insideAd.getType().equals("vast")
                || insideAd.getType().equals("local_video")
                || insideAd.getType().equals("selfie_ad")
                || insideAd.getType().equals("local_image")) {

            FirebaseAnalyticsBundleBuilder builder
                    = new FirebaseAnalyticsBundleBuilder()
                    .appendAction("Request")
                    .appendContentID(insideAd.getId())
                    .appendContentName(insideAd.getName());

            builder.appendContentType("Inside_ad");

            builder.buildAndSend("PlayInsideAd");
        } else if (insideAd.getType().equals("affiliate_banners")) {
            FirebaseAnalyticsBundleBuilder builder
                    = new FirebaseAnalyticsBundleBuilder()
                    .appendAction("Request")
                    .appendContentID(insideAd.getId())
                    .appendContentName(insideAd.getName());

            builder.appendContentType("Inside_ad");

            builder.buildAndSend("PlayInsideAd");
        }
    }

    /**
     * Unlike the request event, success is sent whatever the ad type is.
     */
    public static void sendStartCampaign(String screen, InsideAd insideAd) {
        FirebaseAnalyticsBundleBuilder builder = new FirebaseAnalyticsBundleBuilder().appendAction("Success")
                .appendContentID(insideAd.getId())
                .appendContentName(insideAd.getName());

        builder.appendContentType("Inside_ad");

        builder.buildAndSend("PlayInsideAd");
    }

    public static void sendErrorCampaign(String screen, InsideAd insideAd) {
        FirebaseAnalyticsBundleBuilder builder = new FirebaseAnalyticsBundleBuilder().appendAction("Error")
                .appendContentID(insideAd.getId())
                .appendContentName(insideAd.getName());

        builder.appendContentType("Inside_ad");

        builder.buildAndSend("PlayInsideAd");
    }


    /**
     * The only event here that includes the screen argument.
     */
    public static void sendLearnMoreCampaign(String screen, InsideAd insideAd) {
        new FirebaseAnalyticsBundleBuilder()
                .appendId(insideAd.getId())
                .appendType(insideAd.getType())
                .appendClickActionURL(insideAd.getClickActionURL())
                .appendScreen(screen)
                .buildAndSend("LearnMore");
    }
}
