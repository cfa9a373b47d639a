/*
 * Carries a uid, a society name and a device id as strings, stored under the snake_case keys that
 * UserDetails also uses.
 */
package com.zenrozo.mobile.app.mysociety.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeviceId {
    @Expose
    @SerializedName("uid")
    public String uid;

    @Expose
    @SerializedName("society_name")
    public String society_name;

    @Expose
    @SerializedName("device_id")
    public String device_id;
}
