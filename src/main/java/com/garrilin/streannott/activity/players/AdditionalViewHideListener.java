/*
 * Animator listener that finishes hiding an extra controller view. When the hide animation ends,
 * the view is removed from layout and the programs title collapses back to one line. The start,
 * repeat and cancel callbacks do nothing.
 */
package com.garrilin.streannott.activity.players;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

/*package*/class AdditionalViewHideListener implements Animator.AnimatorListener {

    final LivePlayerWithAdsActivity outerActivity;
    final View additionalView;
    final TextView programs_title;
    /*package*/ AdditionalViewHideListener(LivePlayerWithAdsActivity livePlayerWithAdsActivity, View player_controller_additional_view, TextView player_controller_programs_title) {
        outerActivity = livePlayerWithAdsActivity;
        additionalView = player_controller_additional_view;
        programs_title = player_controller_programs_title;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // GONE rather than INVISIBLE, so the view stops taking space in its parent once the
        // animation has ended.
        additionalView.setVisibility(View.GONE);
        programs_title.setSingleLine(true);
    }

    @Override
    @SuppressLint("NewApi")
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public void onAnimationStart(Animator animation) {

    }
}
