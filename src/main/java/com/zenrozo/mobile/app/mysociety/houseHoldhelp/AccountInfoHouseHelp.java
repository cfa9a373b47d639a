/*
 * Fragment that only inflates fragment_account_info_house_help, passing attachToRoot false because
 * the fragment manager adds the view itself. It holds no state and sets up no listeners.
 */
package com.zenrozo.mobile.app.mysociety.houseHoldhelp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zenrozo.mobile.app.mysociety.R;

public class AccountInfoHouseHelp extends Fragment {



    public AccountInfoHouseHelp() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_account_info_house_help, container, false);
    }
}
