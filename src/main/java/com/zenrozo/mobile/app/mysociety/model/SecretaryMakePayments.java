/*
 * Carries a payment entry's flat, amount, verification status, type, category, purpose, email,
 * uid, society, role and image URL as public strings. These are the same keys as
 * MemberMakePayments, without pay_raise_demand_doc_id.
 */
package com.zenrozo.mobile.app.mysociety.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SecretaryMakePayments {
    @Expose
    @SerializedName("flat_no")
    public String flat_no;
    @Expose
    @SerializedName("amount")
    public String amount;
    /**
     * The Java name is snake_case and the key is camelCase verificationStatus.
     */
    @Expose
    @SerializedName("verificationStatus")
    public String verification_status;
    @Expose
    @SerializedName("type")
    public String type;
    @Expose
    @SerializedName("category")
    public String category;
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
    @SerializedName("society_name")
    public String societyName;
    @Expose
    @SerializedName("role")
    public String role;

    @Expose
    @SerializedName("imgURL")
    public String imgURL;

}
