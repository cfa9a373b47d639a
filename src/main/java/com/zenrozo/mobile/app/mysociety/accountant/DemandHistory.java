/*
 * Shows the accountant's demand history screen and wires its bottom navigation bar. onCreateView
 * inflates the layout, and initView reads shared preferences, finds the RecyclerView and sets up
 * the bar. Choosing an item replaces the fragment in the accountant container with a new
 * DemandHistory or RaisePayDemand and adds that change to the back stack.
 */
package com.zenrozo.mobile.app.mysociety.accountant;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zenrozo.mobile.app.mysociety.R;
import com.zenrozo.mobile.app.mysociety.constants.Constants;

public class DemandHistory extends Fragment {
    RecyclerView recyclerView;
    SharedPreferences preferences;
    AlertDialog.Builder builder;
    Button payBtn;
    BottomNavigationView bottomNavigationView;

    public DemandHistory() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_demand_history, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        preferences = getActivity().getSharedPreferences(Constants.sharedPref, Context.MODE_PRIVATE);
        recyclerView = view.findViewById(R.id.demandHistryRecyclerView);
        getBottomNavigationView(view);
    }

    private void getBottomNavigationView(View view) {
        bottomNavigationView = view.findViewById(R.id.nav_viewAccDemandHistry);
        Toolbar actionBar = getActivity().findViewById(R.id.toolbar_idAccountant);
        // The item is selected before the listener is attached, so this call does not trigger a
        // fragment replacement.
        bottomNavigationView.setSelectedItemId(R.id.demandhistry);
        bottomNavigationView.setOnNavigationItemSelectedListener(menuItem -> {
            Fragment fragment = null;

            switch (menuItem.getItemId()) {
                case R.id.demandhistry:
                    fragment = new DemandHistory();
                    break;
                case R.id.raisepayDem:
                    fragment = new RaisePayDemand();
                    // Only this branch sets the toolbar title; the history branch leaves the title
                    // as it is.
                    actionBar.setTitle(R.string.raise_demand);
                    break;
            }
            FragmentTransaction fragmentTransaction =
                    getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragAccountant, fragment);
            // The back stack entry lets Back restore the previous fragment. Each tap pushes a new
            // entry, even a tap on the item already selected.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
            // Returning true marks the tapped item as selected in the bar.
            return true;
        });
    }

}
