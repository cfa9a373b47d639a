/*
 * Pairs a name with a relation string, each read from the JSON key of the same name.
 */
package com.zenrozo.mobile.app.mysociety.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FamilyMember {
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("relation")
    @Expose
    public String relation;

}
