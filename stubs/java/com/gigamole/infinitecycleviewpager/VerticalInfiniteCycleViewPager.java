// Stand-in for com.gigamole.infinitecycleviewpager.VerticalInfiniteCycleViewPager
// (InfiniteCycleViewPager 1.0.x), on androidx ViewPager; pages cycle as in the horizontal one.
package com.gigamole.infinitecycleviewpager;

import android.content.Context;
import android.util.AttributeSet;

public class VerticalInfiniteCycleViewPager extends InfiniteCycleViewPagerBase {

    public VerticalInfiniteCycleViewPager(Context context) {
        super(context);
    }

    public VerticalInfiniteCycleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
