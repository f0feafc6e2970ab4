package com.garrilin.streannott.activity;

import android.os.Bundle;

import com.garrilin.streannott.R;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.SharedPreferencesHelper;

/**
 * The help text.
 */
public class HelpActivity extends BaseActivity implements BackHandledFragment.BackHandlerInterface {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        new FirebaseAnalyticsBundleBuilder()
                .appendScreen("Help")
                .buildAndSend("OpenScreen");
    }
}
