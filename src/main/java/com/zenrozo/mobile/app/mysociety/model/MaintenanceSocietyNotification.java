/*
 * Carries a society name, a month and a year as strings, plus a list of flat numbers.
 */
package com.zenrozo.mobile.app.mysociety.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MaintenanceSocietyNotification {

    @Expose
    @SerializedName("society_name")
    public String society_name;

    @Expose
    @SerializedName("month")
    public String month;

    @Expose
    @SerializedName("year")
    public String year;

    /**
     * The JSON key is flat_numbers and the Java field is flatUnpaid. Gson matches on the key, so
     * renaming the field leaves the JSON unchanged.
     */
    @Expose
    @SerializedName("flat_numbers")
    public ArrayList<String> flatUnpaid;

}
