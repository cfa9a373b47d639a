/*
 * Wraps the UnApprovedUsers list read from "data" and a count string read from "count".
 */
package com.zenrozo.mobile.app.mysociety.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class UnApprovedUsersList {

    @Expose
    @SerializedName("data")
    public ArrayList<UnApprovedUsers> unApprovedUsersArrayList;
    /**
     * count is read as its own string and is never compared with the list size, so the two can
     * differ. A missing key leaves it null.
     */
    @Expose
    @SerializedName("count")
    public String count;

    public ArrayList<UnApprovedUsers> getUnApprovedUsersArrayList() {
        return unApprovedUsersArrayList;
    }

    public void setUnApprovedUsersArrayList(ArrayList<UnApprovedUsers> unApprovedUsersArrayList) {
        this.unApprovedUsersArrayList = unApprovedUsersArrayList;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
