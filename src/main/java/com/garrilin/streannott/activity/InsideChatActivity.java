package com.garrilin.streannott.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.garrilin.streannott.R;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.util.Logger;
import com.google.gson.Gson;
import com.zalvomex.insidechat.InsideChatView;
import com.zalvomex.insidechat.model.User;

/**
 * Full-screen inside chat, opened with the extra "user" (User JSON) for a private chat with that
 * user.
 */
public class InsideChatActivity extends BaseActivity {

    private static final String TAG = "InsideChatActivity";

    private FrameLayout mContainer;
    private InsideChatView mChatView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inside_chat);
        hideGlobalProgress();
        mContainer = findViewById(R.id.inside_chat_container);
        User user = new Gson().fromJson(getIntent().getStringExtra("user"), User.class);
        AppController.getInsideChatView(this, new InsideChatView.GetInsideChatViewCallback() {
            @Override
            public void success(InsideChatView insideChatView) {
                // A later view (after the AWS key arrived) replaces an earlier one
                mContainer.removeAllViews();
                mChatView = insideChatView;
                mContainer.addView(insideChatView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                if (user != null) insideChatView.openChat(user);
            }

            @Override
            public void error(String error) {
                Logger.log(TAG + " " + error);
                Toast.makeText(InsideChatActivity.this, R.string.inside_chat_unavailable, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (mChatView != null && mChatView.onBackPressed()) return;
        finish();
    }
}
