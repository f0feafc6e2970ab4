// Stand-in for Google Pay's com.google.android.gms.wallet.TransactionInfo (billing service).
package com.google.android.gms.wallet;

public final class TransactionInfo {
    private int totalPriceStatus;
    private String totalPrice;
    private String currencyCode;

    private TransactionInfo() {
    }

    public int getTotalPriceStatus() {
        return totalPriceStatus;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final TransactionInfo info = new TransactionInfo();

        public Builder setTotalPriceStatus(int totalPriceStatus) {
            info.totalPriceStatus = totalPriceStatus;
            return this;
        }

        public Builder setTotalPrice(String totalPrice) {
            info.totalPrice = totalPrice;
            return this;
        }

        public Builder setCurrencyCode(String currencyCode) {
            info.currencyCode = currencyCode;
            return this;
        }

        /**
         * Builds with no checks; Google Pay's build() rejects a missing currency code.
         */
        public TransactionInfo build() {
            return info;
        }
    }
}
