package com.zenrozo.mobile.app.mysociety.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class UnderReviewCount {

    /**
     * Despite its name, holds Data records from the "data" key. The number field is sent
     * separately and may differ from the list size.
     */
    @Expose
    @SerializedName("data")
    public ArrayList<Data> flatUnpaid;

    @Expose
    @SerializedName("number")
    public String number;

    public ArrayList<Data> getFlatUnpaid() {
        return flatUnpaid;
    }

    public void setFlatUnpaid(ArrayList<Data> flatUnpaid) {
        this.flatUnpaid = flatUnpaid;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

}
