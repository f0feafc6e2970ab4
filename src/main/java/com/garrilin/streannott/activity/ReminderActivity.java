/*
 * Shows the reminders screen in the selected language, sends a screen-open analytics event, and
 * links the list to its empty view so that a message appears when there are no reminders.
 */
package com.garrilin.streannott.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.SharedPreferencesHelper;

/**
 * The user's reminders list; it says so when there are none.
 */
public class ReminderActivity extends BaseActivity implements BackHandledFragment.BackHandlerInterface {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is set before the layout is inflated, so its strings use the selected
        // language.
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder);

        new FirebaseAnalyticsBundleBuilder()
                .appendScreen("Reminders")
                .buildAndSend("OpenScreen");

        ListView listView = findViewById(R.id.reminder_listview);
        // ListView shows the empty view in place of itself whenever its adapter is null or has no
        // items, so the message is visible until an adapter with items is set.
        listView.setEmptyView(findViewById(R.id.reminder_empty));
    }
}
