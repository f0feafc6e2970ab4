package com.garrilin.streannott.campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.SplashscreenActivity;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.campaign.inside_ad.AdPlayerView;
import com.garrilin.streannott.campaign.inside_ad.model.InsideAd;
import com.garrilin.streannott.campaign.inside_poll.PollView;
import com.garrilin.streannott.campaign.inside_poll.model.Poll;
import com.garrilin.streannott.host.AppTest;
import com.garrilin.streannott.selfie_ads.SelfieAdCreateActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

/** Issue 11: the splash ad and its impression, the poll and its vote, the selfie-ad upload. */
public class CampaignTest extends AppTest {

    private static <T extends View> T child(ViewGroup group, Class<T> cls) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (cls.isInstance(group.getChildAt(i))) return cls.cast(group.getChildAt(i));
        }
        return null;
    }

    /** The ad page calls the splash's JavaScript bridge, as the browser engine would. */
    private void adPage(Activity splash, String call) throws Exception {
        WebView web = child((ViewGroup) view(splash, "campaignView"), AdPlayerView.class);
        Object bridge = shadowOf(web).getJavascriptInterface("Android");
        bridge.getClass().getMethod(call).invoke(bridge);
        host.settle();
    }

    private JsonObject splashPoll() {
        return host.backend().data("campaigns").getAsJsonObject().getAsJsonObject("splash").getAsJsonObject("insidePoll");
    }

    // the splash's campaign ad shows in the ad player on the ad page, and its start is counted by the stand-in
    @Test
    public void splashAdShowsAndImpressionIsCounted() throws Exception {
        launchApp();
        Activity splash = host.last(SplashscreenActivity.class);
        ViewGroup campaign = (ViewGroup) view(splash, "campaignView");
        assertEquals(View.VISIBLE, campaign.getVisibility());
        WebView web = child(campaign, AdPlayerView.class);
        assertNotNull(web);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(AppController.getInsideAdUrl()) && url.contains("id=ad-splash-1"));
        assertEquals(0, host.backend().impressions("ad-splash-1"));
        adPage(splash, "startAd");
        assertEquals(1, host.backend().impressions("ad-splash-1"));
    }

    // with a stored user, the poll follows the ad; a vote is counted by the stand-in and the poll closes
    @Test
    public void pollShowsForStoredUserAndVoteIsCounted() throws Exception {
        logInToMain("demo", "demo1234");
        launchApp();
        Activity splash = host.last(SplashscreenActivity.class);
        adPage(splash, "stopAd");
        ViewGroup campaign = (ViewGroup) view(splash, "campaignView");
        PollView poll = child(campaign, PollView.class);
        assertNotNull(poll);
        assertTrue(texts(splash).contains("What do you watch most?"));
        for (View v : poll.getTouchables()) {
            if (v instanceof Button && "Sports".contentEquals(((Button) v).getText())) v.performClick();
        }
        host.settle();
        JsonArray answers = splashPoll().getAsJsonArray("answers");
        assertEquals(0, answers.get(0).getAsJsonObject().get("votes").getAsInt());
        assertEquals(1, answers.get(1).getAsJsonObject().get("votes").getAsInt());
        assertNull(child(campaign, PollView.class));
    }

    // with no user stored, the end of the ad hides the campaign instead of showing the poll
    @Test
    public void noPollWithoutUser() throws Exception {
        launchApp();
        Activity splash = host.last(SplashscreenActivity.class);
        adPage(splash, "stopAd");
        ViewGroup campaign = (ViewGroup) view(splash, "campaignView");
        assertNull(child(campaign, PollView.class));
        assertEquals(View.GONE, campaign.getVisibility());
    }

    // a second poll replaces the first one (it used to throw: the view already had a parent)
    @Test
    public void secondPollReplacesFirst() throws Exception {
        logInToMain("demo", "demo1234");
        launchApp();
        Activity splash = host.last(SplashscreenActivity.class);
        CampaignView campaign = (CampaignView) view(splash, "campaignView");
        Poll other = new Gson().fromJson("{\"id\":\"p2\",\"question\":\"Second?\",\"answers\":[]}", Poll.class);
        campaign.showPoll(new Gson().fromJson(splashPoll(), Poll.class));
        campaign.showPoll(other);
        host.settle();
        assertTrue(texts(splash).contains("Second?"));
        assertTrue(!texts(splash).contains("What do you watch most?"));
    }

    // an ad waiting for its start delay is dropped when a poll takes the view; it does not come back over the poll
    @Test
    public void delayedAdDoesNotReplaceLaterPoll() throws Exception {
        logInToMain("demo", "demo1234");
        launchApp();
        host.advance(1000);
        CampaignView campaign = (CampaignView) view(host.last(SplashscreenActivity.class), "campaignView");
        JsonObject ad = host.backend().data("campaigns").getAsJsonObject().getAsJsonObject("splash").getAsJsonObject("insideAd").deepCopy();
        ad.addProperty("startAfterSeconds", 5);
        campaign.showAd(new Gson().fromJson(ad, InsideAd.class));
        campaign.showPoll(new Gson().fromJson(splashPoll(), Poll.class));
        host.advance(6000);
        assertNotNull(child(campaign, PollView.class));
        assertNull(child(campaign, AdPlayerView.class));
    }

    // the picture the camera hands back and the ad's text are uploaded; the stand-in stores the selfie ad
    @Test
    public void selfieAdUploadsHandedInPicture() {
        logInToMain("demo", "demo1234");
        Activity selfie = host.launch(SelfieAdCreateActivity.class, new Intent(host.app(), SelfieAdCreateActivity.class));
        view(selfie, "selfie_take").performClick();
        Intent camera = shadowOf(selfie).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        shadowOf(selfie).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        assertNotNull(((ImageView) view(selfie, "selfie_preview")).getDrawable());
        type(selfie, "selfie_message", "Go team!");
        click(selfie, "selfie_upload");
        assertTrue(texts(selfie).contains(selfie.getString(R.string.selfie_sent)));
        JsonObject stored = host.backend().data("selfie_ads").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("Go team!", stored.get("name").getAsString());
        assertEquals("user-1", stored.get("userId").getAsString());
        assertTrue(stored.get("imageBytes").getAsInt() > 0);
    }

    // without a picture nothing is sent and the screen asks for one
    @Test
    public void selfieAdWithoutPictureIsNotSent() {
        logInToMain("demo", "demo1234");
        Activity selfie = host.launch(SelfieAdCreateActivity.class, new Intent(host.app(), SelfieAdCreateActivity.class));
        type(selfie, "selfie_message", "Go team!");
        click(selfie, "selfie_upload");
        assertTrue(texts(selfie).contains(selfie.getString(R.string.selfie_take_photo_first)));
        assertNull(host.backend().data("selfie_ads"));
    }
}
