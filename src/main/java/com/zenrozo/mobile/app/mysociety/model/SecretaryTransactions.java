package com.zenrozo.mobile.app.mysociety.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Carries the same keys as Data plus approvedBy and approvedOn. Date fields stay raw strings and
 * are never parsed here.
 */
public class SecretaryTransactions {


    @Expose
    @SerializedName("flat_no")
    public String flat_no;

    @Expose
    @SerializedName("date")
    public String date;

    @Expose
    @SerializedName("id")
    public String id;

    @Expose
    @SerializedName("month")
    public String month;

    @Expose
    @SerializedName("year")
    public String year;

    @Expose
    @SerializedName("verificationStatus")
    public String verificationStatus;

    @Expose
    @SerializedName("type")
    public String type;

    @Expose
    @SerializedName("purpose")
    public String purpose;

    @Expose
    @SerializedName("email")
    public String email;

    @Expose
    @SerializedName("uid")
    public String uid;

    @Expose
    @SerializedName("amount")
    public String amount;

    /**
     * Field imageURL maps to key "imgURL", matching Data.imageURL.
     */
    @Expose
    @SerializedName("imgURL")
    public String imageURL;

    @Expose
    @SerializedName("society_name")
    public String societyName;

    @Expose
    @SerializedName("role")
    public String role;

    @Expose
    @SerializedName("approvedBy")
    public String approvedBy;
    @Expose
    @SerializedName("approvedOn")
    public String approvedOn;
}
