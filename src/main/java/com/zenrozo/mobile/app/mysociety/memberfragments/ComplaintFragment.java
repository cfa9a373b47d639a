/*
 * Shows the complaints of the society saved in shared preferences as a vertical list. Each load
 * puts up a cancellable loading dialog, fetches the list over Retrofit and installs a new adapter
 * built on the returned data. Loading starts when the view is built and again on pull-to-refresh.
 * onDestroyView closes the latest dialog and cancels the latest request. A bottom bar swaps
 * between this list and the complaint form.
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zenrozo.mobile.app.mysociety.R;
import com.zenrozo.mobile.app.mysociety.activity.MainActivity;
import com.zenrozo.mobile.app.mysociety.adapter.ComplaintsAdapter;
import com.zenrozo.mobile.app.mysociety.api.ApiClient;
import com.zenrozo.mobile.app.mysociety.api.ApiInterface;
import com.zenrozo.mobile.app.mysociety.constants.Constants;
import com.zenrozo.mobile.app.mysociety.model.Complaints;
import com.zenrozo.mobile.app.mysociety.utility.Utility;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ComplaintFragment extends Fragment {
    List<Complaints> complaintsList;
    LinearLayoutManager linearLayoutManager;
    RecyclerView recyclerView;
    Call<List<Complaints>> complaintsCall;
    ProgressDialog loading;
    SharedPreferences preferences;
    String societyname;
    BottomNavigationView bottomNavigationView;
    Toolbar toolbar;
    SwipeRefreshLayout swipeRefreshLayout;
    ComplaintsAdapter complaintsAdapter;
    MainActivity mainActivity;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_complaint, container, false);
        initView(view);
        swipeRefreshLayout = view.findViewById(R.id.refreshComplaintMemlayout);
        // Refresh issues a new request with a new loading dialog. The spinner is cleared after a
        // fixed 1000 ms, whether or not the request has finished.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            getComplaints();
            new Handler().postDelayed(() -> {
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }, 1000);
        });
        return view;
    }

    /**
     * This relies on initView having already run getComplaints, so loading and complaintsCall are
     * set. Cancelling a Retrofit call delivers onFailure to its callback.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        loading.dismiss();
        complaintsCall.cancel();
    }

    private void initView(View view) {
        recyclerView = view.findViewById(R.id.complaintsMemberRecyclerView);
        preferences = getContext().getSharedPreferences(Constants.sharedPref, Context.MODE_PRIVATE);
        getBottomNavigationView(view);
        getComplaints();
    }


    public void getBottomNavigationView(View view) {
        bottomNavigationView = view.findViewById(R.id.nav_complaint_view);
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar_id1);
        // The tab is selected before the listener is attached, so no navigation fires here.
        bottomNavigationView.setSelectedItemId(R.id.myComplaints);
        // Unlike the form's bar, both tabs set the toolbar title here. Each choice builds a new
        // fragment and pushes the swap onto the back stack.
        bottomNavigationView.setOnNavigationItemSelectedListener(item -> {
            Fragment selectedFragment = null;
            switch (item.getItemId()) {
                case R.id.myComplaints:
                    selectedFragment = new ComplaintFragment();
                    toolbar.setTitle(R.string.complaints_nav_member);
                    break;

                case R.id.addComplaints:
                    selectedFragment = new AddComplaintsFragment();
                    toolbar.setTitle(R.string.add_complaints_nav_member);
                    break;
            }

            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragTr, selectedFragment);
            transaction.addToBackStack(null);
            transaction.commit();
            return true;
        });
    }

    private void getComplaints() {
        // The last two arguments make the dialog indeterminate and cancellable, so Back can close
        // it without stopping the request.
        loading = ProgressDialog.show(getContext(), "Loading Complaints", "Please wait...", true, true);
        Drawable drawable = new ProgressBar(getContext()).getIndeterminateDrawable().mutate();
        drawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.monogreen), PorterDuff.Mode.SRC_IN);
        loading.setIndeterminateDrawable(drawable);
        // The layout manager is rebuilt on every load, refreshes included.
        linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The society name is re-read on each load, so a refresh picks up a changed value.
        societyname = preferences.getString(Constants.society_Name, "");
        ApiInterface apiInterface = ApiClient.getApiClient().create(ApiInterface.class);
        complaintsCall = apiInterface.getComplaintsBySociety(societyname);
        complaintsCall.enqueue(new Callback<List<Complaints>>() {
            @Override
            public void onResponse(Call<List<Complaints>> call, Response<List<Complaints>> response) {
                // A response that arrives after the fragment is detached is dropped before any
                // view or resource is touched.
                if (!isAdded()) return;
                if (response.isSuccessful() && response.body() != null) {
                    setUpView(response);
                } else {
                    loading.dismiss();
                    Utility.showToast(getContext(), getString(R.string.no_cmp));
                }

            }

            @Override
            public void onFailure(Call<List<Complaints>> call, Throwable t) {
                loading.dismiss();
                if (!isAdded()) return;
                Toast.makeText(getContext(), t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Builds a fresh adapter over the returned list on each load rather than updating the old one.
     * The toast and the dismissal run after the adapter is attached.
     */
    private void setUpView(Response<List<Complaints>> response) {
        complaintsList = response.body();
        complaintsAdapter = new ComplaintsAdapter(getContext(), complaintsList);
        complaintsAdapter.notifyDataSetChanged();
        recyclerView.setAdapter(complaintsAdapter);
        Utility.showToast(getContext(), Constants.complaints_load);
        loading.dismiss();

    }
}
