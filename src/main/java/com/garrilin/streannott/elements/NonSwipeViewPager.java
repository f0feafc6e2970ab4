/*
 * A ViewPager that ignores touch, so its page changes only through setCurrentItem from code.
 */
package com.garrilin.streannott.elements;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose pages change only through code (tabs, drawer), never by a swipe.
 */
public class NonSwipeViewPager extends ViewPager {

    public NonSwipeViewPager(Context context) {
        super(context);
    }

    public NonSwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never takes touches away from the children, so buttons and lists inside the pages still
        // get them.
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Handles no touch itself, so a drag never reaches ViewPager's own swipe handling and the
        // page stays the same.
        return false;
    }
}
