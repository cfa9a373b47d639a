/*
 * Shows the society's payment transactions together with the current month's start and net
 * balance, under the same bottom navigation as SocietyReportsMem. initView wires the navigation,
 * finds the views, reads shared preferences and starts two independent Retrofit calls.
 * getNetBalance fills the two balance labels, and getTransactionsByUserId fills the list through
 * setUpView. Both requests send the society name from preferences, and the transaction request
 * sends nothing else. A pull-to-refresh runs initView again, so both calls repeat and the
 * navigation listener is set anew.
 */
package com.zenrozo.mobile.app.mysociety.memberfragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.zenrozo.mobile.app.mysociety.R;
import com.zenrozo.mobile.app.mysociety.adapter.SecretaryTransactionAdapter;
import com.zenrozo.mobile.app.mysociety.api.ApiClient;
import com.zenrozo.mobile.app.mysociety.api.ApiInterface;
import com.zenrozo.mobile.app.mysociety.constants.Constants;
import com.zenrozo.mobile.app.mysociety.model.TotalPayments;
import com.zenrozo.mobile.app.mysociety.model.Transactions;
import com.zenrozo.mobile.app.mysociety.utility.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TransactionsFragment extends Fragment {

    RecyclerView recyclerView;
    LinearLayoutManager linearLayoutManager;
    FirebaseUser user;
    FirebaseAuth fAuth;
    ProgressDialog loading;
    ArrayList<Transactions> transactionsList;
    TextView netbalancePayment, startblnce;

    String Uid, societyname;

    SharedPreferences preferences;
    ApiInterface apiInterface;
    Call<List<Transactions>> transactionsCall;


    BottomNavigationView bottomNavigationView;


    SwipeRefreshLayout swipeRefreshLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_transactions, container, false);

        // onCreateView already runs on the main thread, and runOnUiThread runs the action at once
        // there, so initView finishes before swipeDown and before the view is returned.
        getActivity().runOnUiThread(() -> initView(view));

        swipeDown(view);

        return view;
    }

    private void swipeDown(View view) {

        swipeRefreshLayout = view.findViewById(R.id.refreshMemTranslayout);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // A refresh repeats all of initView, including the navigation wiring and both network
            // calls.
            getActivity().runOnUiThread(() -> initView(view));

            // The refresh spinner is hidden after a fixed 1000 ms, whether or not either call has
            // finished.
            new Handler().postDelayed(() -> {
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }, 1000);
        });
    }

    private void initView(View view) {

        bottomNavigationView = view.findViewById(R.id.nav_view);
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar_id1);
        // As in SocietyReportsMem, the item is selected before the listener is attached, so
        // marking this tab does not replace the fragment.
        bottomNavigationView.setSelectedItemId(R.id.tr);
        BottomNavigationView.OnNavigationItemSelectedListener navigationItemSelectedListener = item -> {
            Fragment selectedFragment = null;
            switch (item.getItemId()) {
                case R.id.reprtMem:
                    selectedFragment = new SocietyReportsMem();
                    toolbar.setTitle(R.string.society_reports);
                    break;

                case R.id.pay2Demand:
                    selectedFragment = new PayDemand();
                    toolbar.setTitle(R.string.pay_demand);
                    break;

                case R.id.tr:
                    selectedFragment = new TransactionsFragment();
                    toolbar.setTitle(R.string.scty);
                    break;
            }

            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragTr, selectedFragment);
            transaction.addToBackStack(null);
            transaction.commit();

            return true;
        };
        bottomNavigationView.setOnNavigationItemSelectedListener(navigationItemSelectedListener);




        recyclerView = view.findViewById(R.id.transactionsRecyclerView);
        netbalancePayment = view.findViewById(R.id.textView2);
        startblnce = view.findViewById(R.id.strtssblnce);

        fAuth = FirebaseAuth.getInstance();
        user = fAuth.getCurrentUser();

        preferences = getActivity().getSharedPreferences(Constants.sharedPref, Context.MODE_PRIVATE);

        // This assumes a signed-in Firebase user; getCurrentUser returns null when no one is
        // signed in, and getUid would then throw.
        Uid = user.getUid();


        // The two requests are enqueued back to back, and their callbacks can arrive in either
        // order; each one touches only its own views.
        getActivity().runOnUiThread(() -> {
            getNetBalance();
            getTransactionsByUserId();
        });
    }

    private void getNetBalance() {

        // If no society has been saved, the request goes out with an empty name.
        String societyName = preferences.getString(Constants.society_Name, "");


        Calendar calendar = Calendar.getInstance();
        int date = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH); //system calendar generates from 00-11, thats why we addapted the +1 solution below
        int year = calendar.get(Calendar.YEAR);

        // Worked example: in March, MONTH is 2, so month + 1 is 3 and gets a leading zero, giving
        // "03"; in November it is 10, which gives "11".
        String mon = (month + 1 < 10 ? "0" : "") + (month + 1);
        String yearText = String.valueOf(year);

        ApiInterface apiInterface = ApiClient.getApiClient().create(ApiInterface.class);

        // The request sends the society name, the two-digit month and the year as plain decimal
        // text.
        apiInterface.getTotalPayments(societyName, mon, yearText).enqueue(new Callback<TotalPayments>() {
            @Override
            public void onResponse(Call<TotalPayments> call, Response<TotalPayments> response) {
                // The callback can arrive after the fragment has left its activity, so it stops
                // before touching any view or context.
                if (!isAdded()) return;

                if (response.isSuccessful() && response.body() != null) {

                    // Both values are printed as the model returns them with ".00 INR" appended;
                    // no number formatting is applied.
                    netbalancePayment.setText(response.body().getExpenditure().getNetBalance() + ".00 INR");
                    startblnce.setText(response.body().getExpenditure().getStartbalance() + ".00 INR");

                } else
                    Toast.makeText(getContext(), "Failure " + response.code(), Toast.LENGTH_LONG).show();

            }

            @Override
            public void onFailure(Call<TotalPayments> call, Throwable t) {
                if (!isAdded()) return;

                Toast.makeText(getContext(), "Failure" + t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }


    private void getTransactionsByUserId() {

        // This dialog is cancelable too, so Back can close it before the response arrives.
        loading = ProgressDialog.show(getContext(), "Loading Transactions", "Please wait...", true, true);

        Drawable progressDrawable = new ProgressBar(getContext()).getIndeterminateDrawable().mutate();
        progressDrawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.monogreen),
                PorterDuff.Mode.SRC_IN);
        loading.setIndeterminateDrawable(progressDrawable);

        linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);


        societyname = preferences.getString(Constants.society_Name, "");
        apiInterface = ApiClient.getApiClient().create(ApiInterface.class);
        // The call is kept in a field, and it carries only the society name.
        transactionsCall = apiInterface.getAllMadePayments(societyname);

        transactionsCall.enqueue(new Callback<List<Transactions>>() {
            @Override
            public void onResponse(Call<List<Transactions>> call, Response<List<Transactions>> response) {
                // When the fragment is detached, the response is dropped before any UI work,
                // including the dialog dismissal.
                if (!isAdded()) return;

                if (response.isSuccessful() && response.body() != null) {

                    loading.dismiss();
                    setUpView(response.body());


                } else if (response.body() == null) {

                    loading.dismiss();
                    Utility.showToast(getContext(), getString(R.string.no_trans_data));
                }
            }

            @Override
            public void onFailure(Call<List<Transactions>> call, Throwable t) {

                // Here the dialog is dismissed before the isAdded check, so a network or
                // conversion failure closes it even after detachment.
                loading.dismiss();
                if (!isAdded()) return;
                Toast.makeText(getContext(), t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void setUpView(List<Transactions> body) {

        Utility.showToast(getContext(), Constants.transactions_load);

        // The cast requires the converter's list to be an ArrayList; any other List type would
        // throw ClassCastException.
        transactionsList = (ArrayList<Transactions>) body;
        // Each load builds a new adapter that replaces the previous one on the list.
        SecretaryTransactionAdapter secretaryTransactionAdapter = new SecretaryTransactionAdapter(getContext(), transactionsList);

        secretaryTransactionAdapter.notifyDataSetChanged();
        recyclerView.setAdapter(secretaryTransactionAdapter);

    }
}
