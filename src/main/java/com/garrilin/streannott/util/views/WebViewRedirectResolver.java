/*
 * A WebView that resolves a url on a background thread before loading it. loadUrl hands the url to
 * an AsyncTask, which follows 301 and 307 responses through their location header. Back on the
 * main thread, the callback shows the progress dialog, opens market links in a store app and
 * finishes the activity, and adds an http scheme when none is present. It then loads the result
 * with the last headers given. A WebChromeClient reports progress to the dialog and the optional
 * callback, the WebViewClient hides the dialog when a page finishes or fails, and detaching from
 * the window cancels a pending resolution.
 */
package com.garrilin.streannott.util.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garrilin.streannott.R;
import com.garrilin.streannott.util.Logger;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class WebViewRedirectResolver extends WebView {
    private Context context;
    private String oldUrl;
    private ResolveUrlAsync resolveUrlAsync;
    /**
     * Kept across calls: the one-argument loadUrl does not reset it, so headers from an earlier
     * two-argument call are also sent with later loads.
     */
    private Map<String, String> headers = null;
    private ProgressDialog progressDialog;
    private ProgressCallback mCallback;
    private boolean showProgress = true;

    public WebViewRedirectResolver(Context context) {
        super(context);
        init(context);
    }

    public WebViewRedirectResolver(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WebViewRedirectResolver(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    // Follows 301/307 redirects through the "location" header; other non-200 codes keep the given url
    private static String resolveURL(String url) {
        String finalUrl;
        try {
            // The connection follows some redirects itself, and getURL then gives the final
            // address; a 301 or 307 reaches the code below only when it was not followed, for
            // example when it changes protocol from http to https.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.setInstanceFollowRedirects(true);

            int status = connection.getResponseCode();
            if (status != 200) {
                if (status != 301 && status != 307) {
                    return url;
                }
                // A missing header makes the recursive call fail on a null url and return that
                // null, which the callback treats as nothing to load.
                String location = connection.getHeaderField("location");
                return resolveURL(location);
            }
            finalUrl = connection.getURL().toString();
        } catch (Exception e) {
            e.printStackTrace();
            return url;
        }
        Logger.log("webview resolveURL: " + finalUrl);
        return finalUrl;
    }

    @Override
    public void loadUrl(String url) {
        // Requesting the same url as the previous call restarts the hosting activity instead of
        // reloading the page; the cast requires the context to be an Activity.
        if (url.equals(oldUrl)) {
            ((Activity) context).recreate();
            return;
        }
        oldUrl = url;
        resolveUrl(url);
    }

    @Override
    public void loadUrl(String url, Map<String, String> headers) {
        this.headers = headers;
        if (url.equals(oldUrl)) {
            ((Activity) context).recreate();
            return;
        }
        oldUrl = url;
        resolveUrl(url);
    }

    private void resolveUrl(String url) {
        // The callback runs from onPostExecute on the main thread, so it may touch the dialog and
        // the view.
        resolveUrlAsync = new ResolveUrlAsync(resolvedUrl -> {
            try {
                if (progressDialog != null && showProgress) {
                    progressDialog.show();
                    progressDialog.setMessage(context.getString(R.string.loading));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Null means resolution produced no url, so nothing is loaded.
            if (resolvedUrl == null) return;

            if (Uri.parse(resolvedUrl).getScheme() != null) {
                if (Uri.parse(resolvedUrl).getScheme().equals("market")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.setData(Uri.parse(resolvedUrl));
                    // A device without a store app cannot open the link.
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    // After the store intent, the market url still falls through to loadFinalUrl
                    // below.
                    if (context instanceof Activity)
                        ((Activity) context).finish();
                }
            } else {
                resolvedUrl = "http://" + resolvedUrl;
            }
            loadFinalUrl(resolvedUrl);
        });
        resolveUrlAsync.execute(url);
    }

    public void showProgress(boolean show) {
        this.showProgress = show;
    }

    public void setProgressCallback(ProgressCallback callback) {
        this.mCallback = callback;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init(Context context) {
        this.context = context;
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.loading));
        progressDialog.setCancelable(true);

        // Compatibility mode lets secure pages load some insecure subresources, as the WebView
        // decides.
        if (Build.VERSION.SDK_INT >= 21) {
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        } else {
            try {
                // Before API 21 the setter is reached by reflection. Any failure is ignored.
                WebSettings.class.getMethod("setMixedContentMode", int.class).invoke(getSettings(), WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            } catch (Exception e) {

            }
        }

        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        }
        CookieManager.getInstance().setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= 26) {
            getSettings().setSafeBrowsingEnabled(false);
        }
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int progress) {

                // The dialog reappears on any progress step if it was hidden and showProgress is
                // set, and it is hidden again at 100. For example, progress 45 sets the message to
                // the loading string followed by " 45%".
                if (!progressDialog.isShowing() && showProgress) progressDialog.show();

                if (mCallback != null) {
                    mCallback.onProgressChanged(progress);
                }

                progressDialog.setMessage(context.getString(R.string.loading) + " " + progress + "%");
                if (progress == 100 && progressDialog.isShowing()) {
                    progressDialog.hide();
                }

            }

        });
        getSettings().setPluginState(WebSettings.PluginState.ON);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links followed inside the page go back through the overridden loadUrl, so each
                // one is resolved again and can reach the same-url recreate path.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.hide();
                Log.e("webview", description);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.hide();
            }
        });
    }

    /**
     * Calls the WebView implementation directly, bypassing the override so an already resolved url
     * is not resolved again.
     */
    private void loadFinalUrl(String url) {
        super.loadUrl(url, headers);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (resolveUrlAsync != null) {
            try {
                // A cancelled AsyncTask does not call onPostExecute, so a resolution that finishes
                // after detach loads nothing.
                resolveUrlAsync.cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface ProgressCallback {
        void onProgressChanged(int progress);
    }

    private static class ResolveUrlAsync extends AsyncTask<String, Void, String> {

        private final LoadUrlCallback callback;

        ResolveUrlAsync(LoadUrlCallback callback) {
            this.callback = callback;
        }

        @Override
        protected String doInBackground(String... strings) {
            return resolveURL(strings[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            callback.loadUrl(s);
        }
    }

    public interface LoadUrlCallback {
        void loadUrl(String url);
    }
}
