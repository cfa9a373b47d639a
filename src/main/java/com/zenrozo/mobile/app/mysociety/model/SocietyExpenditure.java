/*
 * Holds two strings, a user total expenditure and a society net balance, each with a getter and
 * setter. No numeric form is kept, so callers parse the strings when they need arithmetic.
 */
package com.zenrozo.mobile.app.mysociety.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SocietyExpenditure {


    /**
     * This field takes its snake_case key as its name, while societyNetBalance uses camelCase.
     * Each getter name follows its own field's style.
     */
    @Expose
    @SerializedName("user_total_expenditure")
    public String user_total_expenditure;

    @Expose
    @SerializedName("society_net_balance")
    public String societyNetBalance;

    public String getSocietyNetBalance() {
        return societyNetBalance;
    }

    public void setSocietyNetBalance(String societyNetBalance) {
        this.societyNetBalance = societyNetBalance;
    }

    public String getUser_total_expenditure() {
        return user_total_expenditure;
    }

    public void setUser_total_expenditure(String user_total_expenditure) {
        this.user_total_expenditure = user_total_expenditure;
    }
}
