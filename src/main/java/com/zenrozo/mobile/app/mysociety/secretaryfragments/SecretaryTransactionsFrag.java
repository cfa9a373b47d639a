/*
 * Secretary's transactions screen. It shows this month's net balance and new-payments total for
 * the stored society and lists every payment made in that society. A bottom navigation swaps the
 * secretary container between this screen, an expense form and society reports. onCreateView
 * resolves the views, the signed-in user and the preferences, wires the navigation and then starts
 * two independent requests, one for the totals and one for the list. Pull-to-refresh repeats only
 * those two requests.
 */
package com.zenrozo.mobile.app.mysociety.secretaryfragments;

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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.zenrozo.mobile.app.mysociety.R;
import com.zenrozo.mobile.app.mysociety.accountant.AddExpensesFragment;
import com.zenrozo.mobile.app.mysociety.adapter.SecretaryTransactionAdapter;
import com.zenrozo.mobile.app.mysociety.adapter.TransactionsAdapter;
import com.zenrozo.mobile.app.mysociety.api.ApiClient;
import com.zenrozo.mobile.app.mysociety.api.ApiInterface;
import com.zenrozo.mobile.app.mysociety.constants.Constants;
import com.zenrozo.mobile.app.mysociety.model.TotalPayments;
import com.zenrozo.mobile.app.mysociety.model.Transactions;
import com.zenrozo.mobile.app.mysociety.model.UserModel;
import com.zenrozo.mobile.app.mysociety.utility.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SecretaryTransactionsFrag extends Fragment {
    BottomNavigationView bottomNavigationView;
    TextView netblnce, newpayments;
    ApiInterface apiInterface;
    /**
     * The last list received from the payments request, obtained by casting the response body.
     */
    ArrayList<Transactions> transactionsList;
    Call<List<Transactions>> transactionsCall;
    Call<Transactions> transactionsCall1;
    RecyclerView.LayoutManager layoutManager;
    SecretaryTransactionAdapter secretaryTransactionAdapter;
    TransactionsAdapter transactionsAdapter;
    RecyclerView recyclerView;
    Call<UserModel> userModelCall;
    SharedPreferences preferences;
    FirebaseAuth fAuth;
    LinearLayoutManager linearLayoutManager;
    /**
     * Uid is the Firebase user id, taken once in onCreateView.
     */
    String societyName, Uid;
    SwipeRefreshLayout swipeRefreshLayout;
    FragmentManager fragmentManager;
    FirebaseUser user;
    public SecretaryTransactionsFrag() {
        // Required empty public constructor
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_secretary_transactions, container, false);
        // Uses the activity's manager because navigation replaces the whole secretary container
        // that hosts this fragment.
        fragmentManager=getActivity().getSupportFragmentManager();
        recyclerView=view.findViewById(R.id.SectransactionsRecyclerView);
        netblnce=view.findViewById(R.id.netblnce);
        newpayments=view.findViewById(R.id.newpayments);
        fAuth=FirebaseAuth.getInstance();
        user=fAuth.getCurrentUser();
        // Requires a signed-in Firebase user: getCurrentUser returns null when nobody is signed
        // in, and getUid would then throw.
        Uid=user.getUid();
        preferences=getActivity().getSharedPreferences(Constants.sharedPref, Context.MODE_PRIVATE);
        getNavigationView(view);
        // The totals and list requests run at the same time; neither waits for the other, and they
        // may finish in either order.
        getNetBalanceTotalPayments();
        getTransactionsBySociety();
        getSwipeDown(view);
        return view;
    }

    /**
     * Refresh reruns only the two requests, not the view or navigation setup; the indicator is
     * cleared after a fixed 1000 ms regardless of them.
     */
    private void getSwipeDown(View view) {
        swipeRefreshLayout=view.findViewById(R.id.swipesectransactions);
        swipeRefreshLayout.setOnRefreshListener(()->{
            getNetBalanceTotalPayments();
            getTransactionsBySociety();
            new Handler().postDelayed(()->{
                if (swipeRefreshLayout.isRefreshing()){
                    swipeRefreshLayout.setRefreshing(false);
                }
            },1000);
        });
    }

    /**
     * Swaps fragments in the secretary container and changes the activity toolbar title to match
     * the tapped item.
     */
    private void getNavigationView(View view) {
        bottomNavigationView=view.findViewById(R.id.nav_sec_transactionview);
        Toolbar toolbar=getActivity().findViewById(R.id.toolbar_id);
        // The item is selected before the listener is attached, so marking this tab does not
        // trigger a replace with a new copy of this fragment, whose own setup would do the same
        // again.
        bottomNavigationView.setSelectedItemId(R.id.trSec);
        bottomNavigationView.setOnNavigationItemSelectedListener(item -> {
            switch(item.getItemId()){
                case R.id.trSec:
                    // Reselecting transactions replaces this fragment with a fresh instance, which
                    // reloads everything. None of these transactions is added to the back stack,
                    // so Back does not return to the previous tab.
                    fragmentManager.beginTransaction().replace(R.id.fragmentSecretary, new SecretaryTransactionsFrag()).commit();
                    toolbar.setTitle(R.string.scty);
                    // Returning true marks the tapped item as selected; the false below leaves the
                    // selection unchanged for any other id.
                    return true;
                case R.id.pay2Sec:
                    fragmentManager.beginTransaction().replace(R.id.fragmentSecretary, new AddExpensesFragment()).commit();
                    toolbar.setTitle(R.string.sec_addtransaction_nav);
                    return true;
                case R.id.reprtSec:
                    fragmentManager.beginTransaction().replace(R.id.fragmentSecretary, new SocietyReports()).commit();
                    toolbar.setTitle(R.string.society_reports);
                    return true;
            }
            return false;
        });
    }

    private void changeFrag(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager()
                .beginTransaction();
        fragmentTransaction.replace(R.id.fragmentSecretary, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Requests the current month's totals for the stored society and writes them into the two
     * labels.
     */
    private void getNetBalanceTotalPayments() {
        final Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, hence the +1 below: in March it yields 2, which becomes
        // "03", and in November it yields 10, which becomes "11".
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        // Two-digit month, e.g. "03" or "11"
        String monthText = (month + 1 < 10 ? "0" : "") + (month + 1);
        String yearText = String.valueOf(year);
        apiInterface = ApiClient.getApiClient().create(ApiInterface.class);
        String society= preferences.getString(Constants.society_Name, "");
        ApiClient.getApiClient().create(ApiInterface.class)
                .getTotalPayments(society, monthText, yearText)
                .enqueue(new Callback<TotalPayments>() {
                    @Override
                    public void onResponse(Call<TotalPayments> call, Response<TotalPayments> response) {
                        // A successful body must carry a non-null expenditure, because its two
                        // values are read without a check.
                        if (response.isSuccessful() && response.body()!=null){
                            // Each value is shown as the server returns it, with " INR" appended
                            // and no other formatting.
                            netblnce.setText((response.body().getExpenditure().getNetBalance()) + " INR");
                            newpayments.setText((response.body().getExpenditure().getNewPaymentsTotal()) + " INR");
                        }
                    }

                    // Failures are ignored, so the labels keep their previous text, or the
                    // layout's default text on the first load.
                    @Override
                    public void onFailure(Call<TotalPayments> call, Throwable t) {

                    }
                });
    }

    /**
     * The progress dialog is held in a local final variable, so each call's callbacks dismiss
     * exactly the dialog that call opened; the method then loads every payment for the stored
     * society into the list.
     */
    private void getTransactionsBySociety() {
        final ProgressDialog loading = ProgressDialog.show(getContext(), "Loading Transactions", "Please wait...", true, true);
        Drawable mDrawable = new ProgressBar(getContext()).getIndeterminateDrawable().mutate();
        mDrawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.monogreen), PorterDuff.Mode.SRC_IN);
        loading.setIndeterminateDrawable(mDrawable);
        linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        String society=preferences.getString(Constants.society_Name, "");
        apiInterface = ApiClient.getApiClient().create(ApiInterface.class);
        // The call is kept in a field, and each run overwrites it.
        transactionsCall = apiInterface.getAllMadePayments(society);
        transactionsCall.enqueue(new Callback<List<Transactions>>() {
            @Override
            public void onResponse(Call<List<Transactions>> call, Response<List<Transactions>> response) {
                // After detach the callback returns early, leaving the dialog open and the context
                // untouched.
                if (!isAdded()) return;
                if (response.isSuccessful() && response.body()!=null){
                    loading.dismiss();
                    Utility.showToast(getContext(), Constants.transactions_load);
                    // The cast expects the converter to have produced an ArrayList; the list is
                    // then given to a new adapter, which replaces any previous one.
                    transactionsList =(ArrayList<Transactions>) response.body();
                    secretaryTransactionAdapter =new SecretaryTransactionAdapter(getContext(), transactionsList );
                    secretaryTransactionAdapter.notifyDataSetChanged();
                    recyclerView.setAdapter(secretaryTransactionAdapter);
                }else if (response.body()==null){
                    loading.dismiss();
                    Toast.makeText(getContext(), "No Transaction Data", Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onFailure(Call<List<Transactions>> call, Throwable t) {
                // Dismissed before the isAdded check, so the dialog closes even if the fragment
                // has gone.
                loading.dismiss();
                if (!isAdded()) return;
                Toast.makeText(getContext(), t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }
}
