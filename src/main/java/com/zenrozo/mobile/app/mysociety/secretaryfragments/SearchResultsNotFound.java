/*
 * Lets a visitor be checked in when a search found no match. The searched name and vehicle number
 * arrive as extras on the hosting activity's intent; they prefill the form and appear in a "no
 * results" message. The check-in button requires the visiting flat, origin and purpose fields
 * before repeating all five values in a toast.
 */
package com.zenrozo.mobile.app.mysociety.secretaryfragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenrozo.mobile.app.mysociety.R;
import com.zenrozo.mobile.app.mysociety.utility.Utility;

public class SearchResultsNotFound extends Fragment {
    EditText name, visitngFlat, comingFrom, purpose, vhicle;
    TextView noSearchFound;
    String nameUser, vehicleNo;
    Button checkIn;

    public SearchResultsNotFound() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_search_results_not_found, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        noSearchFound=view.findViewById(R.id.noSearch);
        name=view.findViewById(R.id.nmesNo);
        vhicle=view.findViewById(R.id.vhcleNo);
        checkIn=view.findViewById(R.id.checkInNoResult);
        visitngFlat=view.findViewById(R.id.visitngFlat);
        comingFrom=view.findViewById(R.id.comingfrom);
        purpose=view.findViewById(R.id.purposeVisit);
        vehicleNo=getActivity().getIntent().getStringExtra("vehicleNo");
        nameUser=getActivity().getIntent().getStringExtra("nameUser");
        // A missing name extra makes getStringExtra return null, which string concatenation
        // renders as the text null.
        noSearchFound.setText("No Search Results for "+nameUser+" found");
        name.setText(nameUser);
        vhicle.setText(vehicleNo);
        checkIn.setOnClickListener((v)->{
            // Fields are checked in order and only the first empty one gets an error per tap; e.g.
            // with flat and purpose both empty, only the flat field is flagged. Whitespace counts
            // as text because nothing is trimmed.
            if (visitngFlat.getText().toString().isEmpty()){
                visitngFlat.setError("Enter Visiting Flat No");
            } else if (comingFrom.getText().toString().isEmpty()){
                comingFrom.setError("Enter Coming from");
            } else if (purpose.getText().toString().isEmpty()){
                purpose.setError("Enter Purpose to Visit");
            }else {
                // Name and vehicle come from the intent values, not from the edited fields; the
                // five parts are joined with newlines.
                Utility.showToast(getContext(), nameUser+"\n"+vehicleNo+"\n"+
                        visitngFlat.getText().toString()+ "\n" +comingFrom.getText().toString() + "\n" +
                        purpose.getText().toString());
            }
        });
    }
}
