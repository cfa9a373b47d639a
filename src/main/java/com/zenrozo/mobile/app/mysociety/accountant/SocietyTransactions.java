/*
 * Shows the society's money position for the current month and the list of payments made. initView
 * binds the views, reads the signed-in Firebase user and the shared preferences, and wires the
 * bottom navigation bar. It then starts two independent requests: getNetBalance fills the net and
 * starting balance text views, and getSocietyTransactions shows a progress dialog, fetches the
 * society's payments and hands them to setUpView for the list. Both requests use the society name
 * stored in preferences and report errors with toasts. Their callbacks may finish in either order,
 * since neither reads what the other sets.
 */
package com.zenrozo.mobile.app.mysociety.accountant;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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

public class SocietyTransactions extends Fragment {
    FirebaseAuth fAuth;
    FirebaseUser user;
    String Uid;
    /**
     * Filled by the getNetBalance callback with the month's starting balance and net balance.
     */
    TextView startblnce, netbalancePayment;
    String societyname;
    /**
     * Shown by getSocietyTransactions and dismissed by its callbacks; getNetBalance does not use
     * it.
     */
    ProgressDialog loading;

    /**
     * Holds the most recently loaded payments; setUpView replaces it on each load.
     */
    ArrayList<Transactions> transactionsList;
    LinearLayoutManager linearLayoutManager;
    DatePickerDialog datepicker;
    ApiInterface apiInterface;
    /**
     * Kept in a field along with apiInterface, although the request is only enqueued once per view
     * creation.
     */
    Call<List<Transactions>> transactionsCall;
    SharedPreferences preferences;
    RecyclerView recyclerView;
    BottomNavigationView bottomNavigationView;
    SwipeRefreshLayout swipeRefreshLayout;

