/*
 * Nests one Expenditure under "expenditure" and an ApprovedPayments list under "approvedPayments",
 * both kept private behind accessors.
 */
package com.zenrozo.mobile.app.mysociety.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TotalPayments {

    @Expose
    @SerializedName("expenditure")
    private Expenditure expenditure;

    /**
     * ApprovedPayments declares no fields, so Gson creates one element for each array entry but
     * copies none of its keys. Only the list's length carries data.
     */
    @Expose
    @SerializedName("approvedPayments")
    private ArrayList<ApprovedPayments> approvedPaymentsList;

    public Expenditure getExpenditure() {
        return expenditure;
    }

    public void setExpenditure(Expenditure expenditure) {
        this.expenditure = expenditure;
    }

    public ArrayList<ApprovedPayments> getApprovedPaymentsList() {
        return approvedPaymentsList;
    }

    public void setApprovedPaymentsList(ArrayList<ApprovedPayments> approvedPaymentsList) {
        this.approvedPaymentsList = approvedPaymentsList;
    }

}
