/*
 * Loads the payments that the server returns for the current society and lists them so an
 * accountant can approve them. onCreateView reads the signed-in Firebase user and the shared
 * preferences, then calls getUnderReviewedTransactions. That method shows a progress dialog and
 * enqueues a Retrofit getAllMadePayments request keyed by the stored society name. The callback
 * either hands a non-empty list to setUpView, which binds it to the RecyclerView through
 * ApprovePaymentsAdapter, or dismisses the dialog and shows a toast. The loading field is shared:
 * each fetch replaces it, and the callback or setUpView dismisses it. A swipe-down gesture repeats
 * the whole fetch.
 */
package com.zenrozo.mobile.app.mysociety.accountant;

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
import com.zenrozo.mobile.app.mysociety.adapter.ApprovePaymentsAdapter;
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

public class ApprovePaymentsFragment extends Fragment {

    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Holds the list last shown; setUpView replaces it whole on each successful non-empty
     * response.
     */
    public ArrayList<Transactions> transactionsList;
    TransactionsAdapter transactionsAdapter;
    LinearLayoutManager linearLayoutManager;
    Call<List<Transactions>> transactionsCall;
    ApiInterface apiInterface;
    SharedPreferences preferences;
    ProgressDialog loading;
    SwipeRefreshLayout swipeRefreshLayout;
    FirebaseAuth fAuth;
    FirebaseUser user;
    String Uid;
    ApprovePaymentsAdapter approvePaymentsAdapter;


    public ApprovePaymentsFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_payments, container, false);
        recyclerView = view.findViewById(R.id.approvePaymentsRecyclerView);
        fAuth = FirebaseAuth.getInstance();
        user = fAuth.getCurrentUser();
        // Expects a signed-in Firebase user, because getCurrentUser returns null when nobody is
        // signed in and this call would then throw.
        Uid = user.getUid();
        // Preferences must be set before the first fetch below, since that fetch reads the society
        // name from them.
        preferences = getActivity().getSharedPreferences(Constants.sharedPref, Context.MODE_PRIVATE);
        getUnderReviewedTransactions();

        swipeRefreshLayout = view.findViewById(R.id.swipesecApprove);
        swipeRefreshLayout.setOnRefreshListener(
                () -> {
                    getUnderReviewedTransactions();
                    // The refresh spinner stops after a fixed 1000 ms, whether or not the request
                    // has finished by then.
                    new Handler().postDelayed
                            (() -> {
                                if (swipeRefreshLayout.isRefreshing()) {
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            }, 1000);
                }
        );
        return view;
    }

    private void getUnderReviewedTransactions() {
        // The last two arguments make the dialog indeterminate and cancelable by the user; each
        // call creates a new dialog and overwrites the loading field.
        loading = ProgressDialog.show(getContext(), "Loading UnApproved Transactions", "Please wait...", true, true);

        // mutate gives this drawable its own state, so the green tint does not spread to other
        // progress bars that share the same drawable.
        Drawable drawable = new ProgressBar(getContext()).getIndeterminateDrawable().mutate();
        drawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.monogreen), PorterDuff.Mode.SRC_IN);
        loading.setIndeterminateDrawable(drawable);
        linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        // An empty string is the fallback when no society name has been saved.
        String societyName = preferences.getString(Constants.society_Name, "");
        apiInterface = ApiClient.getApiClient()
                .create(ApiInterface.class);
        transactionsCall = apiInterface.getAllMadePayments(societyName);
        transactionsCall.enqueue(new Callback<List<Transactions>>() {
            @Override
            public void onResponse(Call<List<Transactions>> call, Response<List<Transactions>> response) {
                // The reply can arrive after the fragment is detached, when getContext is null and
                // getString would throw, so the callback stops here.
                if (!isAdded()) return;
                // A successful response with a non-null body builds the list. An empty list, an
                // error status or a missing body dismisses the dialog and shows a toast instead.
                if (response.isSuccessful() && response.body() != null) {
                    if (!response.body().isEmpty()) {
                        setUpView(response);
                    } else if (response.body().isEmpty()) {
                        loading.dismiss();
                        Utility.showToast(getContext(), getString(R.string.no_unapproved_payments));
                    }
                } else {
                    loading.dismiss();
                    Toast.makeText(getContext(), getString(R.string.err) + response.code(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<List<Transactions>> call, Throwable t) {
                loading.dismiss();
                // The dialog is dismissed before this check, so it closes even when the fragment
                // has already gone.
                if (!isAdded()) return;
                Toast.makeText(getContext(), t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void setUpView(Response<List<Transactions>> response) {
        loading.dismiss();
        // The cast needs the body's runtime type to be an ArrayList, otherwise it throws
        // ClassCastException.
        transactionsList = (ArrayList<Transactions>) response.body();
        approvePaymentsAdapter = new ApprovePaymentsAdapter(getContext(), transactionsList);
        approvePaymentsAdapter.notifyDataSetChanged();
        recyclerView.setAdapter(approvePaymentsAdapter);
    }
}
