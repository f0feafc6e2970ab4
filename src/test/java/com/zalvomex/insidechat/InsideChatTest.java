package com.zalvomex.insidechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AlertDialog;

import com.garrilin.streannott.activity.InsideChatActivity;
import com.garrilin.streannott.activity.MainLayoutActivity;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.host.AppTest;
import com.garrilin.streannott.model.content.Channel;
import com.garrilin.streannott.services.InsideChatMessagingService;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalvomex.insidechat.aws.AWSKeyManagerSingletone;
import com.zalvomex.insidechat.model.AWSKey;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

public class InsideChatTest extends AppTest {

    private static final String CHAT = "http://127.0.0.1:8089/inside-chat/";

    @Before
    public void device() {
        // The device got its push token from FCM on an earlier start (FCM cannot be had here)
        SharedPreferencesHelper.setFCMToken("fcm-token-1", false);
        AWSKeyManagerSingletone.getInstance().setAWSKey(null);
        AppController.setInsideChatAttached(false);
    }

    // job 1: on a live channel the chat opens beside the player with the channel's history; a typed
    // comment is stored by the chat server and shows as delivered
    @Test
    public void channelCommentsOpenBesidePlayerAndSend() throws Exception {
        Activity player = openPlayerChat();
        assertEquals(View.VISIBLE, view(player, "inside_chat_wrapper").getVisibility());
        RecyclerView list = (RecyclerView) view(player, "comments_recycler");
        assertEquals(2, list.getAdapter().getItemCount());           // the stand-in's history
        assertTrue(texts(player).toString(), texts(player).contains("Who else is watching?"));
        type(player, "comment_et", "Hello from demo");
        click(player, "comments_more");
        host.advance(1000);                                         // the list scrolls to the newest
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(texts(player).contains("Hello from demo"));
        assertTrue(get(CHAT + "channels/channel-1/comments").contains("\"fromName\":\"Demo User\""));
        assertEquals("", ((TextView) view(player, "comment_et")).getText().toString());
    }

    // jobs 2 and 3: a message from another user reaches the app as a push; the attached chat view opens the private chat with that user, with the message in it
    @Test
    public void messageFromOtherUserOpensPrivateChatInPlayer() throws Exception {
        Activity player = openPlayerChat();
        push(publishAsMaria("Hi demo!"));
        assertTrue(texts(player).toString(), texts(player).contains("Maria Lopez"));
        assertTrue(texts(player).contains("Hi demo!"));
        View chat = view(player, "inside_chat_private");
        ((TextView) chat.findViewById(R.id.comment_et)).setText("Hi Maria");
        chat.findViewById(R.id.comments_more).performClick();
        host.settle();
        host.advance(1000);
        assertTrue(texts(player).contains("Hi Maria"));
        String stored = get(CHAT + "channels/pm_user-1_user-2/comments");
        assertTrue(stored, stored.indexOf("Hi demo!") < stored.indexOf("Hi Maria"));
    }

    // job 3: with no chat view attached the message opens InsideChatActivity on the private chat;
    // the "profile" and "onBackPressed" extras open their screens
    @Test
    public void notificationOpensChatActivityProfileAndBack() throws Exception {
        Activity main = logIn("demo", "demo1234");
        RetrofitTasks.sendUserDevice(main);          // registers the device for pushes
        host.settle();
        push(publishAsMaria("Are you there?"));
        Activity chat = host.current();
        assertEquals(InsideChatActivity.class, chat.getClass());
        assertTrue(texts(chat).toString(), texts(chat).contains("Are you there?"));
        chat.onBackPressed();                        // closes the private chat, stays in the chat
        assertTrue(texts(chat).contains("Chat"));
        broadcast("onBackPressed");
        assertEquals(MainLayoutActivity.class, host.current().getClass());
        broadcast("profile");
        assertEquals("ProfileActivity", host.current().getClass().getSimpleName());
    }

