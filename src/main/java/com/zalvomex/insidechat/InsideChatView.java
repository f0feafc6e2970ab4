package com.zalvomex.insidechat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.zalvomex.insidechat.aws.AWSManager;
import com.zalvomex.insidechat.model.Token;
import com.zalvomex.insidechat.model.User;
import com.zalvomex.insidechat.task.AuthTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The inside chat: the comments of the current channel, and a private chat with one user opened
 * by tapping an author (or by a pushed message). It signs in to the chat server first, then shows
 * the channel set with setChannelId. It tells the app by broadcast (action inside_chat) when it is
 * attached, when the profile is asked for and when back leaves it.
 */
public class InsideChatView extends FrameLayout implements CommentsView.ViewInteractionCallback {

    private static final String TAG = "InsideChatView";
    private static final String APP_ID = "YOUR_INSIDE_CHAT_APP_ID";

    private final String resellerId;
    private final User user;
    private final String accessToken;
    private final List<User> activeUsers = new ArrayList<>();

    private View header;
    private TextView title;
    private View closePrivate;
    private CommentsView comments;
    private CommentsView privateComments;
    private String channelId;
    private User chatUser;
    private boolean signedIn;

    public interface GetInsideChatViewCallback {
        void success(InsideChatView insideChatView);

        void error(String error);
    }

    // Opens a private chat when a pushed message arrives while this view is attached
    private final BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("openChat")) {
                User other = new Gson().fromJson(intent.getStringExtra("openChat"), User.class);
                if (other != null) openChat(other);
            }
        }
    };

    public InsideChatView(String resellerId, User user, String accessToken, Context context, String username, String password) {
        super(context);
        this.resellerId = resellerId;
        this.user = user;
        this.accessToken = accessToken;
        AWSManager.init(context);
        LayoutInflater.from(context).inflate(R.layout.view_inside_chat, this, true);
        header = findViewById(R.id.inside_chat_header);
        title = findViewById(R.id.inside_chat_title);
        closePrivate = findViewById(R.id.inside_chat_close);
        comments = findViewById(R.id.inside_chat_comments);
        privateComments = findViewById(R.id.inside_chat_private);
        closePrivate.setOnClickListener(v -> closePrivateChat());
        findViewById(R.id.inside_chat_profile).setOnClickListener(v -> sendBroadcastExtra("profile"));
        signIn(username, password);
    }

    /**
     * Uses the stored chat token while it is good, otherwise asks the server for one; the
     * channel is shown once signed in.
     */
    private void signIn(String username, String password) {
        AuthTask task = new AuthTask(getContext(), username, password, APP_ID);
        Token t = task.getToken();
        if (t != null && !TextUtils.isEmpty(t.getAccessToken()) && t.getEpxpiresIn() + 1000 * 60 * 60 >= System.currentTimeMillis()) {
            onSignedIn();
        } else {
            task.execute(token -> onSignedIn());
        }
    }

    private void onSignedIn() {
        signedIn = true;
        if (channelId != null) {
            comments.populateViews(getResellerTopicArn(), channelId, user, activeUsers, this);
        }
        if (chatUser != null) {
            openChat(chatUser);
        }
    }

    private String getResellerTopicArn() {
        return "arn:aws:sns:us-east-1:<AWS_ACCOUNT_ID>:reseller_" + resellerId;
    }

    /**
     * Shows the comments of the given channel.
     */
    public void setChannelId(String channelId) {
        this.channelId = channelId;
        if (signedIn) {
            comments.populateViews(getResellerTopicArn(), channelId, user, activeUsers, this);
        }
    }

    /**
     * Opens the private chat with the user; its messages go to a channel of the two users.
     */
    @Override
    public void openChat(User other) {
        chatUser = other;
        if (!signedIn || other == null || TextUtils.equals(other.getId(), user.getId())) return;
        String a = user.getId(), b = other.getId();
        String chatId = a.compareTo(b) < 0 ? "pm_" + a + "_" + b : "pm_" + b + "_" + a;
        title.setText(other.getUsername());
        closePrivate.setVisibility(VISIBLE);
        comments.setVisibility(GONE);
        privateComments.setVisibility(VISIBLE);
        privateComments.populateViews(getResellerTopicArn(), chatId, user, activeUsers, this);
    }

    /**
     * Back inside the chat: closes a private chat, otherwise tells the app to leave.
     * @return true when a private chat was closed
     */
    public boolean onBackPressed() {
        if (chatUser != null) {
            closePrivateChat();
            return true;
        }
        sendBroadcastExtra("onBackPressed");
        return false;
    }

    private void closePrivateChat() {
        chatUser = null;
        title.setText(R.string.inside_chat_title);
        closePrivate.setVisibility(GONE);
        privateComments.setVisibility(GONE);
        comments.setVisibility(VISIBLE);
    }

    public boolean isChatVisible() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Keyboard open: only the list and the input field stay.
     */
    public void minimiseView() {
        header.setVisibility(GONE);
    }

    public void optimiseView() {
        header.setVisibility(VISIBLE);
    }

    public void setHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
        } else {
            params.height = height;
        }
        requestLayout();
    }

    public void setWidth(int width) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            setLayoutParams(new FrameLayout.LayoutParams(width, LayoutParams.MATCH_PARENT));
        } else {
            params.width = width;
        }
        requestLayout();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter filter = new IntentFilter(getContext().getString(R.string.notification_received));
        ContextCompat.registerReceiver(getContext(), notificationReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        sendAttached(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            getContext().unregisterReceiver(notificationReceiver);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "receiver was not registered");
        }
        sendAttached(false);
    }

    private void sendAttached(boolean attached) {
        Intent intent = new Intent(getContext().getString(R.string.inside_chat));
        intent.setPackage(getContext().getPackageName());
        intent.putExtra("attached", attached);
        getContext().sendBroadcast(intent);
    }

    private void sendBroadcastExtra(String extra) {
        Intent intent = new Intent(getContext().getString(R.string.inside_chat));
        intent.setPackage(getContext().getPackageName());
        intent.putExtra(extra, true);
        getContext().sendBroadcast(intent);
    }
}
