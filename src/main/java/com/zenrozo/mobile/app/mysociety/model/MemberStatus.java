/*
 * Holds a uid, a society name and a member status string.
 */
package com.zenrozo.mobile.app.mysociety.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MemberStatus {
    @Expose
    @SerializedName("uid")
    public String uid;

    @Expose
    @SerializedName("society_name")
    public String societyName;

    @Expose
    @SerializedName("member_status")
    public String member_status;

    /**
     * Returns member_status unchanged. There is no setter, so the value comes from Gson or from a
     * direct write to the public field.
     */
    public String getStatus() {
        return member_status;
    }
}
