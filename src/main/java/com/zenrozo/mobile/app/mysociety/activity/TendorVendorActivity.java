/*
 * Only inflates its layout resource and has no state, listeners or navigation of its own.
 */
package com.zenrozo.mobile.app.mysociety.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrozo.mobile.app.mysociety.R;

public class TendorVendorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tendor_vendor);
    }
}
