/*
 * A WebView set up to play inside-ad content, with JavaScript and DOM storage on, scroll bars and
 * zoom controls off, and media allowed to play without a user gesture. Links open inside the view
 * because shouldOverrideUrlLoading returns false. Every constructor runs init, which sets the
 * width to match the parent and, after the first layout, sets the height to 16:9 of the measured
 * width. The static getImageDimensions fetches an image over the network to learn its size, so
 * Android requires it to run off the main thread. setVisibility turns GONE into INVISIBLE.
 */
package com.garrilin.streannott.campaign.inside_ad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.garrilin.streannott.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AdPlayerView extends WebView {

	public AdPlayerView(Context context) {
		super(context);
		init(context);
	}

	public AdPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AdPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/**
	 * Returns {width, height} read from the decode options; on an IOException it returns {0, 0}.
	 */
	public static int[] getImageDimensions(String url){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;

		try {
			InputStream inputStream = ((HttpURLConnection) new URL(url).openConnection()).getInputStream();
			BitmapFactory.decodeStream(inputStream, null, options);
			return new int[]{options.outWidth, options.outHeight};
		} catch (IOException e) {
			e.printStackTrace();
		}

		return new int[]{0,0};
	}

	@SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
	private void init(Context context) {
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}
		});
		// Sets both dimensions to MATCH_PARENT when no params exist yet; the height is later
		// replaced by the layout listener at the end of init.
		if (getLayoutParams() == null) {
			setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		} else {
			getLayoutParams().width = FrameLayout.LayoutParams.MATCH_PARENT;
		}

		// Passing true clears the disk cache as well as the memory cache.
		clearCache(true);

		getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);

		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		getSettings().setBuiltInZoomControls(false);

		setBackgroundColor(Color.BLACK);

		// A video without a poster asks for a default one. The launcher icon's bitmap is used, or
		// a 10x10 black bitmap if the icon is missing or is not a BitmapDrawable, since the failed
		// cast is caught.
		setWebChromeClient(new WebChromeClient() {
			@Override
			public Bitmap getDefaultVideoPoster() {
				Bitmap result = null;
				BitmapDrawable drawable = null;
				try {
					drawable = (BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.ic_launcher);
				} catch (Exception exception) {
					drawable = null;
				}
				if (drawable != null){
					result = drawable.getBitmap();
				}else {
					result = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
					final Canvas canvas = new Canvas(result);
					canvas.drawColor(Color.BLACK);
				}
				return result;
			}
		});

		// Returning true for ACTION_MOVE consumes drags so the page cannot be scrolled, while taps
		// and other actions still reach the WebView.
		setOnTouchListener((v, event) -> event.getAction() == MotionEvent.ACTION_MOVE);

		getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		getSettings().setMediaPlaybackRequiresUserGesture(false);

		// Runs once, removing itself before setting the height. Integer division truncates: a
		// width of 1080 gives 1080 / 16 = 67, and 67 * 9 = 603 rather than 607.5.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				getViewTreeObserver().removeOnGlobalLayoutListener(this);
				getLayoutParams().height = (AdPlayerView.this.getMeasuredWidth()) / 16 * 9;
			}
		});
	}

	/**
	 * Prevent any external logic from hiding 'Inside Ad' campaign view (set it as invisible)
	 * @param visibility if equals to {@link View#GONE}, than it is changed to {@link View#INVISIBLE}
	 */
	@Override
	public void setVisibility(int visibility) {
		// VISIBLE and INVISIBLE pass through unchanged, so the view always keeps its layout space.
		if (visibility == GONE) {
			visibility = INVISIBLE;
		}
		super.setVisibility(visibility);
	}
}
