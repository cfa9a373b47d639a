/*
 * Holds a user's society, role, flat, member type, email, uid and device id as public strings.
 */
package com.zenrozo.mobile.app.mysociety.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserDetails {

    @Expose
    @SerializedName("society_name")
    public String societyName;
    @Expose
    @SerializedName("role")
    public String role;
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
    @SerializedName("uid")
    public String uid;
    /**
     * Together with uid and society_name, this uses the same three keys that DeviceId carries.
     */
    @Expose
    @SerializedName("device_id")
    public String device_id;
}
