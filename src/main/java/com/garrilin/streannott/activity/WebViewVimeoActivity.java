/*
 * Plays a Vimeo video whose ID comes from the "videoId" intent extra. The video is shown in a
 * full-size iframe written as inline HTML and loaded into a WebView. The window has no title,
 * keeps the screen on and dims the system bars. Page load progress is passed to the activity's
 * progress indicator.
 */
package com.garrilin.streannott.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.SharedPreferencesHelper;

public class WebViewVimeoActivity extends BaseActivity2 implements BackHandledFragment.BackHandlerInterface {

	    private WebView webview;

	    @Override
	    protected void attachBaseContext(Context newBase) {
	        // On newer releases the context returned by Helper.changeLocale is attached. On older
	        // ones the call is made for its effect on newBase, which is then attached unchanged.
	        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1)
	    		super.attachBaseContext(Helper.changeLocale(newBase,SharedPreferencesHelper.getSelectedLanguage()));
	        else{
	        	Helper.changeLocale(newBase,SharedPreferencesHelper.getSelectedLanguage());
	        	super.attachBaseContext(newBase);
	        }
	    }

	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	    	requestWindowFeature(Window.FEATURE_NO_TITLE);
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_web_view);
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	        // Low-profile mode dims the system bars without hiding them.
	        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
	        Helper.changeLocale(this,SharedPreferencesHelper.getSelectedLanguage());

	        init();
	        // The ID is appended to the Vimeo player path, so a videoId of 123 ends the iframe
	        // source with /video/123. A missing extra appends the text "null".
	        String local = "<body style='margin:0px'><iframe width='100%' height='100%'  src='http://player.vimeo.com/video/" + getIntent().getStringExtra("videoId") + "'"
	        		+" frameborder='0' allowfullscreen></iframe></body>";
	        // The HTML is given inline rather than fetched, with no encoding named.
	        webview.loadData(local, "text/html", null);

	    }

	    @JavascriptInterface
	    @SuppressLint("SetJavaScriptEnabled")
	    private void init() {
	    	webview = findViewById(R.id.webview);
	    	findViewById(R.id.webview_title_wrapper).setVisibility(View.GONE);
	    	// The embedded player needs JavaScript to run.
	    	webview.getSettings().setJavaScriptEnabled(true);
	    	webview.setWebChromeClient(new WebChromeClient(){
	    		@Override
	    		public void onProgressChanged(WebView view, int progress) {
	    		        // WebView reports progress from 0 to 100, while the activity's progress
	    		        // scale runs to 10000, so 50 becomes 5000.
	    		        WebViewVimeoActivity.this.setProgress(progress * 100);
	    		}
	    	});
		}

		@Override
	    protected void onDestroy() {
	    	super.onDestroy();
	    }

		@Override
		public void setSelectedFragment(BackHandledFragment selectedFragment) {
		}

}
