// Stand-in for the InfiniteCycleViewPager library (com.github.devlight:infinitecycleviewpager 1.0.x),
// built on androidx ViewPager. It keeps the called API; pages cycle with wrap-around, the scale
// settings are only kept.
package com.gigamole.infinitecycleviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * Shared part of the horizontal and vertical stand-ins: auto scroll steps one page every scroll
 * duration, in the given direction, until stopped.
 */
class InfiniteCycleViewPagerBase extends ViewPager {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mScrollDuration = 500;
    private boolean mAutoScroll;
    private boolean mDirection;
    private float mMaxPageScale;
    private float mMinPageScale;
    private float mCenterPageScaleOffset;
    private float mMinPageScaleOffset;
    private boolean mMediumScaled;

    private final Runnable mStep = new Runnable() {
        @Override
        public void run() {
            if (!mAutoScroll || getAdapter() == null || getAdapter().getCount() == 0) {
                return;
            }
            int count = getAdapter().getCount();
            // Wraps at both ends, so the pages cycle.
            int next = (getCurrentItem() + (mDirection ? 1 : -1) + count) % count;
            setCurrentItem(next, true);
            mHandler.postDelayed(this, mScrollDuration);
        }
    };

    InfiniteCycleViewPagerBase(Context context) {
        super(context);
    }

    InfiniteCycleViewPagerBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void notifyDataSetChanged() {
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    public void setScrollDuration(int scrollDuration) {
        mScrollDuration = scrollDuration;
    }

    public void setMaxPageScale(float maxPageScale) {
        mMaxPageScale = maxPageScale;
    }

    public void setMinPageScale(float minPageScale) {
        mMinPageScale = minPageScale;
    }

    public void setCenterPageScaleOffset(float centerPageScaleOffset) {
        mCenterPageScaleOffset = centerPageScaleOffset;
    }

    public void setMinPageScaleOffset(float minPageScaleOffset) {
        mMinPageScaleOffset = minPageScaleOffset;
    }

    public void setMediumScaled(boolean mediumScaled) {
        mMediumScaled = mediumScaled;
    }

    /**
     * May be called from any thread; the steps run on the main thread.
     */
    public void startAutoScroll(boolean direction) {
        mHandler.post(() -> {
            mDirection = direction;
            mAutoScroll = true;
            mHandler.removeCallbacks(mStep);
            mStep.run();
        });
    }

    public void stopAutoScroll() {
        mHandler.post(() -> {
            mAutoScroll = false;
            mHandler.removeCallbacks(mStep);
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        mAutoScroll = false;
        mHandler.removeCallbacks(mStep);
        super.onDetachedFromWindow();
    }
}
