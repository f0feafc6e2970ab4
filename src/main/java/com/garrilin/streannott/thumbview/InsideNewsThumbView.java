/*
 * Shows one featured news item in a scrolling view: a title, body text, a "more" link, and either
 * a picture or an inline video. load inflates the layout, wires the listeners, then fills in
 * title, text and media. Whether the link is a video is decided by reading its Content-Type header
 * on an IO thread, and the result is applied on the main thread. Playback is driven by shared
 * flags that the prepare, completion, scroll, click, pause and fullscreen handlers all read and
 * write, and rotating a video item to landscape switches it to fullscreen. The context must be an
 * Activity, and an AppCompatActivity for fullscreen.
 */
package com.garrilin.streannott.thumbview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.util.FlowTextHelper;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class InsideNewsThumbView extends NestedScrollView implements View.OnClickListener {

    /**
     * Item whose name, text, images, video link and URL feed every view; set by load, which must
     * run before any other method uses it.
     */
    private FeaturedContentDTO mFeaturedContentDTO;

    private ImageView mImage;
    private TextView mTitleTV;
    private TextView mTextTV;
    /**
     * Written on the IO thread by the Content-Type check and read afterwards on the main thread to
     * choose video or image and to gate rotation and onPause handling.
     */
    private boolean mIsVideo = false;
    /**
     * True once the prepared listener has auto-started playback; completion clears it, so the next
     * tap goes through playVideo and sets the URI again instead of resuming.
     */
    private boolean mPrepared = false;
    /**
     * True only while a scroll has paused a playing video, so scrolling back resumes that video
     * but never one the user paused.
     */
    private boolean mScrollPause = false;
    /**
     * Set by onPause; the next onPrepared call sees it, skips auto-start and clears it.
     */
    private boolean mWasPlaying = false;
    /**
     * Blocks a second click from another touch release for 100 ms after one is handled.
     */
    private boolean mVideoIsBeingTouched = false;
    private VideoView mVideo;
    private LinearLayout mWrapper;
    private ImageView mControllerIv;
    private ProgressBar mProgress;

    /**
     * Bound to the thread that builds the view and used only to clear the touch guard after its
     * delay.
     */
    private Handler mHandler = new Handler();
    private final Context mContext;

    public InsideNewsThumbView(@NonNull Context context) {
        super(context);
        mContext = context;
    }

    public InsideNewsThumbView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public InsideNewsThumbView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * Call once: inflate attaches the layout to this view, and NestedScrollView accepts only one
     * direct child. All view fields are looked up here, so every other method depends on this
     * having run.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void load(FeaturedContentDTO featuredContentDTO) {
        this.mFeaturedContentDTO = featuredContentDTO;

        LayoutInflater.from(mContext).inflate(R.layout.inside_news_thumbview, this);
        mImage = findViewById(R.id.inside_news_iv);
        mTitleTV = findViewById(R.id.inside_news_title);
        mTextTV = findViewById(R.id.inside_news_text);
        mVideo = findViewById(R.id.inside_news_vv);
        mWrapper = findViewById(R.id.inside_news_wrapper);
        mControllerIv = findViewById(R.id.inside_news_controller);
        mProgress = findViewById(R.id.inside_news_progress);
        mVideo.setOnClickListener(this);

        // Consumes every touch event, so the VideoView does no touch handling of its own; each
        // release calls performClick, which reaches onClick and then clickOnPlayer, unless another
        // release was handled in the last 100 ms.
        mVideo.setOnTouchListener((View v, MotionEvent event) -> {
            if (!mVideoIsBeingTouched && event.getAction() == MotionEvent.ACTION_UP) {
                mVideoIsBeingTouched = true;
                v.performClick();
                mHandler.postDelayed(() -> mVideoIsBeingTouched = false, 100);
            }
            return true;
        });

        setTitle();

        setText();

        setImageOrVideo();

        setClickForMore();

        // getLocalVisibleRect returns false when no part of the video is on screen. A playing
        // video then pauses and is marked as scroll-paused; once any part is visible again, only a
        // scroll-paused video resumes.
        setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            Rect scrollBounds = new Rect();
            getHitRect(scrollBounds);
            if (!mVideo.getLocalVisibleRect(scrollBounds) && mVideo.isPlaying()) {
                mScrollPause = true;
                pausePlayer();
            } else if (mVideo.getLocalVisibleRect(scrollBounds) && mScrollPause) {
                mScrollPause = false;
                resumePlayer();
            }
        });
    }

    /**
     * The link is underlined and clickable only when the item has a URL; a null or empty URL hides
     * it, so onClick never gets this id without a URL.
     */
    private void setClickForMore() {
        TextView more = findViewById(R.id.inside_news_more);
        if (!TextUtils.isEmpty(mFeaturedContentDTO.getUrl())) {
            more.setOnClickListener(this);
            more.setPaintFlags(more.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        } else {
            more.setVisibility(View.GONE);
        }
    }

    private void setTitle() {
        if (!TextUtils.isEmpty(mFeaturedContentDTO.getName())) {
            mTitleTV.setText(mFeaturedContentDTO.getName());
        }
    }

    /**
     * Only a non-null link triggers the network check; an invalid URL, an IOException or a
     * non-video type leaves mIsVideo false, and the image is shown.
     */
    private void setImageOrVideo() {
        if (mFeaturedContentDTO.getVideoLink() != null) {
            // Checks the content type of the link off the main thread to decide between video and image
            Observable.just(mFeaturedContentDTO.getVideoLink()).doOnNext(it -> {
                if (URLUtil.isValidUrl(it)) {
                    try {
                        URL url = new URL(it);
                        URLConnection connection = url.openConnection();
                        // getHeaderField connects and reads the response headers if the connection
                        // is not open yet.
                        String contentType = connection.getHeaderField("Content-Type");
                        // For example "video/mp4" gives true, while "text/html" or a missing
                        // header gives false.
                        mIsVideo = contentType != null && contentType.startsWith("video/");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(String s) {
                    // Runs on the main thread once, for the single value emitted by just.
                    if (mIsVideo) {
                        mVideo.setVisibility(View.VISIBLE);
                        mImage.setVisibility(View.GONE);
                        loadVideo();
                    } else {
                        mVideo.setVisibility(View.GONE);
                        mImage.setVisibility(View.VISIBLE);
                        loadImage();
                    }
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            });
        } else {
            mVideo.setVisibility(View.GONE);
            mImage.setVisibility(View.VISIBLE);
            loadImage();
        }
    }

    /**
     * Shows the controller icon in its selected state and allows sensor rotation, but sets no URI;
     * loading starts only when clickOnPlayer calls playVideo.
     */
    private void loadVideo() {
        mControllerIv.setVisibility(View.VISIBLE);
        mControllerIv.setSelected(true);
        mVideo.requestFocus();

        ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        // Width is 0 before the first layout pass, so sizing waits for layout; the listener
        // removes itself first so it runs only once.
        if (mVideo.getWidth() == 0) {
            mVideo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mVideo.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    setVideoSize();
                }
            });
        } else {
            setVideoSize();
        }

        // Auto-starts unless onPause has run since playback was requested; in that case the flag
        // is consumed and mPrepared stays false, so the next tap calls playVideo again.
        mVideo.setOnPreparedListener(mp -> {
            if (!mWasPlaying) {
                mPrepared = true;
                mProgress.setVisibility(GONE);
                mControllerIv.setSelected(false);
                mVideo.start();
            } else {
                mWasPlaying = false;
            }
        });
        // Any playback error hides the video and controller and falls back to the image; returning
        // true marks the error handled, so VideoView shows no error dialog of its own.
        mVideo.setOnErrorListener((mp, what, extra) -> {
            mControllerIv.setVisibility(View.GONE);
            mProgress.setVisibility(View.GONE);
            mVideo.setVisibility(View.GONE);
            loadImage();
            return true;
        });

        // Clearing mPrepared makes the next tap reload from the URI rather than resume at the end.
        mVideo.setOnCompletionListener(mp -> {
            mPrepared = false;
            mControllerIv.setVisibility(VISIBLE);
            mControllerIv.setSelected(true);
        });
    }

    /**
     * Only video items react; orientations other than landscape and portrait change nothing.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mIsVideo) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                enterFullscreen();
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                exitFullScreen();
            }
        }
    }

    /**
     * Height becomes the wrapper's height plus the theme's action bar size, for example 1000 + 56
     * = 1056 px; if the theme does not resolve actionBarSize, 0 is added. Width is left as it is.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void enterFullscreen() {
        setImmersiveMode();
        ViewGroup.LayoutParams layoutParams = mVideo.getLayoutParams();

        if (layoutParams == null) {
            layoutParams = createLayoutParams();
        }
        final TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        if (getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        layoutParams.height = mWrapper.getHeight() + actionBarHeight;
        mVideo.setLayoutParams(layoutParams);
        mTitleTV.setVisibility(View.GONE);

        // While in fullscreen, a touch on the scroll view toggles playback once, when it lifts.
        // exitFullScreen removes this listener.
        setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) clickOnPlayer();
            return true;
        });
    }

    /**
     * Before the first prepare, or after completion, a tap loads and plays the URI; once prepared,
     * it toggles between pause and resume.
     */
    private void clickOnPlayer() {
        if (mPrepared) {
            if (mVideo.isPlaying()) {
                pausePlayer();
            } else {
                resumePlayer();
            }
        } else {
            playVideo();
        }
    }

    private void resumePlayer() {
        mControllerIv.setVisibility(GONE);
        mVideo.start();
        mControllerIv.setSelected(false);
    }

    private void pausePlayer() {
        mControllerIv.setVisibility(View.VISIBLE);
        mVideo.pause();
        mControllerIv.setSelected(true);
    }

    private void playVideo() {
        // The user asked for playback, so a pause before it no longer holds back the prepare.
        mWasPlaying = false;
        mControllerIv.setVisibility(GONE);
        mProgress.setVisibility(View.VISIBLE);
        mVideo.setVideoURI(Uri.parse(mFeaturedContentDTO.getVideoLink()));
        mVideo.requestFocus();
        // Start is called before the media is prepared; playback begins once VideoView has
        // prepared it, and the prepared listener calls start as well.
        mVideo.start();
    }

    /**
     * Hides the status and navigation bars and the support action bar; the IMMERSIVE flag keeps
     * the bars hidden while the user interacts.
     */
    private void setImmersiveMode() {
        ((AppCompatActivity) getContext()).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ((AppCompatActivity) getContext()).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);

        ActionBar actionBar = ((AppCompatActivity) getContext()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    /**
     * LAYOUT_HIDE_NAVIGATION and LAYOUT_FULLSCREEN stay set, so content still lays out behind the
     * system bars while they show again.
     */
    private void exitImmersiveMode() {
        ((AppCompatActivity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ((AppCompatActivity) getContext()).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        ActionBar actionBar = ((AppCompatActivity) getContext()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
    }

    /**
     * setVideoSize recomputes the height from the current width, undoing the fullscreen height,
     * and removing the touch listener stops taps on the scroll area from toggling playback.
     */
    private void exitFullScreen() {
        mTitleTV.setVisibility(View.VISIBLE);
        exitImmersiveMode();
        setOnTouchListener(null);
        setVideoSize();
    }

    /**
     * Divides before multiplying, so the ratio is rounded down: a width of 1080 gives 1080 / 16 =
     * 67, then 67 * 9 = 603 px rather than 607. A width of 0 gives a height of 0.
     */
    private void setVideoSize() {
        ViewGroup.LayoutParams layoutParams = mVideo.getLayoutParams();
        layoutParams.height = mVideo.getWidth() / 16 * 9;
        mVideo.setLayoutParams(layoutParams);
    }

    private ViewGroup.LayoutParams createLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Prefers the title image, then the plain image, then the default logo; Picasso also shows the
     * default logo when a download fails.
     */
    private void loadImage() {
        if (!TextUtils.isEmpty(mFeaturedContentDTO.getTitleImage())) {
            Picasso.get().load(mFeaturedContentDTO.getTitleImage()).error(R.mipmap.default_channel_logo).into(mImage);
        } else if (!TextUtils.isEmpty(mFeaturedContentDTO.getImage())) {
            Picasso.get().load(mFeaturedContentDTO.getImage()).error(R.mipmap.default_channel_logo).into(mImage);
        } else {
            mImage.setImageResource(R.mipmap.default_channel_logo);
        }
    }

    /**
     * Text flows around the image only when the image sits in a RelativeLayout; the listener is
     * never removed, so the flow is recomputed on every global layout pass, with
     * default_double_margin as the gap.
     */
    private void setText() {
        if (!TextUtils.isEmpty(mFeaturedContentDTO.getText())) {
            if (mImage.getParent() instanceof RelativeLayout) {
                mImage.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                    ((Activity) mContext).getWindowManager().getDefaultDisplay();
                    FlowTextHelper.tryFlowText(mFeaturedContentDTO.getText(), mImage, mTextTV, (int) mContext.getResources().getDimension(R.dimen.default_double_margin));
                });
            } else {
                mTextTV.setText(mFeaturedContentDTO.getText());
            }
        }
    }

    /**
     * super is not called, so key events are not passed on to child views from here.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event == null) return false;

        // Up and down on the D-pad scroll by 20 px. When the scroll position (up) or the view's
        // bottom (down) is 20 or less, that value is used as the step instead. Other keys return
        // false.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                try {
                    int scale = 20;
                    // For example, with scrollY 12 the step becomes 12 and the view scrolls to 0,
                    // never above the top.
                    if (getScrollY() <= 20) {
                        scale = getScrollY();
                    }
                    scrollTo(0, getScrollY() - scale);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                try {
                    int scale = 20;
                    if (getBottom() <= 20) {
                        scale = getBottom();
                    }
                    // NestedScrollView.scrollTo clamps to the scrollable range, so stepping down
                    // stops at the end of the content.
                    scrollTo(0, getScrollY() + scale);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return true;
            }
        }

        return false;
    }

    @Override
    public void onClick(View view) {
        // The link is clickable only when a URL is present, so the intent always carries the
        // item's non-empty URL.
        if (view.getId() == R.id.inside_news_more) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(mFeaturedContentDTO.getUrl()));
            mContext.startActivity(i);
        } else if (view.getId() == R.id.inside_news_vv) {
            clickOnPlayer();
        }
    }

    /**
     * Pauses only video items, while the flag is set for every item.
     */
    public void onPause() {
        if (mIsVideo) {
            pausePlayer();
        }
        // Set even for image items, so the next onPrepared call after this skips auto-start,
        // unless the user starts playback first.
        mWasPlaying = true;
    }

    public void onResume() {
    }
}
