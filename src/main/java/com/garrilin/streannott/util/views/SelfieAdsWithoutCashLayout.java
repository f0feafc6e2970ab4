/*
 * A FrameLayout whose three constructors each call init, so any setup placed there runs however
 * the view is created, whether in code or inflated from XML.
 */
package com.garrilin.streannott.util.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SelfieAdsWithoutCashLayout extends FrameLayout {
    public SelfieAdsWithoutCashLayout(@NonNull Context context) {
        super(context);
        init(context);
    }

    public SelfieAdsWithoutCashLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SelfieAdsWithoutCashLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The body is empty, so the layout measures and draws exactly as a plain FrameLayout.
     */
    private void init(Context context) {
    }

}
