// Stand-in for com.gigamole.infinitecycleviewpager.HorizontalInfiniteCycleViewPager
// (InfiniteCycleViewPager 1.0.x), on androidx ViewPager.
package com.gigamole.infinitecycleviewpager;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Both constructors only pass context and attributes to InfiniteCycleViewPagerBase.
 */
public class HorizontalInfiniteCycleViewPager extends InfiniteCycleViewPagerBase {

    public HorizontalInfiniteCycleViewPager(Context context) {
        super(context);
    }

    public HorizontalInfiniteCycleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
