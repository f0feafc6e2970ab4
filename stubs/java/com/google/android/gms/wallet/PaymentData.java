// Stand-in for Google Pay's com.google.android.gms.wallet.PaymentData (billing service). No payment
// is ever made here, so an intent never carries payment data.
package com.google.android.gms.wallet;

import android.content.Intent;

public final class PaymentData {
    private final String googleTransactionId;

    private PaymentData(String googleTransactionId) {
        this.googleTransactionId = googleTransactionId;
    }

    public String getGoogleTransactionId() {
        return googleTransactionId;
    }

    /** Always null: no intent carries payment data. */
    public static PaymentData getFromIntent(Intent intent) {
        return null;
    }
}
