/*
 * Lists the society's recorded payments and lets the secretary switch to other account screens
 * from a bottom navigation bar. onCreateView first runs initView, which prepares preferences, the
 * Firebase user and the month and flat spinners, then starts the payments request. After that it
 * attaches the navigation listener. Each request uses the society name stored in shared
 * preferences. On success the result is handed to an adapter on the same RecyclerView. Every
 * navigation choice replaces the content of the secretary container and is pushed onto the back
 * stack.
 */
package com.zenrozo.mobile.app.mysociety.secretaryfragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.zenrozo.mobile.app.mysociety.R;
import com.zenrozo.mobile.app.mysociety.accountant.AddExpensesFragment;
import com.zenrozo.mobile.app.mysociety.adapter.IncomeAdapter;
import com.zenrozo.mobile.app.mysociety.adapter.SecretaryTransactionAdapter;
import com.zenrozo.mobile.app.mysociety.adapter.TransactionsAdapter;
import com.zenrozo.mobile.app.mysociety.api.ApiClient;
import com.zenrozo.mobile.app.mysociety.api.ApiInterface;
import com.zenrozo.mobile.app.mysociety.constants.Constants;
import com.zenrozo.mobile.app.mysociety.model.Transactions;
import com.zenrozo.mobile.app.mysociety.model.UserModel;
import com.zenrozo.mobile.app.mysociety.utility.Utility;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IncomeFragment extends Fragment {
    RecyclerView recyclerView;
    TransactionsAdapter transactionsAdapter;
    RecyclerView.LayoutManager layoutManager;
    IncomeAdapter incomeAdapter;
    SharedPreferences preferences;
    /**
     * Replaced on each successful response by the response list, cast to ArrayList.
     */
    ArrayList<Transactions> transactionsList;
    LinearLayoutManager linearLayoutManager;
    /**
     * Shared by both fetch methods; each call overwrites the previous request.
     */
    Call<List<Transactions>> transactionsCall;
    BottomNavigationView bottomNavigationView;
    Spinner monthSpinner, flatSpinner;
    String Uid;
    SecretaryTransactionAdapter secretaryTransactionAdapter;
    Call<UserModel> userModelCall;
    ApiInterface apiInterface;
    Call<Transactions> transactionsCall1;
    FirebaseAuth fAuth;
    FirebaseUser user;

    public IncomeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_income, container, false);
        // initView also starts the network request. The navigation wiring that follows does not
        // depend on it.
        initView(view);
        getNavigationView(view);
        return view;
    }
    private void initView(View view) {
        recyclerView = view.findViewById(R.id.incomeRecyclerView);
        preferences = getActivity().getSharedPreferences(Constants.sharedPref, Context.MODE_PRIVATE);
        fAuth = FirebaseAuth.getInstance();
        user = fAuth.getCurrentUser();
        // Requires a signed-in Firebase user. Otherwise getCurrentUser() returns null and this
        // line throws a NullPointerException.
        Uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        monthSpinner = view.findViewById(R.id.monthSpinner);
        flatSpinner = view.findViewById(R.id.flatsSpinner);
        // The month options come straight from a string-array resource; nothing here reacts to a
        // selection.
        String[] monthNames = getResources().getStringArray(R.array.monthss);
        ArrayAdapter<String> monthAdapter = new ArrayAdapter<String>(getContext(), R.layout.support_simple_spinner_dropdown_item, monthNames);
        monthAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        monthSpinner.setAdapter(monthAdapter);
        // The flat options come from a second string-array resource and use the same simple
        // dropdown layout.
        String[] flatNames = getResources().getStringArray(R.array.flatsDrop);
        ArrayAdapter<String> flatAdapter = new ArrayAdapter<String>(getContext(), R.layout.support_simple_spinner_dropdown_item, flatNames);
        monthAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        flatSpinner.setAdapter(flatAdapter);
        // Runs last, after recyclerView has been found, because the callback binds its adapter to
        // that view.
        getTransactionsByUserId();
    }

    private void getNavigationView(View view) {
        bottomNavigationView = view.findViewById(R.id.nav_sec_IncomeView);
        // The toolbar belongs to the host activity, so this fragment must sit in an activity whose
        // layout contains that id; otherwise setTitle below would fail on null.
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar_id);
        bottomNavigationView.setOnNavigationItemSelectedListener(menuItem -> {
                    // Only the three listed item ids choose a fragment and a toolbar title.
                    Fragment selectedFragment = null;
                    switch (menuItem.getItemId()) {
                        case R.id.trSec:
                            selectedFragment = new SecretaryTransactionsFrag();
                            toolbar.setTitle(R.string.society_accounts);
                            break;
                        case R.id.pay2Sec:
                            selectedFragment = new AddExpensesFragment();
                            toolbar.setTitle(R.string.add_expenses);
                            break;
                        case R.id.reprtSec:
                            selectedFragment = new SocietyReports();
                            toolbar.setTitle(R.string.society_reports);
                            break;
                    }
            FragmentTransaction fragmentTransaction
                    = getActivity()
                    .getSupportFragmentManager()
                    .beginTransaction();
            // Swaps the whole secretary container, and the back-stack entry lets Back return to
            // this income screen.
            fragmentTransaction.replace(R.id.fragmentSecretary, selectedFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
            // Returning true marks the tapped item as selected in the bottom bar.
            return true;
        });
    }
    /**
     * Sends the same society-wide payments request but binds a SecretaryTransactionAdapter and
     * shows a toast on success.
     */
    private void getTransactionsBySociety() {
        linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        String societyName = preferences.getString(Constants.society_Name, "");
        apiInterface = ApiClient.getApiClient().create(ApiInterface.class);
        transactionsCall = apiInterface.getAllMadePayments(societyName);
        transactionsCall.enqueue(new Callback<List<Transactions>>() {
            @Override
            public void onResponse(Call<List<Transactions>> call, Response<List<Transactions>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    Utility.showToast(getContext(), Constants.transactions_load);
                    // The cast requires the converter to produce an ArrayList; any other List type
                    // would throw ClassCastException.
                    transactionsList = (ArrayList) response.body();
                    secretaryTransactionAdapter = new SecretaryTransactionAdapter(getContext(), transactionsList);
                    secretaryTransactionAdapter.notifyDataSetChanged();
                    recyclerView.setAdapter(secretaryTransactionAdapter);
                } else if (response.body() == null) {
                    Toast.makeText(getContext(), "No Transaction Data", Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onFailure(Call<List<Transactions>> call, Throwable t) {
                Toast.makeText(getContext(), t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Sends only the stored society name, not the user id, and passes the full payments list to
     * setUpView.
     */
    private void getTransactionsByUserId() {
        linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        String societyName = preferences.getString(Constants.society_Name, "");
        apiInterface = ApiClient.getApiClient().create(ApiInterface.class);
        transactionsCall = apiInterface.getAllMadePayments(societyName);
        transactionsCall.enqueue(new Callback<List<Transactions>>() {
            @Override
            public void onResponse(Call<List<Transactions>> call, Response<List<Transactions>> response) {
                // The response can arrive after the fragment is detached, when getContext() is
                // null and toasts or adapters would fail, so it is ignored then.
                if (!isAdded()) return;
                if (response.isSuccessful() && response.body() != null) {
                    setUpView(response.body());
                }else {
                    // Covers both non-2xx statuses and a successful response with a null body.
                    Toast.makeText(getContext(), "No Data", Toast.LENGTH_LONG).show();
                    return;
                }
            }
            @Override
            public void onFailure(Call<List<Transactions>> call, Throwable t) {
                // Same detachment check as in onResponse, applied before the error toast.
                if (!isAdded()) return;
                Toast.makeText(getContext(), t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Called only from the success path, so transactions is never null here. Each call builds a
     * new IncomeAdapter that replaces the old one.
     */
    private void setUpView(List<Transactions> transactions) {
        Utility.showToast(getContext(), Constants.transactions_load);
        transactionsList = (ArrayList) transactions;
        incomeAdapter = new IncomeAdapter(getContext(), transactionsList);
        incomeAdapter.notifyDataSetChanged();
        recyclerView.setAdapter(incomeAdapter);
    }
}
