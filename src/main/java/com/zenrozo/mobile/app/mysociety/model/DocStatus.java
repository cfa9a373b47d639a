/*
 * Carries a document's id, society name, approver and verification status, all as public strings
 * mapped by @SerializedName.
 */
package com.zenrozo.mobile.app.mysociety.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DocStatus {
    @Expose
    @SerializedName("id")
    public String id;
    /**
     * The camelCase field keeps the JSON key pay_raise_demand_doc_id, which MemberMakePayments
     * also uses.
     */
    @Expose
    @SerializedName("pay_raise_demand_doc_id")
    public String payRaiseDemandDocId;
    @Expose
    @SerializedName("society_name")
    public String society_name;
    @Expose
    @SerializedName("approvedBy")
    public String approvedBy;
    @Expose
    @SerializedName("verificationStatus")
    public String verificationStatus;


}
