/*
 * Shows the secretary's household services screen by inflating its layout only; it attaches no
 * listeners and loads no data.
 */
package com.zenrozo.mobile.app.mysociety.secretaryfragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.zenrozo.mobile.app.mysociety.R;

public class HouseHoldServicesSec extends Fragment {

    LinearLayout layoutPlumber, plumberLayout, milkmanLayout, layoutMilk, maidLayout, layoutMaid, layoutcar, carLayout, linearLayout, linearLayout1;
    boolean open = false;
    boolean closed = true;

    public HouseHoldServicesSec() {
        // Required empty public constructor
    }

    /**
     * Passes false for attachToRoot because the fragment manager inserts the returned view into
     * the container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
      return inflater.inflate(R.layout.fragment_house_hold_services_sec, container, false);
    }

}
