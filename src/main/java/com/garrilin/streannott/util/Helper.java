/*
 * Static helpers used across screens, all of which run on the caller's thread. checkIfSTB feeds
 * getDeviceKind, which in turn goes into the ad page URL. Several helpers read cached state from
 * SharedPreferencesHelper, such as the user, the reseller, services and set-top-box names, so
 * their result follows whatever was stored last. The dialog helpers report answers through
 * callbacks or by returning the shown dialog.
 */
package com.garrilin.streannott.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garrilin.streannott.BuildConfig;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.InboxActivity;
import com.garrilin.streannott.activity.MainLayoutActivity;
import com.garrilin.streannott.activity.ShopActivity;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.campaign.inside_ad.model.InsideAd;
import com.garrilin.streannott.interfaces.IsAcceptedCallback;
import com.garrilin.streannott.model.SettopboxDevicesDTO;
import com.garrilin.streannott.model.content.ChannelDTO;
import com.garrilin.streannott.model.content.VideoOnDemandDTO;
import com.garrilin.streannott.model.reseller.BasicResellerDTO;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.model.user.ServiceDTO;
import com.garrilin.streannott.model.user.UserDTO;
import com.garrilin.streannott.model.user.UserServicesDTO;
import com.squareup.picasso.Picasso;

import java.util.Currency;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Small helpers shared by the screens: locale, device kind, dialogs, web views and formatting.
 */
public class Helper {
    private static final String TAG = "Helper";
    // R.string.deviceType of a set-top-box build
    private static final String STB_DEVICE_TYPE = "720";

    /********************** LOCALE AND DEVICE **********************/

