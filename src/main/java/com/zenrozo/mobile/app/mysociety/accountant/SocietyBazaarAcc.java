/*
 * Shows the accountant's society bazaar screen, a fragment that only inflates its layout and adds
 * no behaviour of its own.
 */
package com.zenrozo.mobile.app.mysociety.accountant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zenrozo.mobile.app.mysociety.R;

public class SocietyBazaarAcc extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_society_bazaar_acc, container, false);
    }

}
