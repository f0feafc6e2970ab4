/*
 * A VideoView whose height comes from its width alone, giving a 16:9 box in any parent.
 */
package com.garrilin.streannott.elements;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView that keeps a 16:9 box: its height follows the width it is given.
 */
public class AspectRatioVideoView extends VideoView {

    private static final int RATIO_WIDTH = 16;
    private static final int RATIO_HEIGHT = 9;

    public AspectRatioVideoView(Context context) {
        super(context);
    }

    public AspectRatioVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height is width × 9 / 16 in integer math, so 1280 gives 720 and 1000 gives 562 (9000 /
        // 16, rounded down). The height spec is ignored, so a parent's height limit does not
        // change the box.
        setMeasuredDimension(width, width * RATIO_HEIGHT / RATIO_WIDTH);
    }
}
