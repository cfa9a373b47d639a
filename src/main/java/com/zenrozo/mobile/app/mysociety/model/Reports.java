/*
 * Holds a society-wide total_expenditure plus seven categories (electricity, donation, other,
 * plumber, house keeping, misc, security), each with a total string and a percentage string. Every
 * value is kept as the string Gson read, and no arithmetic happens here. Percentages are not
 * derived from the totals in this class, and totals are not checked against total_expenditure.
 * Each field has a plain getter and setter that only read or assign it.
 */
package com.zenrozo.mobile.app.mysociety.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Reports {

    /**
     * The overall figure as a string. The seven category totals are never summed or compared with
     * it here. Parse it before doing arithmetic: Double.parseDouble throws NumberFormatException
     * on a non-numeric string and NullPointerException when the key was absent.
     */
    @Expose
    @SerializedName("total_expenditure")
    public String total_expenditure;

    /**
     * A plain accessor placed among the fields. It behaves the same as the getters further down.
     */
    public String getTotal_expenditure() {
        return total_expenditure;
    }

    public void setTotal_expenditure(String total_expenditure) {
        this.total_expenditure = total_expenditure;
    }

    /**
     * The first of seven category totals. Each one pairs with a percentage field below by
     * category, for example electricity_total with electrcity_percentage.
     */
    @Expose
    @SerializedName("electricity_total")
    public String electricity_total;

    @Expose
    @SerializedName("donation_total")
    public String donation_total;

    @Expose
    @SerializedName("other_total")
    public String other_total;

    @Expose
    @SerializedName("plumber_total")
    public String plumber_total;

    @Expose
    @SerializedName("house_keeping_total")
    public String house_keeping_total;

    @Expose
    @SerializedName("misc_total")
    public String misc_total;

    @Expose
    @SerializedName("security_total")
    public String security_total;




    /**
     * The key, field and getter are all spelled electrcity, unlike electricity_total. JSON lookups
     * and calls must use this exact spelling.
     */
    @Expose
    @SerializedName("electrcity_percentage")
    public String electrcity_percentage;

    @Expose
    @SerializedName("donation_percentage")
    public String donation_percentage;

    @Expose
    @SerializedName("other_percentage")
    public String other_percentage;

    @Expose
    @SerializedName("plumber_percentage")
    public String plumber_percentage;

    @Expose
    @SerializedName("house_keeping_percentage")
    public String house_keeping_percentage;

    @Expose
    @SerializedName("misc_percentage")
    public String misc_percentage;

    @Expose
    @SerializedName("security_percentage")
    public String security_percentage;


    /**
     * From here on, each getter returns its field as stored and each setter assigns it. None of
     * them parse, round or format the string.
     */
    public String getElectricity_total() {
        return electricity_total;
    }

    public void setElectricity_total(String electricity_total) {
        this.electricity_total = electricity_total;
    }

    public String getDonation_total() {
        return donation_total;
    }

    public void setDonation_total(String donation_total) {
        this.donation_total = donation_total;
    }

    public String getOther_total() {
        return other_total;
    }

    public void setOther_total(String other_total) {
        this.other_total = other_total;
    }

    public String getPlumber_total() {
        return plumber_total;
    }

    public void setPlumber_total(String plumber_total) {
        this.plumber_total = plumber_total;
    }

    public String getHouse_keeping_total() {
        return house_keeping_total;
    }

    public void setHouse_keeping_total(String house_keeping_total) {
        this.house_keeping_total = house_keeping_total;
    }

    public String getMisc_total() {
        return misc_total;
    }

    public void setMisc_total(String misc_total) {
        this.misc_total = misc_total;
    }

    public String getSecurity_total() {
        return security_total;
    }

    public void setSecurity_total(String security_total) {
        this.security_total = security_total;
    }

    /**
     * Returns the stored string as is. No percent sign is added and nothing is rescaled, so a
     * value such as "12.5" stays "12.5".
     */
    public String getElectrcity_percentage() {
        return electrcity_percentage;
    }

    public void setElectrcity_percentage(String electrcity_percentage) {
        this.electrcity_percentage = electrcity_percentage;
    }

    public String getDonation_percentage() {
        return donation_percentage;
    }

    public void setDonation_percentage(String donation_percentage) {
        this.donation_percentage = donation_percentage;
    }

    public String getOther_percentage() {
        return other_percentage;
    }

    public void setOther_percentage(String other_percentage) {
        this.other_percentage = other_percentage;
    }

    public String getPlumber_percentage() {
        return plumber_percentage;
    }

    public void setPlumber_percentage(String plumber_percentage) {
        this.plumber_percentage = plumber_percentage;
    }

    public String getHouse_keeping_percentage() {
        return house_keeping_percentage;
    }

    public void setHouse_keeping_percentage(String house_keeping_percentage) {
        this.house_keeping_percentage = house_keeping_percentage;
    }

    public String getMisc_percentage() {
        return misc_percentage;
    }

    public void setMisc_percentage(String misc_percentage) {
        this.misc_percentage = misc_percentage;
    }

    public String getSecurity_percentage() {
        return security_percentage;
    }

    /**
     * Assigning here changes only this percentage. The matching total and the other categories are
     * not recomputed.
     */
    public void setSecurity_percentage(String security_percentage) {
        this.security_percentage = security_percentage;
    }
}
