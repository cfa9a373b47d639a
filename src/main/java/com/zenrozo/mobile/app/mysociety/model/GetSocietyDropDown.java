/*
 * Wraps the SocietyDetails list that Gson reads from the "socities" key. The key must match the
 * JSON spelling exactly. If the key is absent, the list stays null, so check it before iterating.
 */
package com.zenrozo.mobile.app.mysociety.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetSocietyDropDown {
    @Expose
    @SerializedName("socities")
    private ArrayList<SocietyDetails> societyDetailsArrayList;

    public ArrayList<SocietyDetails> getSocietyDetailsArrayList() {
        return societyDetailsArrayList;
    }

    public void setSocietyDetailsArrayList(ArrayList<SocietyDetails> societyDetailsArrayList) {
        this.societyDetailsArrayList = societyDetailsArrayList;
    }
}
