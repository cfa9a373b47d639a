/*
 * Inflates fragment_request_approval into the container without attaching it and adds no behavior,
 * so all of this screen's content comes from that layout.
 */
package com.zenrozo.mobile.app.mysociety.memberfragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zenrozo.mobile.app.mysociety.R;

public class RequestApprovalFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_request_approval, container, false);
    }
}
