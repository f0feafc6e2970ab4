package com.zalvomex.gif;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatImageView;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * ImageView that also plays an animated GIF loaded from a URL. Static images are set as on any
 * ImageView (Picasso). STOP_GIFS stops all animation app-wide, for example on low memory.
 */
public class GifImageView extends AppCompatImageView {

    private static final String TAG = "GifImageView";
    public static boolean STOP_GIFS = false;
    private static OkHttpClient sClient;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Movie mMovie;
    private long mMovieStart;
    private boolean mRendering = true;
    private String mUrl;

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Downloads the GIF off the main thread. Until it arrives, or if it cannot be animated, the
     * first frame (or nothing) is shown.
     */
    public void load(String url) {
        mUrl = url;
        mMovie = null;
        if (url == null) {
            return;
        }
        new Thread(() -> {
            try {
                if (sClient == null) {
                    sClient = new OkHttpClient();
                }
                Response response = sClient.newCall(new Request.Builder().url(url).build()).execute();
                byte[] bytes = response.body() != null ? response.body().bytes() : null;
                response.close();
                if (bytes == null) {
                    return;
                }
                Movie movie = Movie.decodeByteArray(bytes, 0, bytes.length);
                mHandler.post(() -> {
                    // A later load() or stopRendering() replaced this request.
                    if (!url.equals(mUrl)) {
                        return;
                    }
                    setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
                    if (movie != null && movie.duration() > 0) {
                        mMovie = movie;
                        mMovieStart = 0;
                    }
                    invalidate();
                });
            } catch (Exception e) {
                Log.e(TAG, "load: " + url, e);
            }
        }).start();
    }

    public void continueRendering() {
        mRendering = true;
        invalidate();
    }

    /**
     * Stops the animation and drops the loaded GIF, so a recycled view shows only the next image.
     */
    public void stopRendering() {
        mRendering = false;
        mMovie = null;
        mUrl = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMovie == null) {
            super.onDraw(canvas);
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (mMovieStart == 0) {
            mMovieStart = now;
        }
        mMovie.setTime((int) ((now - mMovieStart) % mMovie.duration()));
        // The frame is scaled to fill the view.
        float scaleX = getWidth() / (float) Math.max(1, mMovie.width());
        float scaleY = getHeight() / (float) Math.max(1, mMovie.height());
        canvas.save();
        canvas.scale(scaleX, scaleY);
        mMovie.draw(canvas, 0, 0);
        canvas.restore();
        if (mRendering && !STOP_GIFS) {
            postInvalidateOnAnimation();
        }
    }
}
