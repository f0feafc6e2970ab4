package com.garrilin.streannott.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.SharedPreferencesHelper;

/**
 * The accounts linked to this app (Twitter, Instagram, Amazon; they are linked from the player
 * screens) with a button to unlink each one.
 */
public class LinkAccountActivity extends BaseActivity implements BackHandledFragment.BackHandlerInterface {

    private TextView link_twitter_status, link_instagram_status, link_amazon_status;
    private View link_twitter_btn, link_instagram_btn, link_amazon_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_account);

        new FirebaseAnalyticsBundleBuilder()
                .appendScreen("Link Account")
                .buildAndSend("OpenScreen");

        link_twitter_status = findViewById(R.id.link_twitter_status);
        link_instagram_status = findViewById(R.id.link_instagram_status);
        link_amazon_status = findViewById(R.id.link_amazon_status);
        link_twitter_btn = findViewById(R.id.link_twitter_btn);
        link_instagram_btn = findViewById(R.id.link_instagram_btn);
        link_amazon_btn = findViewById(R.id.link_amazon_btn);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showStates();
    }

    // Each row says whether the account is linked; the unlink button shows only when it is
    private void showStates() {
        boolean twitter = SharedPreferencesHelper.getTwitterToken() != null;
        String instagramToken = SharedPreferencesHelper.getInstagramAccessToken();
        boolean instagram = instagramToken != null && !instagramToken.equals("");
        String amazonUserId = SharedPreferencesHelper.getAmazonUserId();
        boolean amazon = amazonUserId != null && !amazonUserId.equals("");

        link_twitter_status.setText(twitter ? R.string.account_linked : R.string.account_not_linked);
        link_instagram_status.setText(instagram ? R.string.account_linked : R.string.account_not_linked);
        link_amazon_status.setText(amazon ? R.string.account_linked : R.string.account_not_linked);
        link_twitter_btn.setVisibility(twitter ? View.VISIBLE : View.GONE);
        link_instagram_btn.setVisibility(instagram ? View.VISIBLE : View.GONE);
        link_amazon_btn.setVisibility(amazon ? View.VISIBLE : View.GONE);
    }

    public void unlinkTwitter(View view) {
        SharedPreferencesHelper.removeTwiterTokens();
        showStates();
    }

    public void unlinkInstagram(View view) {
        SharedPreferencesHelper.resetInstagramAccessToken();
        showStates();
    }

    public void unlinkAmazon(View view) {
        SharedPreferencesHelper.removeAmazonUserId();
        showStates();
    }
}
