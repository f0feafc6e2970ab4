/*
 * Click handler for a dialog button that passes the Twitter login on to a hidden login view in the
 * player activity.
 */
package com.garrilin.streannott.activity.players;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

class TwitterLoginClickListener implements View.OnClickListener {
    final LivePlayerWithAdsActivity outerActivity;
    final AlertDialog dialog;
    /*package*/ TwitterLoginClickListener(LivePlayerWithAdsActivity livePlayerWithAdsActivity, AlertDialog alertDialog) {
        outerActivity = livePlayerWithAdsActivity;
        dialog = alertDialog;
    }

    @Override
    public void onClick(View view) {
        if (outerActivity.player_twitter_login_invisible != null) {
            // keepActivity is set before the forwarded click. The dialog is dismissed only when
            // the hidden view exists; otherwise the click does nothing and the dialog stays open.
            outerActivity.keepActivity = true;
            outerActivity.player_twitter_login_invisible.performClick();
            dialog.dismiss();
        }
    }
}
