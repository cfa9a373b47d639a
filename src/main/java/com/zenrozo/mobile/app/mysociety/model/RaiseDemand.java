/*
 * Describes one demand for a society: a purpose, an amount and the flats it covers.
 */
package com.zenrozo.mobile.app.mysociety.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RaiseDemand {

    @Expose
    @SerializedName("society_name")
    public String societyName;

    @Expose
    @SerializedName("purpose")
    public String purpose;

    /**
     * This is a list, although other models use the same flat_no key for a single string.
     */
    @Expose
    @SerializedName("flat_no")
    public ArrayList<String> flatno;


    @Expose
    @SerializedName("amount")
    public String amount;
}
