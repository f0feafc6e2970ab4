package com.garrilin.streannott.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.garrilin.streannott.R;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.model.reseller.PackagePlan;
import com.garrilin.streannott.model.reseller.PackagePlanDTO;
import com.garrilin.streannott.model.user.ServiceDTO;
import com.garrilin.streannott.model.user.UserServicesDTO;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The stored user's services: each package plan, by its name, with the date it is active to.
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

        // the plans' names come from the package plans, as in the shop; a plan not known keeps its id
        AppController.getInstance().getApiInterface().getPackagePlans(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken())
                .enqueue(new Callback<List<PackagePlanDTO>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<PackagePlanDTO>> call, @NonNull Response<List<PackagePlanDTO>> response) {
                        showServices(listView, response.body());
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<PackagePlanDTO>> call, @NonNull Throwable t) {
                        showServices(listView, null);
                    }
                });
    }

    private void showServices(ListView listView, List<PackagePlanDTO> plans) {
        Map<String, String> names = new HashMap<>();
        if (plans != null) {
            for (PackagePlanDTO dto : plans) {
                PackagePlan plan = new PackagePlan(dto);
                if (plan.getPackagePlanInfo() != null && plan.getPackagePlanInfo().getName() != null) {
                    names.put(plan.getId(), plan.getPackagePlanInfo().getName());
                }
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        UserServicesDTO userServices = SharedPreferencesHelper.getUserServicesDTO();
        if (userServices != null && userServices.getServices() != null) {
            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
            for (ServiceDTO service : userServices.getServices()) {
                String name = names.containsKey(service.getPackagePlanId()) ? names.get(service.getPackagePlanId()) : service.getPackagePlanId();
                adapter.add(getString(R.string.service_active_to, name,
                        dateFormat.format(new Date(service.getActiveTo()))));
            }
        }
        listView.setAdapter(adapter);
    }
}
