/*
 * Gson model of one phone-book row. Each JSON key is copied into a public string field, and its
 * getter returns it unchanged.
 */
package com.zenrozo.mobile.app.mysociety.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One user of the society as GET users returns it; keys as in UserDetails and UpdateUserInfo.
 */
public class PhoneBook {

    @Expose
    @SerializedName("flat_no")
    public String flat_no;

    @Expose
    @SerializedName("member_type")
    public String member_type;

    @Expose
    @SerializedName("full_name")
    public String full_name;

    /**
     * The phone number stays text, so leading zeros or a plus sign survive parsing.
     */
    @Expose
    @SerializedName("phone_number")
    public String phone_number;

    @Expose
    @SerializedName("profession")
    public String profession;

    /**
     * The key profile_picture_url fills the field profile_picture, so the getter drops the _url
     * part. The value is whatever link string the server sends.
     */
    @Expose
    @SerializedName("profile_picture_url")
    public String profile_picture;

    public String getFlat_no() {
        return flat_no;
    }

    public String getMember_type() {
        return member_type;
    }

    public String getFull_name() {
        return full_name;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public String getProfession() {
        return profession;
    }

    public String getProfile_picture() {
        return profile_picture;
    }
}