    // job 4 and the error path: a key the chat server refuses gives "message not delivered" and
    // the key is fetched again; the chat view is built once per key request
    @Test
    public void refusedKeyShowsNotDeliveredAndRefreshes() throws Exception {
        Activity player = openPlayerChat();
        assertEquals(1, count("POST /inside-chat/auth"));
        AWSKey bad = new AWSKey();
        bad.setAccessKeyId("OLD-KEY");
        AWSKeyManagerSingletone.getInstance().setAWSKey(bad);
        type(player, "comment_et", "lost comment");
        click(player, "comments_more");
        assertEquals("Message not delivered", ShadowToast.getTextOfLatestToast());
        assertTrue(!texts(player).contains("lost comment"));
        assertEquals("LOCAL-ACCESS-KEY", AWSKeyManagerSingletone.getInstance().getAWSKey().getAccessKeyId());
        assertEquals(2, count("GET /api/aws-key"));
        assertEquals(1, ((android.view.ViewGroup) view(player, "inside_chat_wrapper")).getChildCount());
    }

    // a user who entered with "skip" gets no chat
    @Test
    public void skipUserGetsNoChat() {
        Activity player = openPlayer();
        SharedPreferencesHelper.putLoggedWithSkip(true);
        click(player, "part_controller_chat");
        ((AlertDialog) host.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertEquals("The chat is not available", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, view(player, "inside_chat_wrapper").getVisibility());
        assertEquals(0, count("GET /api/aws-key"));
    }

    private Activity openPlayer() {
        Activity main = logIn("demo", "demo1234");
        Channel channel = new Channel(SharedPreferencesHelper.getChannelById("channel-1"));
        return host.launch(LivePlayerWithAdsActivity.class, LivePlayerWithAdsActivity.getIntent(main, channel));
    }

    /** Opens the chat: accepts its rules; the first try registers the device, the second opens it. */
    private Activity openPlayerChat() {
        Activity player = openPlayer();
        click(player, "part_controller_chat");
        ((AlertDialog) host.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertEquals("The chat is not available", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, view(player, "inside_chat_wrapper").getVisibility());
        click(player, "part_controller_chat");
        return host.advance(1000);
    }

    /** Maria's app: signs in to the chat server and publishes a private message to demo. */
    private String publishAsMaria(String text) throws Exception {
        String token = chatToken("maria", "maria1234");
        JsonObject msg = new JsonObject();
        msg.addProperty("message", text);
        msg.addProperty("fromId", "user-2");
        msg.addProperty("fromName", "Maria Lopez");
        msg.addProperty("channelId", "pm_user-1_user-2");
        msg.addProperty("resellerTopicArn", "arn:aws:sns:us-east-1:<AWS_ACCOUNT_ID>:reseller_5d446a972cdc697896102705");
        JsonObject body = new JsonObject();
        body.addProperty("topicArn", "arn:aws:sns:us-east-1:<AWS_ACCOUNT_ID>:inside-chat-core-topic");
        body.add("message", msg);
        return post(CHAT + "sns/publish", body, token);
    }

    private static String chatToken(String username, String password) throws Exception {
        JsonObject auth = new JsonObject();
        auth.addProperty("username", username);
        auth.addProperty("password", password);
        return new Gson().fromJson(post(CHAT + "auth", auth, null), JsonObject.class).get("accessToken").getAsString();
    }

    /** What FCM does on the device with the chat server's message: hands it to the app's messaging service. */
    private void push(String published) {
        RemoteMessage message = new RemoteMessage.Builder("fcm-token-1").addData(InsideChatMessagingService.MSG, published).build();
        Robolectric.buildService(InsideChatMessagingService.class).create().get().onMessageReceived(message);
        host.settle();
    }

    private void broadcast(String extra) {
        host.app().sendBroadcast(new Intent("inside_chat").setPackage(host.app().getPackageName()).putExtra(extra, true));
        host.settle();
    }

    private int count(String request) {
        int n = 0;
        for (String r : host.backend().requests()) if (r.startsWith(request)) n++;
        return n;
    }

    private static String post(String url, JsonObject body, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("X-Aws-Access-Key-Id", "LOCAL-ACCESS-KEY");
        if (token != null) c.setRequestProperty("Authorization", token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return s.next();
        }
    }

    private String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestProperty("Authorization", chatToken("maria", "maria1234"));
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return s.next();
        }
    }
}
