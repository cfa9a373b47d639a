/*
 * Gson wrapper whose "features" JSON array becomes a list. The getter returns that list itself, or
 * null when the key is absent.
 */
package com.zenrozo.mobile.app.mysociety.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ListFeatures {

    @Expose
    @SerializedName("features")
    private ArrayList<Features> features;

    public ArrayList<Features> getFeatures() {
        return features;
    }
}
