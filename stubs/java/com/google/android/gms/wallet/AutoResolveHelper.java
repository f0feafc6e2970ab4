// Stand-in for Google Pay's com.google.android.gms.wallet.AutoResolveHelper (billing service). It
// hands the payment task's outcome to the activity's onActivityResult; the stand-in client never
// pays, so that outcome is RESULT_ERROR (its status CANCELED).
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

import java.lang.reflect.Method;

public final class AutoResolveHelper {
    public static final int RESULT_ERROR = 1;

    private AutoResolveHelper() {
    }

    public static <T> void resolveTask(Task<T> task, Activity activity, int requestCode) {
        task.addOnCompleteListener(activity, completed -> {
            try {
                Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                onResult.setAccessible(true);
                onResult.invoke(activity, requestCode, RESULT_ERROR, new Intent());
            } catch (ReflectiveOperationException e) {
                e.printStackTrace();
            }
        });
    }

    public static Status getStatusFromIntent(Intent data) {
        return new Status(CommonStatusCodes.CANCELED);
    }
}
