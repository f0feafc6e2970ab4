// Stand-in for previewseekbar's exoplayer.PreviewTimeBar: the ExoPlayer time bar inside a
// PreviewTimeBarLayout.
package com.github.rubensousa.previewseekbar.exoplayer;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.exoplayer2.ui.DefaultTimeBar;

public class PreviewTimeBar extends DefaultTimeBar {

    public PreviewTimeBar(Context context) {
        super(context);
    }

    public PreviewTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
