/*
 * Carries a subscription request: requested feature names, flat count, total cost, society,
 * secretary email and contact, address lines, pincode and city, all as public fields.
 */
package com.zenrozo.mobile.app.mysociety.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SubscribeFeatures {
    @Expose
    @SerializedName("requested_features")
    public ArrayList<String> requested_features;

    /**
     * total_flats and total_cost are both strings, so the class does not work out the cost from
     * the flat count or the feature list.
     */
    @Expose
    @SerializedName("total_flats")
    public String total_flats;

    @Expose
    @SerializedName("society_name")
    public String societyName;

    @Expose
    @SerializedName("total_cost")
    public String total_cost;

    @Expose
    @SerializedName("secretary_email")
    public String secretary_email;

    @Expose
    @SerializedName("secretary_contact")
    public String secretary_contact;


    @Expose
    @SerializedName("address")
    public String address;

    @Expose
    @SerializedName("address_extended")
    public String addressExtended;

    @Expose
    @SerializedName("pincode")
    public String pincode;


    @Expose
    @SerializedName("city")
    public String city;
}
