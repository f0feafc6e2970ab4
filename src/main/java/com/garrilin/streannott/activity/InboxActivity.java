package com.garrilin.streannott.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.SharedPreferencesHelper;

/**
 * The user's inbox. Opening it counts every notification as read, so the unread badge on the
 * settings tile goes away.
 */
public class InboxActivity extends BaseActivity implements BackHandledFragment.BackHandlerInterface {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inbox);

        new FirebaseAnalyticsBundleBuilder()
                .appendScreen("Inbox")
                .buildAndSend("OpenScreen");

        ListView listView = findViewById(R.id.inbox_listview);
        listView.setEmptyView(findViewById(R.id.inbox_empty));

        SharedPreferencesHelper.putUnreadNotifications(0);
    }
}
