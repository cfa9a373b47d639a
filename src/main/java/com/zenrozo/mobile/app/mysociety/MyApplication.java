/*
 * Keeps one member status string in memory for the life of the app process; it starts null and is
 * never saved to disk.
 */
package com.zenrozo.mobile.app.mysociety;

import android.app.Application;

public class MyApplication extends Application {

    private String member_status;

    public String getMember_status() {
        return member_status;
    }

    public void setMember_status(String member_status) {
        this.member_status = member_status;
    }
}
