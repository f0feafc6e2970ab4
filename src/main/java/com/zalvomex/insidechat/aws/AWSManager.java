/*
 * Sends one chat message to an SNS topic through the chat server's sns/publish endpoint.
 * publishToSNSTopic takes the key from AWSKeyManagerSingletone and does the HTTP POST on a new
 * thread. It reports through MessageCallback: delivered with the server's copy of the message, or
 * error. init must run before any publish. A 403 drops the stored key, so later publishes fail at
 * once until a new key is set.
 */
package com.zalvomex.insidechat.aws;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalvomex.insidechat.callback.MessageCallback;
import com.zalvomex.insidechat.model.AWSKey;
import com.zalvomex.insidechat.model.SNSMessage;
import com.zalvomex.insidechat.task.AuthTask;
import com.zalvomex.insidechat.util.BaseUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * Publishes chat messages to an SNS topic. The topic service is reached as plain HTTP on the
 * chat server (POST sns/publish with the topic ARN and the message), signed with the stored AWS
 * key. The callback runs on a background thread.
 */
public class AWSManager {

    private static final String TAG = "AWSManager";

    /**
     * Holds the application context, so this static field does not keep an Activity alive.
     */
    private static Context appContext;

    /**
     * Gives the manager the context it reads the chat server address from.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void publishToSNSTopic(String topicArn, SNSMessage message, MessageCallback callback) {
        AWSKey key = AWSKeyManagerSingletone.getInstance().getAWSKey();
        // With no key, or before init, this fails at once on the caller's thread; only the other
        // paths call back on the worker thread. getAWSKey also returns null for an expired key,
        // after asking for a refresh.
        if (key == null || appContext == null) {
            callback.error();
            return;
        }
        new Thread(() -> {
            try {
                JsonObject body = new JsonObject();
                body.addProperty("topicArn", topicArn);
                // The message is nested as a JSON object, not as a string. Gson writes its
                // non-null fields.
                body.add("message", new Gson().toJsonTree(message));
                HttpURLConnection connection = (HttpURLConnection) new URL(BaseUtils.getChatUrl(appContext) + "sns/publish").openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(20000);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // Only the key id and, when present, the session token go out as headers.
                connection.setRequestProperty("X-Aws-Access-Key-Id", key.getAccessKeyId());
                if (key.getSessionToken() != null) {
                    connection.setRequestProperty("X-Aws-Session-Token", key.getSessionToken());
                }
                // The AuthTask token is sent as it is, with no scheme prefix.
                if (AuthTask.getAccessToken() != null) {
                    connection.setRequestProperty("Authorization", AuthTask.getAccessToken());
                }
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                int code = connection.getResponseCode();
                if (code == HttpURLConnection.HTTP_OK) {
                    // The server answers with the stored message (with its id).
                    SNSMessage stored;
                    // The \A delimiter makes next() return the whole body as one token. An empty
                    // body makes hasNext false, so "" is parsed, which Gson turns into null.
                    try (InputStream in = connection.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                        stored = new Gson().fromJson(s.hasNext() ? s.next() : "", SNSMessage.class);
                    }
                    // Falls back to the sent message, so on this path delivered always gets a
                    // non-null message with waitingDelivery false.
                    if (stored == null) stored = message;
                    stored.setWaitingDelivery(false);
                    callback.delivered(stored);
                } else {
                    if (code == HttpURLConnection.HTTP_FORBIDDEN) {
                        // 403 drops the key and asks the refresh callback for a new one. This
                        // message is not retried.
                        AWSKeyManagerSingletone.getInstance().keyRejected();
                    }
                    Log.w(TAG, "publish refused: " + code);
                    callback.error();
                }
                connection.disconnect();
            } catch (Exception e) {
                Log.e(TAG, "publishToSNSTopic: ", e);
                callback.error();
            }
        }).start();
    }
}
