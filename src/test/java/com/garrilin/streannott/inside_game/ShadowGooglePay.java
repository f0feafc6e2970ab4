package com.garrilin.streannott.inside_game;

import android.app.Activity;
import android.content.Intent;

import com.garrilin.streannott.inside_game.view.InsideGameBaseActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.PaymentData;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Google Pay set to paid, for a test only: while {@link #paid} is set, the payment sheet answers OK with
 * a transaction. Otherwise the Google Pay stand-in answers as it is (unpaid). Registered for all tests in
 * robolectric.properties, so that every test shares one sandbox.
 */
@Implements(AutoResolveHelper.class)
public class ShadowGooglePay {

    public static boolean paid;

    @Implementation
    public static <T> void resolveTask(Task<T> task, Activity activity, int requestCode) {
        if (paid) {
            ((InsideGameBaseActivity) activity).onActivityResult(requestCode, Activity.RESULT_OK, new Intent());
        } else {
            Shadow.directlyOn(AutoResolveHelper.class, "resolveTask", ClassParameter.from(Task.class, task),
                    ClassParameter.from(Activity.class, activity), ClassParameter.from(int.class, requestCode));
        }
    }

    @Implements(PaymentData.class)
    public static class Data {
        @Implementation
        public static PaymentData getFromIntent(Intent intent) {
            return paid ? ReflectionHelpers.callConstructor(PaymentData.class, ClassParameter.from(String.class, "tx-1"))
                    : Shadow.directlyOn(PaymentData.class, "getFromIntent", ClassParameter.from(Intent.class, intent));
        }
    }
}
