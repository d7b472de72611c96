/*
 * Mirrors one payment record for Gson: amounts, charge and debit outcome, refund state, the card
 * used and the related trip. Fields with @SerializedName map to snake_case keys, while id, fare,
 * card and trip take their Java names as keys. No field carries @Expose, so a Gson built to
 * exclude unexposed fields would skip them all. The class holds data only, and no method computes
 * or checks anything.
 */
package com.lordedex.platform.model.api;

import com.google.gson.annotations.SerializedName;

/**
 * Pojo for a payment
 */

public class Payment {

    private Integer id;

    /**
     * fare and totalToCharge are Float, whereas transactionFee and totalToPay below are String, so
     * callers that add or compare these must parse the latter first.
     */
    private Float fare;
    @SerializedName("total_to_charge")
    private Float totalToCharge;
    @SerializedName("payment_mode")
    String paymentMode;
    @SerializedName("customer_charge_id")
    String customerChargeId;
    @SerializedName("customer_debited_at")
    String customerDebitedAt;
    @SerializedName("debit_failed_at")
    String debitFailedAt;
    /**
     * Gson matches the serialized name exactly as it is spelled here; the Java field name has no
     * bearing on which key fills this field.
     */
    @SerializedName("debit_feailed_reason")
    String debitFailedReason;
    @SerializedName("transaction_fee")
    String transactionFee;
    @SerializedName("total_to_pay")
    String totalToPay;

    /**
     * A primitive boolean, so an absent is_refunded key reads as false rather than null.
     */
    @SerializedName("is_refunded")
    boolean refunded;

    @SerializedName("refund_reason")
    String refundReason;

    /**
     * creditCard holds only an integer taken from credit_card, while card below holds a full Card
     * object; neither is set from the other.
     */
    @SerializedName("credit_card")
    Integer creditCard;

    private Card card;

    private Integer trip;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Card getCard() {
        return card;
    }

    public void setCard(Card card) {
        this.card = card;
    }

    public Float getFare() {
        return fare;
    }

    public void setFare(Float fare) {
        this.fare = fare;
    }

    public Float getTotalToCharge() {
        return totalToCharge;
    }

    public void setTotalToCharge(Float totalToCharge) {
        this.totalToCharge = totalToCharge;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public String getCustomerChargeId() {
        return customerChargeId;
    }

    public void setCustomerChargeId(String customerChargeId) {
        this.customerChargeId = customerChargeId;
    }

    public String getCustomerDebitedAt() {
        return customerDebitedAt;
    }

    public void setCustomerDebitedAt(String customerDebitedAt) {
        this.customerDebitedAt = customerDebitedAt;
    }

    public String getDebitFailedAt() {
        return debitFailedAt;
    }

    public void setDebitFailedAt(String debitFailedAt) {
        this.debitFailedAt = debitFailedAt;
    }

    public String getDebitFailedReason() {
        return debitFailedReason;
    }

    public void setDebitFailedReason(String debitFailedReason) {
        this.debitFailedReason = debitFailedReason;
    }

    public String getTransactionFee() {
        return transactionFee;
    }

    public void setTransactionFee(String transactionFee) {
        this.transactionFee = transactionFee;
    }

    public String getTotalToPay() {
        return totalToPay;
    }

    public void setTotalToPay(String totalToPay) {
        this.totalToPay = totalToPay;
    }

    public boolean isRefunded() {
        return refunded;
    }

    public void setRefunded(boolean refunded) {
        this.refunded = refunded;
    }

    public String getRefundReason() {
        return refundReason;
    }

    public void setRefundReason(String refundReason) {
        this.refundReason = refundReason;
    }

    public Integer getCreditCard() {
        return creditCard;
    }

    public void setCreditCard(Integer creditCard) {
        this.creditCard = creditCard;
    }

    public Integer getTrip() {
        return trip;
    }

    public void setTrip(Integer trip) {
        this.trip = trip;
    }
}
