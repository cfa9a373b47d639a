/*
 * Describes one subscription option read from JSON: a name, a price and details, kept private
 * behind getters and setters. Gson writes the private fields directly through reflection, so the
 * setters are not needed for parsing.
 */
package com.zenrozo.mobile.app.mysociety.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Features {

    @Expose
    @SerializedName("subscription_name")
    private String subscriptionName;
    /**
     * This is Integer, not int, so an absent or null subscription_price stays null. Unboxing that
     * value into an int throws NullPointerException.
     */
    @Expose
    @SerializedName("subscription_price")
    private Integer subscriptionPrice;
    @Expose
    @SerializedName("subscription_details")
    private String subscriptionDetails;

    public String getSubscriptionName() {
        return subscriptionName;
    }

    public void setSubscriptionName(String subscriptionName) {
        this.subscriptionName = subscriptionName;
    }

    /**
     * Returns the boxed value as stored, which can be null.
     */
    public Integer getSubscriptionPrice() {
        return subscriptionPrice;
    }

    public void setSubscriptionPrice(Integer subscriptionPrice) {
        this.subscriptionPrice = subscriptionPrice;
    }

    public String getSubscriptionDetails() {
        return subscriptionDetails;
    }

    public void setSubscriptionDetails(String subscriptionDetails) {
        this.subscriptionDetails = subscriptionDetails;
    }
}
