package com.zenrozo.mobile.app.mysociety.memberfragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zenrozo.mobile.app.mysociety.R;

/**
 * Shows the static emergency-contact layout for members, with no state or data loading.
 */
public class EmerencyContactMem extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_emerency_contact_mem, container, false);
    }
}
