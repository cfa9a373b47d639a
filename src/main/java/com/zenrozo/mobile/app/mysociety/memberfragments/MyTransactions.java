/*
 * Shows the signed-in member's current-month transactions in a vertical list fetched from the
 * society API. onCreateView inflates the layout and calls initView, which reads the Firebase user
 * id and shared preferences and then calls getTransactionsByUserId. That method shows a progress
 * dialog and enqueues the request, and the callback hands the returned list to setUpView. A
 * pull-to-refresh gesture reruns the same initView path, so each refresh builds a new layout
 * manager, request and adapter.
 */
package com.zenrozo.mobile.app.mysociety.memberfragments;

import android.app.DatePickerDialog;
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
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.zenrozo.mobile.app.mysociety.R;
import com.zenrozo.mobile.app.mysociety.adapter.TransactionsAdapter;
import com.zenrozo.mobile.app.mysociety.api.ApiClient;
import com.zenrozo.mobile.app.mysociety.api.ApiInterface;
import com.zenrozo.mobile.app.mysociety.constants.Constants;
import com.zenrozo.mobile.app.mysociety.model.Transactions;
import com.zenrozo.mobile.app.mysociety.utility.Utility;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyTransactions extends Fragment {

    TransactionsAdapter transactionsAdapter;
    RecyclerView.LayoutManager layoutManager;
    LinearLayoutManager linearLayoutManager;
    FirebaseAuth fAuth;
    FirebaseUser user;
    SharedPreferences preferences;
    /**
     * Firebase uid of the current user, set in initView and sent with the transactions request.
     */
    String Uid;
    DatePickerDialog datepicker;
    ArrayList<Transactions> transactionsList;
    ProgressDialog loading;
    SwipeRefreshLayout swipeRefreshLayout;
    String societyname;
    Call<List<Transactions>> transactionsCall;
    ApiInterface apiInterface;
    RecyclerView recyclerView;

    public MyTransactions() {
        // Required empty public constructor
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_transactions, container, false);
        initView(view);
        swipeDown(view);
        return view;

    }

    /**
     * Each refresh reruns initView on the UI thread, which starts a new request. The spinner is
     * cleared after a fixed 1000 ms whether or not that request has finished, so the progress
     * dialog, not the spinner, shows loading.
     */
    private void swipeDown(View view) {
        swipeRefreshLayout = view.findViewById(R.id.refreshMemMyTranslayout);
        swipeRefreshLayout.setOnRefreshListener(()->{
            getActivity().runOnUiThread(()-> initView(view));
            new Handler().postDelayed(()-> {
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            },1000);
        });
    }

    private void initView(View view) {
            recyclerView = view.findViewById(R.id.mytransactionsRecyclerView);

            fAuth = FirebaseAuth.getInstance();
            user = fAuth.getCurrentUser();
            preferences = getActivity().getSharedPreferences(Constants.sharedPref, Context.MODE_PRIVATE);
            // Expects a signed-in Firebase user. Its uid, together with the stored society name,
            // selects which transactions are loaded.
            Uid = user.getUid();
        getTransactionsByUserId();
    }
    private void getTransactionsByUserId() {

            // The final true makes the dialog cancelable, so the user can back out of it.
            // setUpView or the error branches of the callback dismiss it.
            loading = ProgressDialog.show(getContext(), "Loading My Transactions", "Please wait...", true, true);
            ProgressBar progressBar = new ProgressBar(getContext());
            // mutate() gives this drawable its own state, so tinting it monogreen does not recolor
            // other progress bars that share the same drawable.
            Drawable mutableDrawable = progressBar.getIndeterminateDrawable().mutate();
            mutableDrawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.monogreen), PorterDuff.Mode.SRC_IN);
            loading.setIndeterminateDrawable(mutableDrawable);
            linearLayoutManager = new LinearLayoutManager(getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(linearLayoutManager);

            // Falls back to an empty string when no society name has been stored.
            societyname = preferences.getString(Constants.society_Name, "");
            apiInterface = ApiClient.getApiClient().create(ApiInterface.class);
            transactionsCall = apiInterface.getCurrentMonthTransactions(Uid, societyname);

        transactionsCall.enqueue(new Callback<List<Transactions>>() {
                @Override
                public void onResponse(Call<List<Transactions>> call, Response<List<Transactions>> response) {
                    // Ignores the response once the fragment is detached, because getContext() and
                    // the views belong to an attachment that has ended.
                    if (!isAdded()) return;
                    // A successful status with a null body is handled the same way as an error
                    // status: the dialog is dismissed and "No Data" is shown.
                    if (response.isSuccessful() && !(response.body() == null)) {
                        setUpView(response.body());
                    } else {
                        loading.dismiss();
                        Toast.makeText(getContext(), "No Data", Toast.LENGTH_LONG).show();
                    }
                }
                @Override
                public void onFailure(Call<List<Transactions>> call, Throwable t) {
                    loading.dismiss();
                    if (!isAdded()) return;
                    Toast.makeText(getContext(), t.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
    }
    /**
     * The cast requires the response body to be an ArrayList. Each load builds a new adapter
     * instead of updating the old one, then dismisses the progress dialog.
     */
    private void setUpView(List<Transactions> transactions) {
        Utility.showToast(getContext(),Constants.transactions_load);
        transactionsList = (ArrayList<Transactions>) transactions;
        transactionsAdapter = new TransactionsAdapter(getContext(), transactionsList);
        transactionsAdapter.notifyDataSetChanged();
        recyclerView.setAdapter(transactionsAdapter);
        loading.dismiss();
    }
}
