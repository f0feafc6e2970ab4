/*
 * Shows a web page in a WebViewRedirectResolver in one of two modes. With a URL extra it loads
 * that page, hides the title bar and registers no JavaScript bridge. Without a URL it is a
 * purchase screen: the payment fields from the second createIntent are read in init and sent, with
 * device, postal-code, time-zone and reseller-logo data, as request headers when the buy page
 * loads. The page then reports the outcome through WebAppInterface, which records analytics,
 * refreshes user data through RetrofitTasks and may hand control to ShopActivity. MyChrome handles
 * fullscreen video by placing the page's custom view over the window's decor view.
 */
package com.garrilin.streannott.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.garrilin.streannott.R;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.model.reseller.BasicResellerDTO;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.model.user.Device;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.garrilin.streannott.util.UrlHandler;
import com.garrilin.streannott.util.views.WebViewRedirectResolver;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class WebViewActivity extends BaseActivity implements BackHandledFragment.BackHandlerInterface {

    private WebViewRedirectResolver webView;
    private RelativeLayout webView_title_wrapper;

    private String dataType;
    private String dataId;
    private String name;
    private String amount;
    private String token;
    private String currency;

    /**
     * Intent for plain-page mode. Because the URL is set, onCreate hides the title bar and init
     * registers no JavaScript bridge.
     */
    public static Intent createIntent(Context context, String webPageURL) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("intentWebURL", webPageURL);
        return intent;
    }

    /**
     * Intent for purchase mode. No URL is set, so onCreate loads the buy page, and these extras
     * come back in init and are sent as headers by getHeaders.
     */
    public static Intent createIntent(Context context, String datatype, String dataId, String name, String amount, String token, String currency) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("datatype", datatype);
        intent.putExtra("dataId", dataId);
        intent.putExtra("name", name);
        intent.putExtra("amount", amount);
        intent.putExtra("token", token);
        intent.putExtra("currency", currency);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        init();

        String url = getIntent().getStringExtra("intentWebURL");

        // A missing or empty URL extra both select purchase mode. init tests the same condition to
        // decide whether to register the bridge, so the two checks must stay in step.
        if (url == null || url.equals("")) {
            // Reassigned only so that the log line and the analytics event below record the buy
            // page's address.
            url = UrlHandler.getBuyWebUrl();
            webView.loadUrl(UrlHandler.getBuyWebUrl(), getHeaders());
        } else {
            webView.loadUrl(url);
            // The title bar stays visible only in purchase mode.
            webView_title_wrapper.setVisibility(View.GONE);
        }

        Logger.log("webViewActivity " + url);
        new FirebaseAnalyticsBundleBuilder().appendScreen("Web", url).buildAndSend("OpenScreen");
    }

    private void init() {
        webView_title_wrapper = findViewById(R.id.webview_title_wrapper);
        webView = findViewById(R.id.webview);

        String webUrl = getIntent().getStringExtra("intentWebURL");
        if (webUrl == null || webUrl.equals("")) {
            // Exposes WebAppInterface to page scripts as the global "Android" object, so the buy
            // page can call successfullyPaid or paymentError.
            webView.addJavascriptInterface(new WebAppInterface(this), "Android");
        }
        webView.setWebChromeClient(new MyChrome());

        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setAppCacheEnabled(true);

        Intent intent = getIntent();

        // In plain-page mode these extras are absent, so every field stays null. dataType being
        // null later makes onBackPressed use the default back.
        if (intent != null) {
            dataType = intent.getStringExtra("datatype");
            dataId = intent.getStringExtra("dataId");
            name = intent.getStringExtra("name");
            amount = intent.getStringExtra("amount");
            token = intent.getStringExtra("token");
            currency = intent.getStringExtra("currency");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Play/pause only toggles the main menu and then falls through to super. Back first walks
        // the page history: after two link clicks, two presses return to the first page and a
        // third press leaves.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                showOrHideMainMenu();
                break;
            case KeyEvent.KEYCODE_BACK:
                if (webView.canGoBack()) {
                    webView.goBack();
                    return true;
                } else {
                    // Inside a game the activity just finishes, which skips the ShopActivity
                    // redirect in onBackPressed.
                    if (getIntent().hasExtra("insideGame") && getIntent().getBooleanExtra("insideGame", false)) {
                        finish();
                    } else {
                        onBackPressed();
                    }
                    return true;
                }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds the header map that goes with the buy-page request. Payment fields that were not
     * supplied are put in as null values.
     */
    private Map<String, String> getHeaders() {
        String postalCode = "";
        Geocoder geocoder;
        List<Address> addresses;
        geocoder = new Geocoder(this, Locale.getDefault());
        // Reverse-geocodes the last saved coordinates and uses the first result. Any failure,
        // including an empty result where get(0) throws, leaves postalCode as the empty string.
        try {
            addresses = geocoder.getFromLocation(SharedPreferencesHelper.getLastKnownLatitude(), SharedPreferencesHelper.getLastKnownLongitude(), 1);
            postalCode = addresses.get(0).getPostalCode();
        } catch (Exception e) {
        }

        Map<String, String> hm = new HashMap<>();

        ResellerDTO resellerDTO = null;
        BasicResellerDTO resellerBasic = SharedPreferencesHelper.getResellerBasic();

        String image = null;

        Device device = SharedPreferencesHelper.getDevice();

        hm.put("dataId", dataId);
        hm.put("datatype", dataType);
        hm.put("name", name);
        // With the Object overload of String.valueOf, a null amount becomes the text "null",
        // whereas the other fields stay null.
        hm.put("amount", String.valueOf(amount));
        hm.put("token", token);
        hm.put("Authorization", "YOUR_API_KEY");
        hm.put("currency", currency);
        hm.put("deviceId", SharedPreferencesHelper.getDeviceId());
        hm.put("deviceType", device.getKind());
        hm.put("deviceOs", "Android");
        hm.put("postalCode", postalCode);
        // Sends the display name of the device's default time zone, not its ID.
        hm.put("timeZone", TimeZone.getDefault().getDisplayName());

        // The logo comes first from the basic reseller record and, only if that gives none, from
        // the full reseller record.
        if (resellerBasic != null && resellerBasic.getLogo() != null) {
            image = resellerBasic.getLogo();
        }

        if (image == null) {
            resellerDTO = SharedPreferencesHelper.getFullReseller();

            if (resellerDTO != null && resellerDTO.getLogo() != null) {
                image = resellerDTO.getLogo();
            }
        }

        // The logo header is added only when a basic reseller record exists, so a logo found only
        // on the full record is not sent if the basic record is null.
        if (resellerBasic != null) {
            Logger.log("resellerDTO.getImage()" + image);

            if (image != null) {
                hm.put("logo", image);
            }
        }

        return hm;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passes the activity's pause and resume on to the WebView so the page's processing stops
        // while the screen is hidden.
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up button follows the same rule as the back key once there is no
                // page history left.
                if (getIntent().hasExtra("insideGame") && getIntent().getBooleanExtra("insideGame", false)) {
                    finish();
                } else {
                    onBackPressed();
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // If a selected fragment exists and its onBackPressed returns true, the default back runs.
        // Otherwise a purchase of any type other than "vod" returns to ShopActivity, and vod
        // purchases and plain pages (dataType null) use the default back.
        boolean backNotHandled = selectedFragment != null && selectedFragment.onBackPressed();

        if (backNotHandled) {
            super.onBackPressed();
        } else {
            if (dataType != null && !dataType.equals("vod")) {
                startActivity(new Intent(this, ShopActivity.class));
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }

    class MyChrome extends WebChromeClient {

        private View mCustomView;
        private CustomViewCallback mCustomViewCallback;
        protected FrameLayout mFullscreenContainer;
        private int mOriginalOrientation;
        private int mOriginalSystemUiVisibility;

        MyChrome() {
        }

        /**
         * A poster is supplied only while a custom fullscreen view is shown; otherwise null is
         * returned.
         */
        public Bitmap getDefaultVideoPoster() {
            if (mCustomView == null) {
                return null;
            }
            return BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.channel_transparent_placeholder);
        }

        /**
         * Reverses onShowCustomView. It removes the view, resets the decor layout, restores the
         * orientation saved on show, and tells the WebView through the stored callback that the
         * view has gone.
         */
        public void onHideCustomView() {
            ((FrameLayout) getWindow().getDecorView()).removeView(this.mCustomView);
            this.mCustomView = null;
            getWindow().getDecorView().setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            showSystemUI();
            setRequestedOrientation(this.mOriginalOrientation);
            this.mCustomViewCallback.onCustomViewHidden();
            this.mCustomViewCallback = null;
        }

        public void onShowCustomView(View paramView, WebChromeClient.CustomViewCallback paramCustomViewCallback) {
            // A second show request while one view is already up hides the current view instead of
            // showing the new one.
            if (this.mCustomView != null) {
                onHideCustomView();
                return;
            }
            this.mCustomView = paramView;
            // The current orientation is saved before the view is added so that onHideCustomView
            // can restore it.
            this.mOriginalSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            this.mOriginalOrientation = getRequestedOrientation();
            this.mCustomViewCallback = paramCustomViewCallback;
            ((FrameLayout) getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            hideSystemUI();
        }

        private void hideSystemUI() {
            // Writes a fixed flag value while the custom view is shown; showSystemUI writes
            // another fixed value on hide.
            getWindow().getDecorView().setSystemUiVisibility(3846);
        }

        private void showSystemUI() {
            getWindow().getDecorView().setSystemUiVisibility(1792);
        }
    }

    public class WebAppInterface {
        Context mContext;

        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void successfullyPaid() {
            // "package_plan" purchases are logged as service events and every other type as movie
            // events, using dataId and name from the intent.
            if (dataType.equals("package_plan")) {
                RetrofitTasks.getOnlyUserServices(mContext);
                new FirebaseAnalyticsBundleBuilder().appendServiceId(dataId).appendServiceName(name).buildAndSend("BuyServiceSuccess");
            } else {
                new FirebaseAnalyticsBundleBuilder().appendVodId(dataId).appendVodName(name).buildAndSend("BuyMovieSuccess");
            }

            // Refreshes the user's services and user data so the new purchase shows up after this
            // screen closes.
            RetrofitTasks.getOnlyUserServices(mContext);
            RetrofitTasks.getOnlyUser(mContext, true);

            // Every type except "vod" opens ShopActivity with a success flag, and the activity
            // always finishes.
            if (!dataType.equals("vod")) {
                Intent intent = new Intent(WebViewActivity.this, ShopActivity.class);
                intent.putExtra("success", true);
                startActivity(intent);
            }

            finish();
        }

        /**
         * Only records the failure in analytics; the page stays open and nothing is refreshed.
         */
        @JavascriptInterface
        public void paymentError() {
            if (dataType.equals("package_plan")) {
                new FirebaseAnalyticsBundleBuilder().appendServiceId(dataId).appendServiceName(name).buildAndSend("BuyServiceError");
            } else {
                new FirebaseAnalyticsBundleBuilder().appendVodId(dataId).appendVodName(name).buildAndSend("BuyMovieError");
            }
        }
    }

}
