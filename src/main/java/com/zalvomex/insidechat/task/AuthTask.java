package com.zalvomex.insidechat.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.zalvomex.insidechat.model.Token;
import com.zalvomex.insidechat.util.BaseUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs the app's user in to the inside-chat server (POST auth with username, password and the
 * inside-chat app id). The token is kept in the library's preferences for the same username, so
 * getToken answers without a request. The token is good until epxpiresIn plus one hour.
 */
public class AuthTask {

    private static final String TAG = "AuthTask";
    private static final String PREFS = "inside_chat";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_USERNAME = "username";

    // Last token seen by any AuthTask, sent by the other chat requests
    private static String sAccessToken;

    private final Context context;
    private final String username;
    private final String password;
    private final String appId;

    public interface TokenCallback {
        void onToken(Token token);
    }

    public AuthTask(Context context, String username, String password, String appId) {
        this.context = context.getApplicationContext();
        this.username = username;
        this.password = password;
        this.appId = appId;
    }

    /**
     * The stored token of this username, or null.
     */
    public Token getToken() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (username == null || !username.equals(prefs.getString(KEY_USERNAME, null))) {
            return null;
        }
        Token token = new Gson().fromJson(prefs.getString(KEY_TOKEN, null), Token.class);
        if (token != null) {
            sAccessToken = token.getAccessToken();
        }
        return token;
    }

    /**
     * Requests a new token; the callback runs on the main thread, only when the server gave one.
     */
    public void execute(TokenCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("username", username);
            body.put("password", password);
            body.put("appId", appId);
        } catch (JSONException e) {
            Log.e(TAG, "execute: ", e);
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, BaseUtils.getChatUrl(context) + "auth", body,
                response -> {
                    Token token = new Gson().fromJson(response.toString(), Token.class);
                    if (token == null || token.getAccessToken() == null) return;
                    context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                            .putString(KEY_USERNAME, username)
                            .putString(KEY_TOKEN, new Gson().toJson(token))
                            .apply();
                    sAccessToken = token.getAccessToken();
                    if (callback != null) callback.onToken(token);
                },
                error -> Log.e(TAG, "auth failed: " + error));
        Volley.newRequestQueue(context).add(request);
    }

    /**
     * The access token of the last sign-in, or null.
     */
    public static String getAccessToken() {
        return sAccessToken;
    }
}
