package com.garrilin.streannott.application_layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Marker drawn over the focused row of a play list; the adapter only shows or hides it. Its look
 * comes from the background set in the layout.
 */
public class FocusView extends View {

    public FocusView(Context context) {
        super(context);
    }

    public FocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FocusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
