package com.garrilin.streannott.activity;

import android.content.Intent;
import android.os.Bundle;

import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.util.SharedPreferencesHelper;

/**
 * Payment information is kept by the hosted checkout page: this screen opens that page
 * (WebViewActivity with no URL loads it) for the signed-in user, then closes.
 */
public class PaymentInformationActivity extends BaseActivity implements BackHandledFragment.BackHandlerInterface {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("datatype", "payment_information");
        intent.putExtra("token", SharedPreferencesHelper.getAccessToken());
        startActivity(intent);
        finish();
    }
}