    /**
     * Applies the language to the context's resources and returns a context that carries it
     * (the one to attach on API 26 and later).
     */
    @SuppressWarnings("deprecation")
    public static Context changeLocale(Context context, String language) {
        // A null or empty language leaves both the context and the defaults unchanged.
        if (TextUtils.isEmpty(language)) {
            return context;
        }
        // Lowercasing with ROOT keeps "EN" and "en" the same even when the device locale has its
        // own case rules.
        Locale locale = new Locale(language.toLowerCase(Locale.ROOT));
        // Setting the default locale affects the whole process, including formatting code that
        // uses Locale.getDefault.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        // True from API 26 on, where resources must come from a new configuration context. Older
        // versions keep the context, which updateConfiguration has already changed.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            return context.createConfigurationContext(configuration);
        }
        return context;
    }

    /**
     * A set-top box: an STB build, a TV, or a maker the server lists as a set-top box.
     */
    public static boolean checkIfSTB(Context context) {
        // Checks run from cheapest to dearest, and the first one that matches returns true.
        if (STB_DEVICE_TYPE.equals(context.getString(R.string.deviceType))) {
            return true;
        }
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        if (uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            return true;
        }
        List<SettopboxDevicesDTO> stbNames = SharedPreferencesHelper.getSTBNames();
        if (stbNames != null) {
            for (SettopboxDevicesDTO stb : stbNames) {
                // The stored model name is compared with Build.MANUFACTURER, ignoring case. A
                // missing list or null names are skipped.
                if (stb.getModelName() != null && stb.getModelName().equalsIgnoreCase(Build.MANUFACTURER)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** "stb", "tablet" or "phone". */
    public static String getDeviceKind(Context context) {
        // Set-top-box detection wins, so a tablet in TV mode reports "stb".
        if (checkIfSTB(context)) {
            return "stb";
        }
        return context.getResources().getBoolean(R.bool.isTablet) ? "tablet" : "phone";
    }

    public static int getVersionCode(Context context) {
        // Returns the build constant; the context is not read.
        return BuildConfig.VERSION_CODE;
    }

    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // On Android 8 and later the platform reports only the calling app's own services here.
        // The match is by full class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isValidEmail(String email) {
        // Null and empty are rejected before the pattern runs.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** Grid columns for the screen width: one per 160 dp, at least two. */
    public static int calculateColumnsLayoutGrid(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // For example, 1080 px at density 3 is 360 dp, which gives 2 columns; 1280 dp gives 8.
        int widthDp = (int) (metrics.widthPixels / metrics.density);
        return Math.max(2, widthDp / 160);
    }

    /********************** DIALOGS **********************/

    /** Shows a message with one button that closes it, and returns the shown dialog. */
    public static AlertDialog showAlert(Context context, String title, String message, String button) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, (d, which) -> d.dismiss())
                .create();
        // The dialog is shown before it is returned, so callers can reach its buttons or dismiss
        // it.
        dialog.show();
        return dialog;
    }

    /**
     * Shows a yes/no question and returns the shown dialog; callers put their action on the
     * positive button. "No" closes it.
     */
    public static AlertDialog showAreYouSureDialog(Context context, String title, String message) {
        // Both buttons only close the dialog until a caller replaces the positive listener on the
        // returned dialog.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.yes, (d, which) -> d.dismiss())
                .setNegativeButton(R.string.no, (d, which) -> d.dismiss())
                .create();
        dialog.show();
        return dialog;
    }

    /**
     * Tells the user the content is not theirs; "Shop" opens the shop. With the voucher flag
     * the message also says that a voucher code gives access.
     */
    public static void showAlertNoAccess(Context context, String title, boolean showMessageForVoucher) {
        String message = context.getString(R.string.no_access_text);
        if (showMessageForVoucher) {
            // The voucher sentence goes on its own line below the standard text.
            message += "\n" + context.getString(R.string.no_access_voucher_text);
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.shop, (d, which) -> {
                    d.dismiss();
                    // The shop is started from the given context; nothing is returned or reported
                    // back.
                    context.startActivity(new Intent(context, ShopActivity.class));
                })
                .setNegativeButton(R.string.cancel, (d, which) -> d.dismiss())
                .show();
    }

    /** Asks the user to accept the inside game's terms; the answer is stored and reported. */
    public static void showInsideGameTermsOfUseDialog(Activity activity, IsAcceptedCallback callback) {
        // This dialog asks on every call, unlike the chat dialog below, and does not read the
        // stored acceptance first.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.inside_game_terms_title)
                .setMessage(R.string.inside_game_terms_text)
                .setCancelable(false)
                .setPositiveButton(R.string.accept, (d, which) -> {
                    // The acceptance is stored before the callback runs, so code in the callback
                    // already reads it as accepted.
                    SharedPreferencesHelper.setInsideGameTermsOfUseAccepted(true);
                    d.dismiss();
                    callback.isAccepted(true);
                })
                .setNegativeButton(R.string.decline, (d, which) -> {
                    d.dismiss();
                    callback.isAccepted(false);
                })
                .show();
    }

    /** Asks once for the chat rules; accepted before, the callback is answered at once. */
    public static void showInsideChatTermsOfUseDialog(Activity activity, IsAcceptedCallback callback) {
        // A stored acceptance skips the dialog and answers at once, on the calling thread.
        if (SharedPreferencesHelper.isInsideChatTermsOfUseAccepted()) {
            callback.isAccepted(true);
            return;
        }
        // This dialog stays cancelable and has no cancel listener, so closing it without a button
        // leaves the callback unanswered. A decline is not stored, so the next call asks again.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.inside_chat_terms_title)
                .setMessage(R.string.inside_chat_terms_text)
                .setPositiveButton(R.string.accept, (d, which) -> {
                    SharedPreferencesHelper.setInsideChatTermsOfUseAccepted(true);
                    callback.isAccepted(true);
                })
                .setNegativeButton(R.string.decline, (d, which) -> callback.isAccepted(false))
                .show();
    }

    /********************** ACTION BAR **********************/

    /**
     * The action bar's custom view: the reseller logo, with the user's first name when
     * showUser; a tap on the logo goes to the main screen when goHome.
     */
    public static View createActionBarCustomView(Activity activity, boolean showUser, boolean goHome) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);

        ImageView logo = new ImageView(activity);
        int logoSize = activity.getResources().getDimensionPixelSize(R.dimen.default_logos_dimens);
        // The logo height is fixed; adjustViewBounds lets the width follow the image's aspect
        // ratio.
        logo.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, logoSize));
        logo.setAdjustViewBounds(true);
        String logoUrl = null;
        ResellerDTO fullReseller = SharedPreferencesHelper.getFullReseller();
        BasicResellerDTO basicReseller = SharedPreferencesHelper.getResellerBasic();
        // The full reseller's logo is preferred over the basic one. Without either, the image
        // stays empty.
        if (fullReseller != null) {
            logoUrl = fullReseller.getLogo();
        } else if (basicReseller != null) {
            logoUrl = basicReseller.getLogo();
        }
        if (!TextUtils.isEmpty(logoUrl)) {
            Picasso.get().load(logoUrl).into(logo);
        }
        if (goHome) {
            logo.setOnClickListener(v -> {
                Intent intent = new Intent(activity, MainLayoutActivity.class);
                // CLEAR_TOP returns to an existing main screen and closes the screens above it
                // instead of stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            });
        }
        layout.addView(logo);

        UserDTO user = SharedPreferencesHelper.getUser();
        if (showUser && user != null && !TextUtils.isEmpty(user.getFirstname())) {
            TextView name = new TextView(activity);
            name.setText(user.getFirstname());
            // The gap before the name is a quarter of the logo height, for example 12 px for a 48
            // px logo.
            name.setPadding(logoSize / 4, 0, 0, 0);
            layout.addView(name);
        }
        return layout;
    }

    /** Shows the unread count on the notifications item; a tap on it opens the inbox. */
    public static void checkNotificationIcon(Activity activity, MenuItem item) {
        if (item == null) {
            return;
        }
        int unread = SharedPreferencesHelper.getUnreadNotifications();
        // The count shows only when it is positive; zero gives the plain title.
        item.setTitle(unread > 0 ? activity.getString(R.string.notifications_count, unread)
                : activity.getString(R.string.notifications));
        item.setOnMenuItemClickListener(menuItem -> {
            activity.startActivity(new Intent(activity, InboxActivity.class));
            // Returning true consumes the click, so the activity's own options handling does not
            // also run for this item.
            return true;
        });
    }

    /********************** WEB VIEWS AND ADS **********************/

    /**
     * Sets an ad web view up for JavaScript video ads and sizes it 16:9 at the given share of
     * the screen width.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static WebView prepareWebView(WebView webView, Activity activity, float widthFactor) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        webView.setWebChromeClient(new WebChromeClient());
        // A plain WebViewClient keeps page navigation inside the view instead of opening a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setBackgroundColor(0xFF000000);

        int width = (int) (activity.getResources().getDisplayMetrics().widthPixels * widthFactor);
        ViewGroup.LayoutParams params = webView.getLayoutParams();
        if (params != null) {
            params.width = width;
            // Integer division comes first: a width of 1080 gives 1080 / 16 = 67, then × 9 = 603
            // rather than 607. The size is applied only when the view already has layout params.
            params.height = width / 16 * 9;
            webView.setLayoutParams(params);
        }
        return webView;
    }

    /** The inside-ad player page for an ad, with the ad's settings as query parameters. */
    public static String prepareWebViewAdURL(Context context, InsideAd ad) {
        // Parameters are appended directly after the base, so the ad base URL must already end
        // where a query parameter can begin. Text values are encoded; the two numbers are not.
        return AppController.getInsideAdUrl()
                + "id=" + Uri.encode(ad.getId())
                + "&type=" + Uri.encode(ad.getType())
                + "&url=" + Uri.encode(ad.getUrl())
                + "&duration=" + ad.getDurationInSeconds()
                + "&closeAfter=" + ad.getShowCloseButtonAfterSeconds()
                + "&clickActionURL=" + Uri.encode(ad.getClickActionURL())
                + "&userId=" + Uri.encode(SharedPreferencesHelper.getUserId())
                + "&advertisingId=" + Uri.encode(SharedPreferencesHelper.getAdId())
                + "&deviceType=" + Uri.encode(getDeviceKind(context))
                + "&lang=" + Uri.encode(SharedPreferencesHelper.getSelectedLanguage());
    }

    /** An affiliate banner: JavaScript on, and a tapped link opens outside the app. */
    @SuppressLint("SetJavaScriptEnabled")
    public static void setupAmazonWebView(Context context, WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Every link navigation goes to an outside app, and returning true stops the
                // WebView from loading it.
                context.startActivity(new Intent(Intent.ACTION_VIEW, request.getUrl()));
                return true;
            }
        });
    }

    public static String getAdvertisementString(Context context) {
        return context.getString(R.string.advertisement);
    }

    /********************** CONTENT **********************/

    /**
     * The channels and VODs that the user's active services include, as rows for the app
     * layout.
     */
    public static List<FeaturedContentDTO> getSubscribed() {
        List<FeaturedContentDTO> subscribed = new LinkedList<>();
        UserServicesDTO userServices = SharedPreferencesHelper.getUserServicesDTO();
        if (userServices == null || userServices.getServices() == null) {
            return subscribed;
        }
        // The set removes ids shared by overlapping services and keeps their first-seen order.
        Set<String> ids = new LinkedHashSet<>();
        long now = System.currentTimeMillis();
        for (ServiceDTO service : userServices.getServices()) {
            // Only services whose activeTo is later than the current time in ms count.
            if (service.getActiveTo() > now && service.getContentIds() != null) {
                ids.addAll(service.getContentIds());
            }
        }
        for (String id : ids) {
            ChannelDTO channel = SharedPreferencesHelper.getChannelById(id);
            // Channels are looked up first, so an id that matches both a channel and a VOD becomes
            // a channel. Ids that match neither are dropped.
            if (channel != null) {
                subscribed.add(new FeaturedContentDTO(channel, channel.getLogoLightBg(), 2));
                continue;
            }
            VideoOnDemandDTO vod = SharedPreferencesHelper.getVodById(id);
            if (vod != null) {
                subscribed.add(new FeaturedContentDTO(vod));
            }
        }
        return subscribed;
    }

    /********************** FORMATTING **********************/

    /**
     * A price given in the currency's minor units (cents) as text with the currency's
     * decimals, e.g. 499 USD gives "4.99".
     */
    public static String convertPrice(String currency, double price) {
        int digits = 2;
        try {
            // An unknown code, or a null one that fails on toUpperCase, falls back to 2 decimals.
            digits = Currency.getInstance(currency.toUpperCase(Locale.ROOT)).getDefaultFractionDigits();
        } catch (Exception e) {
            Logger.log(TAG + " unknown currency " + currency);
        }
        // Zero-decimal currencies print the whole amount, so 500 JPY gives "500". Negative digits,
        // which the platform returns for pseudo-currencies, are handled the same way.
        if (digits <= 0) {
            return String.format(Locale.US, "%d", (long) price);
        }
        // The decimals follow the currency, so 1234 KWD with 3 digits gives "1.234".
        return String.format(Locale.US, "%." + digits + "f", price / Math.pow(10, digits));
    }

    /** A movie length, e.g. 5400000 ms gives "1h 30min". */
    public static String convertTimeForMovie(long millis) {
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        // Minutes wrap at 60 because the hours are shown apart. Under an hour gives only minutes,
        // for example 2700000 ms gives "45min", and under a minute gives "0min".
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
        if (hours > 0) {
            return hours + "h " + minutes + "min";
        }
        return minutes + "min";
    }

    /** A countdown, e.g. 3723000 ms gives "01:02:03"; a day or more is prefixed "1d". */
    public static String transformTimeCounter(Context context, long millis) {
        long days = TimeUnit.MILLISECONDS.toDays(millis);
        // Each unit wraps so the parts add up: 90061000 ms is 1 day plus "01:01:01".
        long hours = TimeUnit.MILLISECONDS.toHours(millis) % 24;
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) % 60;
        String time = String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        if (days > 0) {
            // Days go through a localized string resource, while the clock part always uses US
            // digits.
            return context.getString(R.string.days_short, days) + " " + time;
        }
        return time;
    }
}
