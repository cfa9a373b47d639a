/*
 * Groups four lists read from JSON: paid and unpaid strings, per-user UsersSocietyMaintenance
 * entries, and total strings. The class does not relate them. Nothing checks that paid and unpaid
 * are disjoint, or that total matches either list. Getters return the stored list itself, so
 * adding to a returned list changes this object.
 */
package com.zenrozo.mobile.app.mysociety.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SocietyMaintenance {

    @Expose
    @SerializedName("paid")
    private ArrayList<String> paid;

    @Expose
    @SerializedName("unpaid")
    private ArrayList<String> unpaid;

    /**
     * A missing "users" key leaves this null rather than empty, and the same holds for the other
     * three lists.
     */
    @Expose
    @SerializedName("users")
    private ArrayList<UsersSocietyMaintenance> usersSocietyMaintenanceArrayList;


    /**
     * Holds a list of strings under "total", not a single number.
     */
    @Expose
    @SerializedName("total")
    private ArrayList<String> total;

    public ArrayList<String> getUnpaid() {
        return unpaid;
    }

    public void setUnpaid(ArrayList<String> unpaid) {
        this.unpaid = unpaid;
    }

    public ArrayList<UsersSocietyMaintenance> getUsersSocietyMaintenanceArrayList() {
        return usersSocietyMaintenanceArrayList;
    }

    public void setUsersSocietyMaintenanceArrayList(ArrayList<UsersSocietyMaintenance> usersSocietyMaintenanceArrayList) {
        this.usersSocietyMaintenanceArrayList = usersSocietyMaintenanceArrayList;
    }

    public ArrayList<String> getTotal() {
        return total;
    }

    public void setTotal(ArrayList<String> total) {
        this.total = total;
    }

    public ArrayList<String> getPaid() {
        return paid;
    }

    public void setPaid(ArrayList<String> paid) {
        this.paid = paid;
    }
}
