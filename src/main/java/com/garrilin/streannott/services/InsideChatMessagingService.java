package com.garrilin.streannott.services;

import android.content.Intent;

import com.garrilin.streannott.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives the chat server's push messages (FCM) and hands each one on to the app as the
 * inside_chat broadcast, with the message's SNS JSON in the "msg" extra, as AppController reads it.
 */
public class InsideChatMessagingService extends FirebaseMessagingService {

    // The key of the push data that holds the SNS message
    public static final String MSG = "msg";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String msg = remoteMessage.getData().get(MSG);
        if (msg != null) {
            Intent intent = new Intent(getString(R.string.inside_chat));
            intent.setPackage(getPackageName());
            intent.putExtra(MSG, msg);
            sendBroadcast(intent);
        }
    }
}
