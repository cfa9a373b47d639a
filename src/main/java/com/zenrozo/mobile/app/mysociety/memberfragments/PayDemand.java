/*
 * Lists the pay demands raised for the member's flats. It reads the society name and flat numbers
 * from shared preferences, fetches the demands from the server and shows them in a vertical list
 * through PayDemandAdapter. A progress dialog appears before the request, and each callback
 * dismisses it. A bottom navigation bar with the pay demand item selected swaps the fragTr
 * container to the transactions, pay demand or reports screen.
 */
package com.zenrozo.mobile.app.mysociety.memberfragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zenrozo.mobile.app.mysociety.R;
import com.zenrozo.mobile.app.mysociety.adapter.PayDemandAdapter;
import com.zenrozo.mobile.app.mysociety.api.ApiClient;
import com.zenrozo.mobile.app.mysociety.api.ApiInterface;
import com.zenrozo.mobile.app.mysociety.constants.Constants;
import com.zenrozo.mobile.app.mysociety.model.PayDemandMember;
import com.zenrozo.mobile.app.mysociety.utility.Utility;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PayDemand extends Fragment {
    RecyclerView recyclerView;
    LinearLayoutManager linearLayoutManager;
    SharedPreferences preferences;
    PayDemandAdapter payDemandAdapter;

    /**
     * Set by showProgressDialog, which runs before the request, so both callbacks can dismiss it.
     */
    ProgressDialog loading;
    Button payBtnMmber;

    AlertDialog.Builder builder;
    BottomNavigationView bottomNavigationView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pay_demand, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {

        preferences = getActivity().getSharedPreferences(Constants.sharedPref, Context.MODE_PRIVATE);

        recyclerView = view.findViewById(R.id.payDemandRecyclerView);
        getRaisedPayDemandForMember(view);
        getBottomNavigationView(view);
    }

    /**
     * Sets up a vertical list and then starts the request. The rows appear only when the response
     * sets an adapter.
     */
    private void getRaisedPayDemandForMember(View view) {
        showProgressDialog();
        linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Both values fall back to empty strings when they are not stored, and they are sent to
        // the server unchanged.
        String societyName = preferences.getString(Constants.society_Name, "");
        String flat_numbers_mem = preferences.getString(Constants.flat_numbers_mem, "");
        ApiClient.getApiClient().create(ApiInterface.class).getRaisedPayDemand(societyName, flat_numbers_mem).enqueue(new Callback<List<PayDemandMember>>() {
            @Override
            public void onResponse(Call<List<PayDemandMember>> call, Response<List<PayDemandMember>> response) {
                if (!isAdded()) return;
                if (response.isSuccessful() && response.body() != null) {
                    loading.dismiss();
                    // A new adapter is built for each response, and setting it on the list is what
                    // shows the rows.
                    payDemandAdapter = new PayDemandAdapter(getContext(), response.body());
                    payDemandAdapter.notifyDataSetChanged();
                    recyclerView.setAdapter(payDemandAdapter);
                    Utility.showToast(getContext(), "Payment Loaded");
                } else {
                    loading.dismiss();
                    Utility.showToast(getContext(), "Payment Load Failure");
                }
            }

            @Override
            public void onFailure(Call<List<PayDemandMember>> call, Throwable t) {
                loading.dismiss();
            }
        });
    }

    private void showProgressDialog() {
        // The dialog is indeterminate and cancelable, so the user can close it with Back before
        // the load ends.
        loading = ProgressDialog.show(getContext(), "Loading Raised Pay Demands", "Please wait...", true, true);
        ProgressBar progressBar = new ProgressBar(getContext());
        Drawable mDrawable = progressBar.getIndeterminateDrawable().mutate();
        mDrawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.monogreen), PorterDuff.Mode.SRC_IN);
        loading.setIndeterminateDrawable(mDrawable);
    }

    private void getBottomNavigationView(View view) {
        bottomNavigationView = view.findViewById(R.id.nav_viewPayDemand);
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar_id1);
        // The item is selected before the listener exists, so opening this screen does not make it
        // replace itself.
        bottomNavigationView.setSelectedItemId(R.id.pay2Demand);
        bottomNavigationView.setOnNavigationItemSelectedListener(item -> {
            Fragment selectedFragment = null;
            switch (item.getItemId()) {
                case R.id.tr:
                    selectedFragment = new TransactionsFragment();
                    toolbar.setTitle(R.string.scty);
                    break;

                case R.id.pay2Demand:
                    // Reselecting pay demand creates a fresh PayDemand, which reloads the list.
                    // The toolbar title is left unchanged here.
                    selectedFragment = new PayDemand();
                    break;

                case R.id.reprtMem:
                    selectedFragment = new SocietyReportsMem();
                    toolbar.setTitle(R.string.society_reports);
                    break;

            }
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragTr, selectedFragment);
            transaction.addToBackStack(null);
            transaction.commit();
            return true;
        });
    }
}
