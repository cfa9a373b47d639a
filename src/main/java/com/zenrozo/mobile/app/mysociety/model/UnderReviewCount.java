package com.zenrozo.mobile.app.mysociety.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class UnderReviewCount {

    /**
     * Holds the Data records under review from the "data" key. The number field is sent
     * separately and may differ from the list size.
     */
    @Expose
    @SerializedName("data")
    public ArrayList<Data> underReviewPayments;

    @Expose
    @SerializedName("number")
    public String number;

    public ArrayList<Data> getUnderReviewPayments() {
        return underReviewPayments;
    }

    public void setUnderReviewPayments(ArrayList<Data> underReviewPayments) {
        this.underReviewPayments = underReviewPayments;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

}
