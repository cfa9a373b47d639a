/*
 * Holds one record of amount, purpose, flat, date parts, verification status, type, email, ids,
 * society and role, all as public strings that Gson fills from the keys named in @SerializedName.
 * @Expose only takes effect when the Gson instance is built with
 * excludeFieldsWithoutExposeAnnotation. UnderReviewCount reads a list of these under its "data"
 * key.
 */
package com.zenrozo.mobile.app.mysociety.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Data {
    /**
     * The Java name is imageURL but the key is imgURL, the same key the payment and complaint
     * models use.
     */
    @Expose
    @SerializedName("imgURL")
    public String imageURL;

    @Expose
    @SerializedName("flat_no")
    public String flat_no;
    @Expose
    @SerializedName("date")
    public String date;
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
    @SerializedName("id")
    public String id;
    @Expose
    @SerializedName("uid")
    public String uid;
    @Expose
    @SerializedName("amount")
    public String amount;
    /**
     * The camelCase field maps to the snake_case key society_name.
     */
    @Expose
    @SerializedName("society_name")
    public String societyName;
    @Expose
    @SerializedName("role")
    public String role;

}
