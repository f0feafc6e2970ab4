package com.garrilin.streannott.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CompoundButton;

import com.garrilin.streannott.R;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.SharedPreferencesHelper;

/**
 * One switch: whether the app may use cellular data. The choice is kept in the app's
 * SharedPreferences under USE_CELLULAR_DATA (on by default).
 */
public class CellularDataActivity extends BaseActivity implements BackHandledFragment.BackHandlerInterface {

    public static final String USE_CELLULAR_DATA = "useCellularData";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cellular_data);

        new FirebaseAnalyticsBundleBuilder()
                .appendScreen("Cellular Data")
                .buildAndSend("OpenScreen");

        SharedPreferences preferences = AppController.getInstance().getContentSharedPreferences();
        CompoundButton cellular_data_switch = findViewById(R.id.cellular_data_switch);
        cellular_data_switch.setChecked(preferences.getBoolean(USE_CELLULAR_DATA, true));
        cellular_data_switch.setOnCheckedChangeListener((buttonView, isChecked) ->
                preferences.edit().putBoolean(USE_CELLULAR_DATA, isChecked).apply());
    }
}
