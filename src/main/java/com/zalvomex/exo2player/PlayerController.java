package com.zalvomex.exo2player;

import android.content.Context;
import android.widget.MediaController;

/**
 * The controller of the native VideoView path.
 */
public class PlayerController extends MediaController {

    public PlayerController(Context context) {
        super(context);
    }
}
