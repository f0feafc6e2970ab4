package com.garrilin.streannott.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.model.user.ServiceDTO;
import com.garrilin.streannott.model.user.UserServicesDTO;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.text.DateFormat;
import java.util.Date;

/**
 * The stored user's services: each package plan with the date it is active to.
 */
public class ProfileServicesActivity extends BaseActivity implements BackHandledFragment.BackHandlerInterface {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_services);

        new FirebaseAnalyticsBundleBuilder()
                .appendScreen("Services")
                .buildAndSend("OpenScreen");

        ListView listView = findViewById(R.id.profile_services_listview);
        listView.setEmptyView(findViewById(R.id.profile_services_empty));

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        UserServicesDTO userServices = SharedPreferencesHelper.getUserServicesDTO();
        if (userServices != null && userServices.getServices() != null) {
            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
            for (ServiceDTO service : userServices.getServices()) {
                adapter.add(getString(R.string.service_active_to, service.getPackagePlanId(),
                        dateFormat.format(new Date(service.getActiveTo()))));
            }
        }
        listView.setAdapter(adapter);
    }
}
