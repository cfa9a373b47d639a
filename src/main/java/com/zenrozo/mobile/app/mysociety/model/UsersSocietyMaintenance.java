/*
 * Gson model holding only the flat number from the key flat_no. Any other key in the JSON is
 * ignored.
 */
package com.zenrozo.mobile.app.mysociety.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UsersSocietyMaintenance {

    @Expose
    @SerializedName("flat_no")
    public String flatNo;

    public String getFlatNo() {
        return flatNo;
    }
}
