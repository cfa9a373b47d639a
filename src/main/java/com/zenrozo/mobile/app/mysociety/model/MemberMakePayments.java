/*
 * Bundles one payment entry's amount, flat, category, purpose, society, verification status, image
 * URL, role, uid, email, type and pay-raise-demand document id as public strings.
 * SecretaryMakePayments has the same keys except pay_raise_demand_doc_id.
 */
package com.zenrozo.mobile.app.mysociety.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MemberMakePayments {


    @Expose
    @SerializedName("amount")
    public String amount;


    @Expose
    @SerializedName("flat_no")
    public String flat_no;


    @Expose
    @SerializedName("category")
    public String category;

    @Expose
    @SerializedName("purpose")
    public String purpose;

    @Expose
    @SerializedName("society_name")
    public String societyName;

    /**
     * The Java field is snake_case while the key verificationStatus is camelCase, the same pairing
     * SecretaryMakePayments uses.
     */
    @Expose
    @SerializedName("verificationStatus")
    public String verification_status;


    @Expose
    @SerializedName("imgURL")
    public String imgURL;

    @Expose
    @SerializedName("role")
    public String role;

    @Expose
    @SerializedName("uid")
    public String uid;


    @Expose
    @SerializedName("email")
    public String email;

    @Expose
    @SerializedName("type")
    public String type;
    /**
     * Shares its key with DocStatus.payRaiseDemandDocId.
     */
    @Expose
    @SerializedName("pay_raise_demand_doc_id")
    public String payRaiseDemandDocId;

}
