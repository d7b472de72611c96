/*
 * Fare amount and transaction fee as boxed Floats, each null when its key is absent.
 */
package com.lordedex.platform.model;

import com.google.gson.annotations.SerializedName;

/**
 * Information about a ride's fare
 */
public class Fare {
    private Float fare;
    @SerializedName("transaction_fee")
    private Float transactionFee;

    public Float getFare() {
        return fare;
    }

    public void setFare(Float fare) {
        this.fare = fare;
    }

    public Float getTransactionFee() {
        return transactionFee;
    }

    public void setTransactionFee(Float transactionFee) {
        this.transactionFee = transactionFee;
    }
}
