/*
 * Shows a visitor match found by a search: the name and vehicle number passed as extras on the
 * hosting activity's intent fill two editable fields, and the check-in button repeats both in a
 * toast.
 */
package com.zenrozo.mobile.app.mysociety.secretaryfragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.zenrozo.mobile.app.mysociety.R;
import com.zenrozo.mobile.app.mysociety.utility.Utility;

public class SearchResultsFragments extends Fragment {
    Button checkIn;
    EditText name, vhicle;
    String nameUser, vehicleNo;

    public SearchResultsFragments() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_search_results_fragments, container, false);
        name=view.findViewById(R.id.nmes);
        vhicle=view.findViewById(R.id.vhcle);
        checkIn=view.findViewById(R.id.checkIn);
        // Both values come from the activity intent, not from fragment arguments; when an extra is
        // absent, getStringExtra returns null and the field shows nothing.
        vehicleNo=getActivity().getIntent().getStringExtra("vehicleNo");
        nameUser=getActivity().getIntent().getStringExtra("nameUser");
        name.setText(nameUser);
        vhicle.setText(vehicleNo);
        checkIn.setOnClickListener((v)->{
            // The toast uses the values captured from the intent, so edits typed into the two
            // fields are not reflected.
            Utility.showToast(getContext(), nameUser+"\n"+vehicleNo);
        });
        return view;
    }
}
