/*
 * Displays a static notice screen: the fragment inflates fragment_notice_security and sets up no
 * listeners, data or state.
 */
package com.zenrozo.mobile.app.mysociety.securityFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zenrozo.mobile.app.mysociety.R;

public class NoticeSecurity extends Fragment {

    public NoticeSecurity() {
        // Required empty public constructor
    }

    /**
     * Inflates with attachToRoot false, so the fragment manager adds the returned view to the
     * container itself.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notice_security, container, false);


    }

}
