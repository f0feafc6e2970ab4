/*
 * Turns a ViewPager into an auto-rotating carousel whose last page wraps to the first, and where
 * dragging past either end jumps to the opposite end. Every piece shares currentPosition: the
 * adapter-change hook resets it to 0, the scroll listener mirrors the pager's position into it,
 * the timer runnable advances it one page, and the touch interceptor moves it to the far end. The
 * timer runnable posts nothing itself; rotation continues because each scroll callback re-posts it
 * ms later. So the pager only advances after it has stayed still for ms, and stopTimer or
 * detaching ends the cycle by clearing handler and runnable.
 */
package com.zalvomex.carousel;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class HorizontalCarousel extends ViewPager {
    private static final String TAG = "HorizontalCarousel";
    /**
     * Page index shared by the listeners, the timer and the touch interceptor; the timer advances
     * from this value rather than from getCurrentItem().
     */
    private int currentPosition = 0;
    private Handler handler;
    private Runnable runnable;
    /**
     * Auto start time interval
     */
    private int ms;
    /**
     * X coordinate of the last ACTION_DOWN, compared with later ACTION_MOVE events to tell the
     * drag direction.
     */
    private float mStartDragX;


    public HorizontalCarousel(@NonNull Context context) {
        super(context);
        init();
    }

    public HorizontalCarousel(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Carousel initialization configuration
     */
    private void init() {
        addOnAdapterChangeListener(new OnAdapterChangeListener() {
            @Override
            public void onAdapterChanged(@NonNull ViewPager viewPager, @Nullable PagerAdapter oldAdapter, @Nullable PagerAdapter newAdapter) {
                // Only a SimpleCarouselAdapter with at least two pages gets the jump to the first
                // page; a single page has nothing to rotate.
                if (newAdapter instanceof SimpleCarouselAdapter && newAdapter.getCount() > 1) {

                    // The jump to page 0 runs 300 ms after the adapter change, not inside the
                    // callback, and also resets currentPosition so the timer counts on from the
                    // first page.
                    viewPager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            currentPosition = 0;
                            setCurrentItem(currentPosition);
                        }
                    }, 300);
                }
            }
        });
        setOverScrollMode(OVER_SCROLL_NEVER);//Hide endpoint reflection

        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Every scroll callback, including those from the timer's own smooth scroll or a
                // user's drag, cancels the pending tick and schedules it ms later; with ms = 3000
                // the next page turn comes 3 s after scrolling stops.
                currentPosition = position;
                if (handler != null && runnable != null) {
                    // With ms of 0 or less nothing is re-posted, so after the first tick the
                    // carousel does not keep rotating.
                    if (ms > 0) {
                        handler.removeCallbacks(runnable);
                        handler.postDelayed(runnable, ms);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    /**
     * Nulling both fields also turns off the re-posting in onPageScrolled; only startTimer builds
     * a new handler and runnable.
     */
    public void stopTimer() {
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
            handler = null;
            runnable = null;
        }
    }

    /**
     * Start rotating.
     *
     * @param ms Auto start time interval
     */

    public void startTimer(int ms) {
        // Stored for onPageScrolled, which reuses this interval on every reschedule.
        this.ms = ms;
        initTimer(ms);
    }


    private void initTimer(int ms) {
        // Cancels the tick of a previous startTimer call, so calling it again replaces the timer
        // instead of running two.
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
        // new Handler() binds to the calling thread's Looper, so startTimer has to be called on a
        // thread that has one, such as the main thread.
        handler = new Handler();//Scroll Rotation Management
        runnable = new Runnable() {
            @Override
            public void run() {
                if (getAdapter() != null && getAdapter().getCount() > 0) {
                    // With 4 pages and currentPosition 3, the step gives 4, which the check below
                    // wraps back to 0.
                    currentPosition++;

                    if (currentPosition >= getAdapter().getCount()) {
                        currentPosition = 0;
                    }

                    // Keeps the index from staying negative if currentPosition held a value below
                    // -1.
                    if (currentPosition < 0) {
                        currentPosition = 0;
                    }

                    setCurrentItem(currentPosition, true);
                }
            }
        };
        handler.postDelayed(runnable, ms);//Delay ms, start running
    }

    /**
     * Reclaim resources while off screen
     */
    @Override
    protected void onDetachedFromWindow() {
        try {
            super.onDetachedFromWindow();
            // Same cleanup as stopTimer, so a detached carousel leaves no tick queued on the
            // handler.
            if (handler != null && runnable != null) {
                handler.removeCallbacks(runnable);
                handler = null;
                runnable = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "onDetachedFromWindow: ", e);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final float x = ev.getX();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartDragX = x;
                break;

            case MotionEvent.ACTION_MOVE:
                if (getAdapter() == null) {
                    break;
                }
                // A drag to the right (x grows) on page 0 jumps to the last page; a drag to the
                // left on the last page jumps to page 0. With 5 pages, dragging left on page 4
                // sets page 0.
                if (mStartDragX < x && getCurrentItem() == 0) {
                    currentPosition = getAdapter().getCount() - 1;
                    setCurrentItem(currentPosition);
                } else if (mStartDragX > x && getCurrentItem() == getAdapter().getCount() - 1) {
                    currentPosition = 0;
                    setCurrentItem(currentPosition);
                }

                break;
            default:
                break;
        }

        // The result still comes from ViewPager, so whether the gesture is intercepted is
        // unchanged by the jumps above.
        return super.onInterceptTouchEvent(ev);
    }

}
