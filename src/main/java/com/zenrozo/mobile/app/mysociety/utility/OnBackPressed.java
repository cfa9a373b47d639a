package com.zenrozo.mobile.app.mysociety.utility;

//this interface will define the onBackPressed method
public interface OnBackPressed {

    //declaring a method onBackPressed
    void onBackPressed();
}
