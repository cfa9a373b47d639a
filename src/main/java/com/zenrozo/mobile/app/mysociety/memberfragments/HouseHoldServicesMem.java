/*
 * Shows the household services screen for members. Its only behaviour is inflating that layout in
 * onCreateView.
 */
package com.zenrozo.mobile.app.mysociety.memberfragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.zenrozo.mobile.app.mysociety.R;

public class HouseHoldServicesMem extends Fragment {
    boolean open = false;
    boolean closed = true;

    LinearLayout layoutMilk, layoutMaid, layoutcar, layoutPlumber, milkmanLayout, maidLayout, carLayout, plumberLayout, linearLayout, linearLayout1;

    /**
     * The framework recreates fragments through a public no-argument constructor, so any arguments
     * would have to be passed in a Bundle.
     */
    public HouseHoldServicesMem() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_house_hold_services_mem, container, false);
    }
}
