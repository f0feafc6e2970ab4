/*
 * Gets OAuth tokens from the backend in two ways. One is an AsyncTask that sends a password grant
 * off the main thread and reports to a listener on the main thread; the other is a static,
 * blocking refresh that sends a refresh-token grant. Both build a form body and hand it to
 * requestToken, which posts to UrlHandler.getBaseUrl() plus "oauth/token" and parses the JSON
 * answer into a Token. A null result is the only failure signal, and onPostExecute turns it into
 * tokenError().
 */
package com.garrilin.streannott.oauth;

import android.os.AsyncTask;

import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.UrlHandler;
import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OAuth password sign-in: new Login(listener).execute(username, password) posts the credentials to
 * the backend's oauth/token and hands the Token to the listener, or calls tokenError().
 */
public class Login extends AsyncTask<String, Void, Token> {

    private static final String TAG = "Login";

    public interface TokenListener {
        void tokenResponse(Token token);

        void tokenError();
    }

    private final TokenListener listener;

    public Login(TokenListener listener) {
        this.listener = listener;
    }

    @Override
    protected Token doInBackground(String... credentials) {
        // The username must be at index 0 and the password at index 1. Fewer values throw
        // ArrayIndexOutOfBoundsException on the background thread.
        FormBody body = new FormBody.Builder()
                .add("grant_type", "password")
                .add("username", credentials[0])
                .add("password", credentials[1])
                .build();
        return requestToken(body);
    }

    @Override
    protected void onPostExecute(Token token) {
        // With no listener, the result is dropped, and the token is not kept anywhere else.
        if (listener == null) {
            return;
        }
        if (token != null) {
            listener.tokenResponse(token);
        } else {
            listener.tokenError();
        }
    }

    /**
     * Exchanges a refresh token for a new Token; null when the server refuses it. Blocking.
     */
    public static Token refresh(String refreshToken) {
        // Must run off the main thread, because requestToken executes the call synchronously and
        // Android refuses network calls on the main thread.
        FormBody body = new FormBody.Builder()
                .add("grant_type", "refresh_token")
                .add("refresh_token", refreshToken)
                .build();
        return requestToken(body);
    }

    /**
     * Posts the grant to oauth/token; the Token on 2xx, otherwise null.
     */
    private static Token requestToken(FormBody body) {
        // A new client with a 20 s read timeout and a 10 s connect timeout is built for each call,
        // so requests share no connection pool.
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(10, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(UrlHandler.getBaseUrl() + "oauth/token")
                .post(body)
                .build();
        // try-with-resources closes the response and its body on every path, including the early
        // return.
        try (Response response = client.newCall(request).execute()) {
            if (response.isSuccessful() && response.body() != null) {
                // A 2xx answer whose body is not valid Token JSON throws inside the try and also
                // ends as null. Gson fills only the keys that are present, so expires_at stays 0
                // unless the answer carries it.
                return new Gson().fromJson(response.body().string(), Token.class);
            }
            Logger.log(TAG + " token refused: " + response.code());
        } catch (Exception e) {
            Logger.logError(TAG, e);
        }
        return null;
    }
}
