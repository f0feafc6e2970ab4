// Stand-in for Google Pay's com.google.android.gms.wallet.PaymentDataRequest (billing service).
package com.google.android.gms.wallet;

public final class PaymentDataRequest {
    private TransactionInfo transactionInfo;

    private PaymentDataRequest() {
    }

    public TransactionInfo getTransactionInfo() {
        return transactionInfo;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Keeps only the transaction info; Google Pay's builder takes more request fields.
     */
    public static final class Builder {
        private final PaymentDataRequest request = new PaymentDataRequest();

        public Builder setTransactionInfo(TransactionInfo transactionInfo) {
            request.transactionInfo = transactionInfo;
            return this;
        }

        public PaymentDataRequest build() {
            return request;
        }
    }
}
