/*
 * Gson model of one complaint. Each public field is filled from the JSON key in its
 * @SerializedName, and each getter returns its field unchanged.
 */
package com.zenrozo.mobile.app.mysociety.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A complaint as GET complaints returns it: the keys RegisterComplaints posts (less society_name)
 * plus the date the server stamps.
 */
public class Complaints {

    @Expose
    @SerializedName("flat_no")
    public String flat_no;

    @Expose
    @SerializedName("title")
    public String title;

    @Expose
    @SerializedName("content")
    public String content;

    /**
     * The key user_name fills the field username, so the getter's name follows the field, not the
     * key.
     */
    @Expose
    @SerializedName("user_name")
    public String username;

    /**
     * The image link is kept as a raw string and stays null when the JSON has no imgURL key.
     */
    @Expose
    @SerializedName("imgURL")
    public String imgURL;

    @Expose
    @SerializedName("date")
    public String date;

    public String getFlat_no() {
        return flat_no;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUsername() {
        return username;
    }

    public String getImgURL() {
        return imgURL;
    }

    public String getDate() {
        return date;
    }
}
