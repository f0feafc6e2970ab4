/*
 * Handles the chat acceptance result. On acceptance it refreshes the activity's inside chat and
 * then clicks the chat control. A refusal and onClick do nothing.
 */
package com.garrilin.streannott.activity.players;

import com.garrilin.streannott.interfaces.IsAcceptedCallback;

class ChatAcceptedCallback implements IsAcceptedCallback {
    final LivePlayerWithAdsActivity outerActivity;
    /*package*/ ChatAcceptedCallback(LivePlayerWithAdsActivity livePlayerWithAdsActivity) {
        outerActivity = livePlayerWithAdsActivity;
    }

    @Override
    public void isAccepted(boolean accepted) {
        if (accepted) {
            outerActivity.updateInsideChat();
            outerActivity.part_controller_chat.performClick();
        }
    }

    @Override
    public void onClick() {

    }
}
