/*
 * Gson model of one user who is not yet approved. It holds the uid and society that an approval
 * call takes, plus name, flat and picture for display.
 */
package com.zenrozo.mobile.app.mysociety.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of the "data" list of GET unapprovedusers.
 */
public class UnApprovedUsers {

    @Expose
    @SerializedName("uid")
    public String uid;

    @Expose
    @SerializedName("society_name")
    public String societyName;

    @Expose
    @SerializedName("flat_no")
    public String flat_no;

    /**
     * The raw status string as sent by the server. Nothing here compares it with
     * Constants.approved or any other value.
     */
    @Expose
    @SerializedName("member_status")
    public String member_status;

    @Expose
    @SerializedName("full_name")
    public String full_name;

    /**
     * The key profile_picture_url fills the field profile_picture and stays null when the key is
     * absent.
     */
    @Expose
    @SerializedName("profile_picture_url")
    public String profile_picture;

    public String getUid() {
        return uid;
    }

    public String getSocietyName() {
        return societyName;
    }

    public String getFlat_no() {
        return flat_no;
    }

    public String getMember_status() {
        return member_status;
    }

    public String getFull_name() {
        return full_name;
    }

    public String getProfile_picture() {
        return profile_picture;
    }
}
