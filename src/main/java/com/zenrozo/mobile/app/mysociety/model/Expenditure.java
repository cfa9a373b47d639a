/*
 * Holds three balance figures as strings: month start balance, new payments total and net balance.
 * Nothing here computes the net balance from the other two, so each value is only what the JSON
 * carried. TotalPayments nests one of these under its "expenditure" key.
 */
package com.zenrozo.mobile.app.mysociety.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Expenditure {

    @Expose
    @SerializedName("new_payments_total")
    public String newPaymentsTotal;
    @Expose
    @SerializedName("net_balance")
    public String netBalance;

    /**
     * The field startbalance maps to month_start_balance, and its accessors keep the lowercase b.
     */
    @Expose
    @SerializedName("month_start_balance")
    public String startbalance;

    public String getStartbalance() {
        return startbalance;
    }

    public void setStartbalance(String startbalance) {
        this.startbalance = startbalance;
    }
    
    public String getNewPaymentsTotal() {
        return newPaymentsTotal;
    }

    public void setNewPaymentsTotal(String newPaymentsTotal) {
        this.newPaymentsTotal = newPaymentsTotal;
    }

    public String getNetBalance() {
        return netBalance;
    }

    public void setNetBalance(String netBalance) {
        this.netBalance = netBalance;
    }
}
