package com.garrilin.streannott.chromecast;

import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

/**
 * Full-screen controls of the current Chromecast session; the Chromecast notification opens it.
 */
public class ExpandedControlsActivity extends ExpandedControllerActivity {
    private static final String TAG = "ExpandedControlsActivity";
}