    public SocietyTransactions() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_society_transactions, container, false);
        initView(v);
        return v;
    }

    private void initView(View v) {

        recyclerView = v.findViewById(R.id.accountantsTransRecyclerView);
        netbalancePayment = v.findViewById(R.id.textView2Acc);
        startblnce = v.findViewById(R.id.strtssblnceAcc);
        fAuth = FirebaseAuth.getInstance();
        user = fAuth.getCurrentUser();
        preferences = getActivity().getSharedPreferences(Constants.sharedPref, Context.MODE_PRIVATE);

        // getCurrentUser() returns null when nobody is signed in, so this screen expects a
        // signed-in user.
        Uid = user.getUid();
        bottomNavigationView = v.findViewById(R.id.nav_viewAcc);
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar_idAccountant);
        // The transactions item is marked as selected before the listener is attached, so this
        // call does not trigger a navigation.
        bottomNavigationView.setSelectedItemId(R.id.trAcc);
        bottomNavigationView.setOnNavigationItemSelectedListener(item -> {
            Fragment selectedFragment = null;

            switch (item.getItemId()) {
                // Tapping transactions again replaces this screen with a new copy, which sends
                // both requests again.
                case R.id.trAcc:
                    selectedFragment = new SocietyTransactions();
                    toolbar.setTitle(R.string.scty);
                    break;
                case R.id.reprtAcc:
                    selectedFragment = new SocietyReportsAcc();
                    toolbar.setTitle(R.string.society_reports);
                    break;
                case R.id.addExpensesAcc:
                    selectedFragment = new AddExpensesFragment();
                    toolbar.setTitle(R.string.add_expenses);
                    break;

            }
            // The target container belongs to the activity, and each tap adds a back-stack entry.
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragAccountant, selectedFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();

            return true;
        });

        // Both lambdas run at once because this is already the main thread; each one only enqueues
        // a request, so onCreateView returns without waiting.
        getActivity().runOnUiThread(() -> getNetBalance());
        getActivity().runOnUiThread(() -> getSocietyTransactions());

    }


    private void getNetBalance() {
        String society_name = preferences.getString(Constants.society_Name, "");
        Calendar cal = Calendar.getInstance();
        int day = cal.get(Calendar.DATE);
        // Calendar.MONTH is zero-based: in March it returns 2, so month + 1 is 3, which is padded
        // to "03", while 10 becomes "11" with no padding.
        int month = cal.get(Calendar.MONTH);
        int year = cal.get(Calendar.YEAR);
        // two-digit month number
        String monthStr = (month + 1 < 10 ? "0" : "") + (month + 1);
        String yearStr = String.valueOf(year);
        ApiInterface apiService = ApiClient.getApiClient().create(ApiInterface.class);
        // Totals are requested for the current month and year of the device clock, as two separate
        // string parameters.
        Call<TotalPayments> totalPaymentsCall = apiService.getTotalPayments(society_name, monthStr, yearStr);
        totalPaymentsCall.enqueue(new Callback<TotalPayments>() {
            @Override
            public void onResponse(Call<TotalPayments> call, Response<TotalPayments> response) {
                // Skips all UI work if the reply comes after the fragment has been detached.
                if (!isAdded()) return;
                if (response.isSuccessful() && response.body() != null) {
                    // Text is built from the value's string form followed by ".00 INR", so 1500 is
                    // shown as "1500.00 INR".
                    netbalancePayment.setText(("" + response.body().getExpenditure().getNetBalance()) + ".00 INR");
                    startblnce.setText(("" + response.body().getExpenditure().getStartbalance()) + ".00 INR");
                } else {
                    // Shows the HTTP status, for example "Failure 500".
                    Toast.makeText(getContext(), "Failure " + response.code(), Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure(Call<TotalPayments> call, Throwable t) {
                if (!isAdded()) return;
                Toast.makeText(getContext(), "Failure" + t.getMessage(), Toast.LENGTH_LONG).show();

            }
        });
    }

    private void getSocietyTransactions() {
        // The dialog is indeterminate and cancelable, so Back closes it without cancelling the
        // request.
        loading = ProgressDialog.show(getContext(), "Loading Society Transactions", "Please wait...", true, true);
        // mutate() keeps the monogreen tint on this copy of the spinner drawable only.
        Drawable d = new ProgressBar(getContext()).getIndeterminateDrawable().mutate();
        d.setColorFilter(ContextCompat.getColor(getContext(), R.color.monogreen),
                PorterDuff.Mode.SRC_IN);
        loading.setIndeterminateDrawable(d);

        linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Tells RecyclerView that adapter changes do not resize the list itself, so it can skip
        // some layout passes.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        societyname = preferences.getString(Constants.society_Name, "");
        apiInterface = ApiClient.getApiClient().create(ApiInterface.class);
        transactionsCall = apiInterface.getAllMadePayments(societyname);
        transactionsCall.enqueue(new Callback<List<Transactions>>() {
            @Override
            public void onResponse(Call<List<Transactions>> call, Response<List<Transactions>> response) {
                if (!isAdded()) return;
                // Retrofit's body() is null for unsuccessful responses as well, so the next branch
                // handles HTTP errors as well as empty successes.
                if (response.isSuccessful() && response.body() != null) {
                    loading.dismiss();
                    setUpView(response);
                } else if (response.body() == null) {
                    loading.dismiss();
                    Utility.showToast(getContext(),getString(R.string.no_trans_data));
                }
            }

            @Override
            public void onFailure(Call<List<Transactions>> call, Throwable t) {

                // Dismissed before the isAdded check, so the dialog closes even when the fragment
                // has been detached.
                loading.dismiss();
                if (!isAdded()) return;
                Toast.makeText(getContext(), t.getMessage(), Toast.LENGTH_LONG).show();

            }
        });
    }

    private void setUpView(Response<List<Transactions>> response) {
        // Confirms the load with a toast before the list is shown.
        Utility.showToast(getContext(),Constants.transactions_load);
        // The cast needs the response body to be an ArrayList at runtime.
        transactionsList = (ArrayList<Transactions>) response.body();
        // A new adapter over the loaded payments replaces any earlier one on each load.
        SecretaryTransactionAdapter transactionAdapter = new SecretaryTransactionAdapter(getContext(), transactionsList);
        transactionAdapter.notifyDataSetChanged();
        recyclerView.setAdapter(transactionAdapter);
    }

}
