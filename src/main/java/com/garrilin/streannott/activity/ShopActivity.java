/*
 * Shows the package plans from the server that are for sale, marks the ones the user's stored
 * services still cover, and lets the user pay for a plan through a web payment screen, redeem a
 * coupon code, or claim a free plan. onCreate binds views and starts the asynchronous plan
 * request. Its callback fills the list and hides the progress view. populatePlans also sets the
 * currency and resellerDTO fields that buyClicked and onBackPressed read later. Purchases also
 * arrive through the adapter's buy callback, which takes the same path as the dialog's buy button.
 */
package com.garrilin.streannott.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.garrilin.streannott.R;
import com.garrilin.streannott.adapter.normal.ShopAdapter;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.interfaces.ShopAdapterInteracted;
import com.garrilin.streannott.model.reseller.PackagePlan;
import com.garrilin.streannott.model.reseller.PackagePlanDTO;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.model.user.Device;
import com.garrilin.streannott.model.user.ServiceDTO;
import com.garrilin.streannott.model.user.UserDTO;
import com.garrilin.streannott.model.user.UserServicesDTO;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShopActivity extends BaseActivity implements BackHandledFragment.BackHandlerInterface, ShopAdapterInteracted {


    /**
     * Hidden only when a response arrives; on failure it stays visible next to the error snackbar.
     */
    private View progress;

    private ListView plan_lv;
    /**
     * Filled in populatePlans; buyClicked upper-cases it, so it has to be set before any purchase
     * starts.
     */
    private String currency;

    /**
     * Stays null until the plan response is processed, and onBackPressed then falls back to the
     * login-connect screen.
     */
    private ResellerDTO resellerDTO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);


        new FirebaseAnalyticsBundleBuilder()
                .appendScreen("Shop")
                .buildAndSend("OpenScreen");

        init();
        getPlans();


        // The "success" extra marks a return after payment; the snackbar's action moves on to the
        // main layout.
        if (getIntent().hasExtra("success")) {
            showSnackbarMessageWithAction(getString(R.string.successfully_paid_title), getString(R.string.ok), v -> {
                Intent intent = new Intent(this, MainLayoutActivity.class);
                startActivity(intent);
            });
        }

    }

    private void getPlans() {
        Call<List<PackagePlanDTO>> call = AppController.getInstance().getApiInterface().getPackagePlans(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken());

        call.enqueue(new Callback<List<PackagePlanDTO>>() {
            @Override
            public void onResponse(@NonNull Call<List<PackagePlanDTO>> call, @NonNull Response<List<PackagePlanDTO>> response) {
                // Retrofit gives a null body for an unsuccessful HTTP status. populatePlans then
                // finds no plans and shows the no-shop snackbar.
                populatePlans(response.body());
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(@NonNull Call<List<PackagePlanDTO>> call, @NonNull Throwable t) {
                showSnackbarMessage(R.string.server_error_try_again);
            }
        });
    }

    private void populatePlans(List<PackagePlanDTO> list) {

        List<PackagePlan> plans = new ArrayList<>();

        currency = "";

        resellerDTO = SharedPreferencesHelper.getFullReseller();


        if (resellerDTO != null) {
            // The full reseller's currency is preferred; the basic reseller record is the fallback
            // when no full one is stored.
            currency = resellerDTO.getCurrency();
        } else {
            currency = SharedPreferencesHelper.getResellerBasic().getCurrency();
        }

        if (list != null) {
            for (PackagePlanDTO dto : list) {
                // Plans not marked for sale are dropped here and never shown.
                if (dto.getIsForSale()) plans.add(new PackagePlan(dto));
            }
        }

        if (plans.size() > 0){
            List<ServiceDTO> services = null;
            // If the stored services are missing or fail to load, services stays null and no plan
            // gets marked as purchased.
            try {
                UserServicesDTO userServicesDTO = SharedPreferencesHelper.getUserServicesDTO();
                services = userServicesDTO.getServices();
            } catch (Exception e) {
                e.printStackTrace();
            }


            if (services != null && !services.isEmpty()){
                for (ServiceDTO serviceDTO : services){
                    for (PackagePlan packagePlan : plans){
                        // A plan counts as purchased when some service references its id and that
                        // service's activeTo is still later than System.currentTimeMillis(). A
                        // service that expired a minute ago leaves the plan buyable.
                        if (serviceDTO.getPackagePlanId().equals(packagePlan.getId())){
                            if (serviceDTO.getActiveTo() > System.currentTimeMillis()){
                                packagePlan.setPurchased(true);
                            }
                        }
                    }
                }
            }

            // Partitions the plans with purchased ones first, each group keeping the server's
            // order.
            List<PackagePlan> purchased = new LinkedList<>();
            List<PackagePlan> unpurchased = new LinkedList<>();

            for (PackagePlan packagePlan : plans){
                if (packagePlan.isPurchased()){
                    purchased.add(packagePlan);
                }else {
                    unpurchased.add(packagePlan);
                }
            }

            plans.clear();
            plans.addAll(purchased);
            plans.addAll(unpurchased);

            ShopAdapter adapter = new ShopAdapter(this, this);
            adapter.addAll(plans);

            // A null entry goes after the plans; the click handler's null check makes tapping it
            // do nothing.
            adapter.add(null);
            plan_lv.setAdapter(adapter);
            plan_lv.setOnItemClickListener((adapterView, view, i, l) -> {

                PackagePlan item = (PackagePlan) adapterView.getItemAtPosition(i);
                if (item != null) {
                    //if current item is already purchased don't do anything by tapping it
                    if (item.isPurchased()){
                        return;
                    }

                    // A paid plan opens a dialog offering buy, cancel and code entry. A price of
                    // exactly 0 claims the plan directly, and a negative price does nothing.
                    if (item.getPrice() > 0) {
                        View view1 = ShopActivity.this.getLayoutInflater().inflate(R.layout.dialog_shop, null);
                        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                        dialog.setView(view1)
                                .setCancelable(true);

                        AlertDialog alertDialog = dialog.create();
                        alertDialog.show();

                        view1.findViewById(R.id.dialog_shop_buy).setOnClickListener(view11 -> {
                            alertDialog.cancel();
                            buyClicked(item);
                        });

                        view1.findViewById(R.id.dialog_shop_cancel).setOnClickListener(view12 -> {
                            alertDialog.cancel();
                        });

                        view1.findViewById(R.id.dialog_shop_enter).setOnClickListener(view13 -> {
                            alertDialog.cancel();
                            // The code is read after the dialog is cancelled; a blank or
                            // whitespace-only code is dropped without any message.
                            String code = ((TextView) view1.findViewById(R.id.dialog_shop_code)).getText().toString();
                            if (!code.trim().isEmpty()) {
                                submitCode(item, code);
                            }
                        });
                    } else if (item.getPrice() == 0) {
                        RetrofitTasks.buyFreePlan(this, item.getId(), "package_plan");
                    }
                }
            });
        } else{
            // With no plans to sell, the snackbar's action runs the same back handling as the back
            // key.
            showSnackbarMessageWithAction(getString(R.string.dont_have_shop), getString(R.string.ok), v -> {
                onBackPressed();
            });
        }
    }


    private void buyClicked(PackagePlan item) {
        UserDTO userDTO = SharedPreferencesHelper.getUser();
        // Web payment needs a stored user with a non-empty country; otherwise the user is pointed
        // to the profile screen to fill it in.
        if (userDTO != null && userDTO.getCountry() != null && !userDTO.getCountry().equals("")) {
            Intent intent = new Intent(ShopActivity.this, WebViewActivity.class);
            intent.putExtra("name", item.getPackagePlanInfo().getName());
            // The amount comes from Helper.convertPrice with the upper-cased currency and is
            // passed as a string. The currency extra keeps the original case.
            intent.putExtra("amount", String.valueOf(Helper.convertPrice(currency.toUpperCase(), item.getPrice())));
            intent.putExtra("dataId", item.getId());
            intent.putExtra("datatype", "package_plan");
            intent.putExtra("currency", currency);
            // The payment screen receives getAccessToken, while the API calls in this class send
            // getFullAccessToken.
            intent.putExtra("token", SharedPreferencesHelper.getAccessToken());
            startActivity(intent);
        } else {
            showSnackbarMessageWithAction(getString(R.string.need_more_info_text), getString(R.string.ok), view1 -> {
                startActivity(new Intent(this, ProfileActivity.class));
            });
        }
    }

    private void submitCode(PackagePlan item, String code) {

        // The coupon request carries the entered code together with the plan id it should unlock.
        Call<UserServicesDTO> call = AppController.getInstance().getApiInterface().setCouponCode(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken(), code, item.getId());

        call.enqueue(new Callback<UserServicesDTO>() {
            @Override
            public void onResponse(@NonNull Call<UserServicesDTO> call, @NonNull Response<UserServicesDTO> response) {
                Logger.log("setCouponCode response ");
                if (response.isSuccessful() && response.body() != null) {
                    // On success the returned services replace the stored ones, and the plan's
                    // flag is set, so a later tap on it is ignored.
                    SharedPreferencesHelper.putUserServices(response.body());
                    item.setPurchased(true);
                    showSnackbarMessageWithAction(R.string.plan_purchased, R.string.ok);
                } else {
                    // Any unsuccessful status or empty body is reported as a wrong access code.
                    showSnackbarMessageWithAction(R.string.wrong_access_code, R.string.ok);
                }
            }

            @Override
            public void onFailure(@NonNull Call<UserServicesDTO> call, @NonNull Throwable t) {
                Logger.logError("setCouponCode ", t);
                showSnackbarMessageWithAction(R.string.server_error, R.string.ok);

            }
        });
    }

    private void init() {

        progress = findViewById(R.id.progress);
        plan_lv = findViewById(R.id.plan_listview);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        // The menu is built only for a logged-in user; returning false means no options menu
        // appears.
        if (SharedPreferencesHelper.getUser() != null) {
            return super.onCreateOptionsMenu(menu);
        }

        return false;
    }

    @Override
    public void onBackPressed() {
        // A fragment gets the first chance to handle back. With no logged-in user, back opens a
        // login screen instead of leaving. The "stb" device kind selects which registration
        // restriction flag applies; without the reseller (plans not loaded) or the device, the
        // login-connect screen opens.
        if (selectedFragment == null || !selectedFragment.onBackPressed()) {
            if (SharedPreferencesHelper.getUser() == null) {
                Device device = SharedPreferencesHelper.getDevice();
                if (resellerDTO != null && device != null && ((resellerDTO.isRestrictUserRegistrationFromApp() && !device.getKind().equals("stb")) || (resellerDTO.isRestrictUserRegistrationFromAppSTB() && device.getKind().equals("stb")))) {
                    startActivity(new Intent(this, LoginActivity.class));
                }else {
                    startActivity(new Intent(this, LoginConnectActivity.class));
                }
            } else {
                super.onBackPressed();
            }

        }
    }

    @Override
    public void buy(Object paymentPackage) {
        buyClicked((PackagePlan) paymentPackage);
    }
}
