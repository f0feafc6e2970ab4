// Stand-in for Google Pay's com.google.android.gms.wallet.AutoResolveHelper (billing service). It
// hands the payment task's outcome to the activity's onActivityResult; the stand-in client never
// pays, so that outcome is RESULT_CANCELED.
package com.google.android.gms.wallet;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public final class AutoResolveHelper {
    public static final int RESULT_ERROR = 1;

    private AutoResolveHelper() {
    }

    public static <T> void resolveTask(Task<T> task, Activity activity, int requestCode) {
        task.addOnCompleteListener(activity, completed -> {
            PendingIntent result = activity.createPendingResult(requestCode, new Intent(),
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            try {
                result.send(Activity.RESULT_CANCELED);
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        });
    }

    public static Status getStatusFromIntent(Intent data) {
        return new Status(CommonStatusCodes.CANCELED);
    }
}
