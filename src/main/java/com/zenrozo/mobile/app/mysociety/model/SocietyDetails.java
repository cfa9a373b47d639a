package com.zenrozo.mobile.app.mysociety.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * SignIn and SelectSocietyScreen serialise this back to JSON and read the "society_name" key.
 */
public class SocietyDetails {

    @Expose
    @SerializedName("society_name")
    public String societyName;
}
