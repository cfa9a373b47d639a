/*
 * Gson model of one money transaction, with every value, including amount, month and year, held as
 * a string. Most fields have plain getters. Email, uid and approvedBy have none and are reachable
 * only as public fields. The expanded flag is private and transient, so it lives only in memory.
 * It is read and changed through isExpanded and setExpanded.
 */
package com.zenrozo.mobile.app.mysociety.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Carries the same keys as Data plus approvedBy and approvedOn. Date fields stay raw strings and
 * are never parsed here.
 * Also carries category and pay_raise_demand_doc_id, the keys MemberMakePayments posts.
 */
public class Transactions {


    @Expose
    @SerializedName("flat_no")
    public String flat_no;

    @Expose
    @SerializedName("date")
    public String date;

    /**
     * The record id is kept as text and stays null if the JSON lacks "id".
     */
    @Expose
    @SerializedName("id")
    public String id;

    /**
     * Month and year arrive as two separate strings. Nothing here combines or checks them.
     */
    @Expose
    @SerializedName("month")
    public String month;

    @Expose
    @SerializedName("year")
    public String year;

    /**
     * This key is camelCase, unlike the snake_case flat_no and society_name, so each key must
     * match the server's spelling exactly or the field stays null.
     */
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

    /**
     * The amount stays a string, so any sum or comparison must parse it first.
     */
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

    /**
     * approvedBy has no getter, unlike approvedOn below.
     */
    @Expose
    @SerializedName("approvedBy")
    public String approvedBy;
    /**
     * The raw approval time text, returned unchanged by getApprovedOn.
     */
    @Expose
    @SerializedName("approvedOn")
    public String approvedOn;

    @Expose
    @SerializedName("category")
    public String category;

    @Expose
    @SerializedName("pay_raise_demand_doc_id")
    public String payRaiseDemandDocId;

    // Screen state of the list row; transient, so Gson neither reads nor writes it.
    private transient boolean expanded;

    public String getFlat_no() {
        return flat_no;
    }

    public String getDate() {
        return date;
    }

    public String getId() {
        return id;
    }

    public String getMonth() {
        return month;
    }

    public String getYear() {
        return year;
    }

    public String getVerificationStatus() {
        return verificationStatus;
    }

    public String getType() {
        return type;
    }

    public String getPurpose() {
        return purpose;
    }

    public String getAmount() {
        return amount;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getSocietyName() {
        return societyName;
    }

    public String getRole() {
        return role;
    }

    public String getApprovedOn() {
        return approvedOn;
    }

    public String getCategory() {
        return category;
    }

    public String getPayRaiseDemandDocId() {
        return payRaiseDemandDocId;
    }

    /**
     * Gson skips transient fields, so every parsed record starts with this flag false.
     */
    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Changing the flag does not affect the JSON form of the record.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
