/*
 * Carries one complaint's society, flat, title, content, user name and image URL as public
 * strings.
 */
package com.zenrozo.mobile.app.mysociety.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RegisterComplaints {
    @Expose
    @SerializedName("society_name")
    public String societyName;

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
     * The field username maps to the snake_case key user_name.
     */
    @Expose
    @SerializedName("user_name")
    public String username;

    /**
     * Uses the imgURL key shared with the payment models and Data.
     */
    @Expose
    @SerializedName("imgURL")
    public String imgURL;

}
