/*
 * Fetches the users of the stored society who are still waiting for approval and shows them in a
 * vertical list. Each load reads the society name from shared preferences, shows a cancelable
 * progress dialog and sends one Retrofit request. The callback then builds a new adapter from the
 * returned list. onCreateView runs one load straight away, and pull-to-refresh runs another. The
 * refresh indicator is hidden by a one-second timer, not by the request finishing.
 */
package com.zenrozo.mobile.app.mysociety.secretaryfragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenrozo.mobile.app.mysociety.R;
import com.zenrozo.mobile.app.mysociety.adapter.ApproveMemRequestAdapter;
import com.zenrozo.mobile.app.mysociety.api.ApiClient;
import com.zenrozo.mobile.app.mysociety.api.ApiInterface;
import com.zenrozo.mobile.app.mysociety.constants.Constants;
import com.zenrozo.mobile.app.mysociety.model.UnApprovedUsersList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApproveMemberRequest extends Fragment {

    RecyclerView recyclerView;
    ApproveMemRequestAdapter approveMemRequestAdapter;
    LinearLayoutManager linearLayoutManager;
    /**
     * Holds the most recently enqueued request; each load replaces it with a new call.
     */
    Call<UnApprovedUsersList> unapprovedUsersList;
    SharedPreferences preferences;
    String society_name;
    /**
     * Reassigned on every load. The callbacks read this field when they run, so they dismiss
     * whichever dialog it holds at that moment.
     */
    ProgressDialog loading;
    SwipeRefreshLayout swipeRefreshLayout;

    public ApproveMemberRequest() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_approve_member_request, container, false);
        // Must be assigned before getUnApprovedUsersList runs, because that method reads the
        // society name from these preferences.
        preferences = getActivity().getSharedPreferences(Constants.sharedPref, Context.MODE_PRIVATE);
        recyclerView = view.findViewById(R.id.memberRequestRecyclerView);
        // The first load starts before the swipe layout is looked up; that is fine because the
        // load never touches the swipe layout.
        getUnApprovedUsersList();
        swipeRefreshLayout = view.findViewById(R.id.swipesecApproveMemberRequest);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            getUnApprovedUsersList();
            // After 1000 ms the spinner is cleared whether or not the response has arrived, so the
            // list may update after the indicator is gone.
            new Handler().postDelayed(() -> {
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }, 1000);
        });
        return view;
    }
    /**
     * Configures the list and starts an asynchronous fetch; the result only reaches the screen
     * later, in onResponse.
     */
    private void getUnApprovedUsersList() {
        // The last two arguments make the dialog indeterminate and cancelable, so Back can close
        // it while the request keeps running.
        loading = ProgressDialog.show(getContext(), "Loading UnApproved Users List",
                "Please wait...", true, true);

        // mutate() gives this drawable its own state, so the green tint does not spread to other
        // progress bars that share the same resource.
        Drawable progressDrawable = new ProgressBar(getContext()).getIndeterminateDrawable().mutate();
        progressDrawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.monogreen),
                android.graphics.PorterDuff.Mode.SRC_IN);
        loading.setIndeterminateDrawable(progressDrawable);

        linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Falls back to an empty string when no society name has been saved; the request is still
        // sent with that value.
        society_name = preferences.getString(Constants.society_Name, "");
        ApiInterface apiInterface = ApiClient.getApiClient().create(ApiInterface.class);
        unapprovedUsersList = apiInterface.getUnApprovedUsersList(society_name);
        unapprovedUsersList.enqueue(new Callback<UnApprovedUsersList>() {
            @Override
            public void onResponse(Call<UnApprovedUsersList> call,
                                   Response<UnApprovedUsersList> response) {
                // On a 2xx response, a fresh adapter replaces any earlier one, so a refresh shows
                // only the newest list.
                if (response.isSuccessful()) {
                    loading.dismiss();
                    approveMemRequestAdapter = new ApproveMemRequestAdapter(getContext(),
                            response.body().getUnApprovedUsersArrayList());
                    recyclerView.setAdapter(approveMemRequestAdapter);
                }else{
                    loading.dismiss();
                }
            }

            @Override
            public void onFailure(Call<UnApprovedUsersList> call, Throwable t) {
                // On a network or conversion failure, the dialog is closed silently with no
                // message to the user.
                loading.dismiss();
            }
        });
    }

}
