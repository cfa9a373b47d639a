/*
 * Gson model of one payment demand held entirely as strings. The amount and the status are not
 * parsed, so callers get raw text.
 */
package com.zenrozo.mobile.app.mysociety.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One demand raised for a flat (GET payraisedemand); keys as in RaiseDemand and DocStatus.
 */
public class PayDemandMember {

    @Expose
    @SerializedName("date")
    public String date;

    @Expose
    @SerializedName("purpose")
    public String purpose;

    @Expose
    @SerializedName("amount")
    public String amount;

    @Expose
    @SerializedName("payment_status")
    public String paymentStatus;

    /**
     * Document id of the demand. Transactions carries the same key, which MemberMakePayments posts
     * with a payment.
     */
    @Expose
    @SerializedName("pay_raise_demand_doc_id")
    public String payRaiseDemandDocId;

    public String getDate() {
        return date;
    }

    public String getPurpose() {
        return purpose;
    }

    public String getAmount() {
        return amount;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public String getPayRaiseDemandDocId() {
        return payRaiseDemandDocId;
    }
}
