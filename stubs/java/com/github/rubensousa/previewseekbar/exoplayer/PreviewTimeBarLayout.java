// Stand-in for previewseekbar's exoplayer.PreviewTimeBarLayout (a RelativeLayout). Its children
// come from the layout: a PreviewTimeBar and a FrameLayout holding the preview. While the bar is
// scrubbed the preview frame is shown and the PreviewLoader is asked for the scrubbed position.
package com.github.rubensousa.previewseekbar.exoplayer;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.github.rubensousa.previewseekbar.base.PreviewLoader;
import com.google.android.exoplayer2.ui.TimeBar;

/**
 * Shows and hides the preview frame only by toggling its visibility, with no reveal animation,
 * unlike the library. It takes the last PreviewTimeBar child and the last FrameLayout child it
 * finds, by type.
 */
public class PreviewTimeBarLayout extends RelativeLayout {
    private PreviewTimeBar previewTimeBar;
    private FrameLayout previewFrameLayout;
    private PreviewLoader previewLoader;

    public PreviewTimeBarLayout(Context context) {
        super(context);
    }

    public PreviewTimeBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof PreviewTimeBar) {
                previewTimeBar = (PreviewTimeBar) child;
            } else if (child instanceof FrameLayout) {
                previewFrameLayout = (FrameLayout) child;
            }
        }
        if (previewFrameLayout != null) previewFrameLayout.setVisibility(GONE);
        if (previewTimeBar == null) return;
        previewTimeBar.addListener(new TimeBar.OnScrubListener() {
            @Override
            public void onScrubStart(TimeBar timeBar, long position) {
                if (previewFrameLayout != null) previewFrameLayout.setVisibility(VISIBLE);
            }

            @Override
            public void onScrubMove(TimeBar timeBar, long position) {
                if (previewLoader != null) previewLoader.loadPreview(position, previewTimeBar.getMax());
            }

            @Override
            public void onScrubStop(TimeBar timeBar, long position, boolean canceled) {
                if (previewFrameLayout != null) previewFrameLayout.setVisibility(GONE);
            }
        });
    }

    public void setTintColorResource(int colorResource) {
        if (previewTimeBar != null) {
            previewTimeBar.setProgressTintList(ColorStateList.valueOf(getResources().getColor(colorResource)));
        }
    }

    public void setPreviewLoader(PreviewLoader previewLoader) {
        this.previewLoader = previewLoader;
    }

    public PreviewTimeBar getPreviewTimeBar() {
        return previewTimeBar;
    }
}
