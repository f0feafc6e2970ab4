/*
 * Builds the Google Pay client and requests for buying inside-game extra lives. Call
 * createTransaction with a price text from microsToString, wrap it with createPaymentDataRequest,
 * and submit it through the client from createPaymentsClient.
 */
package com.garrilin.streannott.util;

import android.app.Activity;

import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.TransactionInfo;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Builds the Google Pay requests for buying inside-game extra lives.
 */
public class GooglePayUtils {
    private static final String TAG = "GooglePayUtils";
    private static final String CURRENCY_CODE = "USD";
    private static final BigDecimal MICROS = new BigDecimal(1000000d);

    public static PaymentsClient createPaymentsClient(Activity activity) {
        // The client is built for Google Pay's test environment.
        Wallet.WalletOptions walletOptions = new Wallet.WalletOptions.Builder()
                .setEnvironment(WalletConstants.ENVIRONMENT_TEST)
                .build();
        return Wallet.getPaymentsClient(activity, walletOptions);
    }

    /** A final price, e.g. "1.99", in the app's currency. */
    public static TransactionInfo createTransaction(String price) {
        // The FINAL status marks the total as one that will not change before payment; the
        // currency is always USD.
        return TransactionInfo.newBuilder()
                .setTotalPriceStatus(WalletConstants.TOTAL_PRICE_STATUS_FINAL)
                .setTotalPrice(price)
                .setCurrencyCode(CURRENCY_CODE)
                .build();
    }

    public static PaymentDataRequest createPaymentDataRequest(TransactionInfo transactionInfo) {
        return PaymentDataRequest.newBuilder()
                .setTransactionInfo(transactionInfo)
                .build();
    }

    /** Micros as a price text, e.g. 1990000 gives "1.99". */
    public static String microsToString(long micros) {
        // Dividing by one million always terminates, so divide needs no rounding mode. The scale
        // step uses banker's rounding: 1985000 gives "1.98" and 1995000 gives "2.00".
        return new BigDecimal(micros).divide(MICROS).setScale(2, RoundingMode.HALF_EVEN).toString();
    }
}
