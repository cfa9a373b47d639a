/*
 * Lists the complaints raised in the secretary's society. onCreateView runs initView, which
 * resolves the list and the preferences and then calls getComplaintsBySociety. That method shows a
 * progress dialog, sets a vertical layout and sends a request keyed by the stored society name. On
 * success the returned list is kept in a field and wrapped in a ComplaintsAdapter. A
 * pull-to-refresh simply reruns initView.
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
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zenrozo.mobile.app.mysociety.R;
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

public class SecComplaints extends Fragment {
    RecyclerView recyclerView;
    LinearLayoutManager linearLayoutManager;
    /**
     * Holds the most recent request; each load replaces it.
     */
    Call<List<Complaints>> complaintsCall;
    ComplaintsAdapter complaintsAdapter;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Shared with the callbacks, which dismiss whichever dialog this field holds when they run.
     */
    ProgressDialog loading;
    BottomNavigationView bottomNavigationView;
    SharedPreferences preferences;
    String societyname;
    /**
     * The last list that loaded successfully, the same list the adapter displays.
     */
    List<Complaints> complaints;
    public SecComplaints() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_sec_complaints, container, false);
        initView(view);
        swipeRefreshLayout=view.findViewById(R.id.refreshlayoutComplaintsSec);
        swipeRefreshLayout.setOnRefreshListener(()->{
            initView(view);
            // The refresh indicator is cleared after a fixed 1000 ms, independent of the request,
            // which shows progress through its own dialog.
            new Handler().postDelayed(()->{
                if (swipeRefreshLayout.isRefreshing()){
                    swipeRefreshLayout.setRefreshing(false);
                }
            },1000);
        });
        return view;
    }

    /**
     * Runs on creation and on each refresh, re-reading preferences so that a changed society name
     * is used by the next load.
     */
    private void initView(View view) {
        recyclerView=view.findViewById(R.id.complaintsSecretaryRecyclerView);
        preferences=getContext().getSharedPreferences(Constants.sharedPref, Context.MODE_PRIVATE);
        getComplaintsBySociety();

    }

    private void getComplaintsBySociety() {
        // The dialog is cancelable, so the user can close it while the request keeps running in
        // the background.
        loading= ProgressDialog.show(getContext(), "Loading Complaints","Please wait...",true,true);
        // mutate gives this drawable its own state, so the tint does not change other progress
        // bars that use the same resource.
        Drawable mDrawable= new ProgressBar(getContext()).getIndeterminateDrawable().mutate();
        mDrawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.monogreen), PorterDuff.Mode.SRC_IN);
        loading.setIndeterminateDrawable(mDrawable);
        linearLayoutManager=new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        societyname=preferences.getString(Constants.society_Name, "");
        complaintsCall=ApiClient.getApiClient().create(ApiInterface.class)
                .getComplaintsBySociety(societyname);
        complaintsCall.enqueue(new Callback<List<Complaints>>() {
            @Override
            public void onResponse(Call<List<Complaints>> call, Response<List<Complaints>> response) {
                // Skips all UI work, including dismissing the dialog, once the fragment is
                // detached, because getContext would then be null.
                if (!isAdded()) return;
                // Only a 2xx response with a body reaches the adapter; an empty list still counts
                // as success and shows an empty screen.
                if (response.isSuccessful() && response.body()!=null){
                    complaints=response.body();
                    complaintsAdapter=new ComplaintsAdapter(getContext(), complaints);
                    complaintsAdapter.notifyDataSetChanged();
                    recyclerView.setAdapter(complaintsAdapter);
                    Utility.showToast(getContext(), Constants.complaints_load);
                    loading.dismiss();
                }else {
                    loading.dismiss();
                    // Every unsuccessful status and every missing body lands here with the same
                    // message; the status code is not shown.
                    Toast.makeText(getContext(), "No Complaints", Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onFailure(Call<List<Complaints>> call, Throwable t) {
                // Dismissal happens before the isAdded check, so the dialog closes even after
                // detach.
                loading.dismiss();
                if (!isAdded()) return;
                Toast.makeText(getContext(), t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }
}
