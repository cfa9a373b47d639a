/*
 * Carries only a society name, a month and a year, the same three keys as
 * MaintenanceSocietyNotification but without its flat list.
 */
package com.zenrozo.mobile.app.mysociety.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ThankYouNotification {

    @Expose
    @SerializedName("society_name")
    public String society_name;

    @Expose
    @SerializedName("month")
    public String month;

    @Expose
    @SerializedName("year")
    public String year;

}
