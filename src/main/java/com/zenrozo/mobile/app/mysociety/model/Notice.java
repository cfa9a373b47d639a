package com.zenrozo.mobile.app.mysociety.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Posted to and read from "notice". The callers fill societyName, title and content; the server
 * stamps the date.
 */
public class Notice {

    @Expose
    @SerializedName("society_name")
    public String societyName;

    @Expose
    @SerializedName("title")
    public String title;

    @Expose
    @SerializedName("content")
    public String content;

    @Expose
    @SerializedName("date")
    public String date;

    @Expose
    @SerializedName("imgURL")
    public String imgURL;

    public Notice() {
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public String getImgURL() {
        return imgURL;
    }
}
