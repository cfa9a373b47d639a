/*
 * Gson model of the signed-in user's profile, with every value held as a string. Several fields
 * use camelCase names for snake_case keys (memberType, fullName, phoneNumber). The getter names
 * mix both styles, so match each getter to its field rather than to its key.
 */
package com.zenrozo.mobile.app.mysociety.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user as GET user returns it; keys as in UserDetails and UpdateUserInfo.
 */
public class UserModel {

    @Expose
    @SerializedName("role")
    public String role;

    @Expose
    @SerializedName("society_name")
    public String societyName;

    @Expose
    @SerializedName("flat_no")
    public String flat_no;

    @Expose
    @SerializedName("member_type")
    public String memberType;

    @Expose
    @SerializedName("email")
    public String email;

    @Expose
    @SerializedName("full_name")
    public String fullName;

    @Expose
    @SerializedName("phone_number")
    public String phoneNumber;

    @Expose
    @SerializedName("profession")
    public String profession;

    /**
     * The key profile_picture_url fills the field profile_picture and stays null when the response
     * omits it.
     */
    @Expose
    @SerializedName("profile_picture_url")
    public String profile_picture;

    public String getRole() {
        return role;
    }

    public String getSocietyName() {
        return societyName;
    }

    /**
     * getFlatNo reads the field flat_no, whose key is also flat_no, although the getter is named
     * in camelCase.
     */
    public String getFlatNo() {
        return flat_no;
    }

    public String getMember_type() {
        return memberType;
    }

    public String getEmail() {
        return email;
    }

    public String getFullName() {
        return fullName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getProfession() {
        return profession;
    }

    public String getProfile_picture() {
        return profile_picture;
    }
}
