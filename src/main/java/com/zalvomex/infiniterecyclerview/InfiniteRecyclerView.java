package com.zalvomex.infiniterecyclerview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Horizontal banner list that snaps page by page and, with startTimer, moves to the next banner on
 * a fixed period. It starts in the middle of the adapter's range, so it can be swiped either way.
 */
public class InfiniteRecyclerView extends RecyclerView {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final LinearLayoutManager mLayoutManager;
    private int mPeriod;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (getAdapter() != null && getAdapter().getItemCount() > 1) {
                int current = mLayoutManager.findFirstCompletelyVisibleItemPosition();
                if (current == NO_POSITION) {
                    current = mLayoutManager.findFirstVisibleItemPosition();
                }
                smoothScrollToPosition(current + 1);
            }
            mHandler.postDelayed(this, mPeriod);
        }
    };

    public InfiniteRecyclerView(Context context) {
        this(context, null);
    }

    public InfiniteRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLayoutManager = new LinearLayoutManager(context, HORIZONTAL, false);
        setLayoutManager(mLayoutManager);
        new PagerSnapHelper().attachToRecyclerView(this);
    }

    public void setAdapter(SimpleInfiniteAdapter adapter) {
        super.setAdapter(adapter);
        int count = adapter.getRealCount();
        if (count > 1) {
            // Middle of the range, aligned to the first banner.
            int middle = Integer.MAX_VALUE / 2;
            scrollToPosition(middle - middle % count);
        }
    }

    /**
     * Advances one banner every ms milliseconds while the view is attached.
     */
    public void startTimer(int ms) {
        mPeriod = ms;
        mHandler.removeCallbacks(mTick);
        mHandler.postDelayed(mTick, ms);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mPeriod > 0) {
            startTimer(mPeriod);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mTick);
        super.onDetachedFromWindow();
    }
}
