/*
 * Shows the tender board screen by inflating fragment_tender_board, with no data loading,
 * listeners or state; attachToRoot is false because the fragment manager attaches the returned
 * view to the container.
 */
package com.zenrozo.mobile.app.mysociety.accountant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zenrozo.mobile.app.mysociety.R;

public class TenderBoardFragment extends Fragment {

    public TenderBoardFragment() {
        // Required empty public constructor
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_tender_board, container, false);
    }
}
