/*
 * Carries profile fields: full name, phone number, profession, uid, picture URL and society name,
 * all as public strings.
 */
package com.zenrozo.mobile.app.mysociety.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdateUserInfo {




    @Expose
    @SerializedName("full_name")
    public String fullName;

    @Expose
    @SerializedName("phone_number")
    public String phoneNumber;

    /**
     * prof maps to the key profession, and profile_picture maps to profile_picture_url. Gson uses
     * the keys, not these field names.
     */
    @Expose
    @SerializedName("profession")
    public String prof;

    @Expose
    @SerializedName("uid")
    public String uid;

    @Expose
    @SerializedName("profile_picture_url")
    public String profile_picture;

    @Expose
    @SerializedName("society_name")
    public String societyName;

}
