/*
 * Shows a single button that opens ShopLocalSec2 by replacing the host activity's
 * fragmentSecretary container, recording the change on the back stack so that back returns here.
 */
package com.zenrozo.mobile.app.mysociety.secretaryfragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zenrozo.mobile.app.mysociety.R;

public class ShopLocalSec  extends Fragment {
    Button shopLocal2;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shoplocal_sec,container,false);
        shopLocal2 = view.findViewById(R.id.shopLocal);
        shopLocal2.setOnClickListener(v -> {
            // The activity's fragment manager is used, so the container id is looked up in the
            // activity's view hierarchy rather than in this fragment's.
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragmentSecretary, new ShopLocalSec2());
            ft.addToBackStack(null);
            ft.commit();
        });
        return view;
    }
}
