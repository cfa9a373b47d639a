/*
 * Shows the accountant the society's notices in a vertical list, fetched from the server by the
 * society name saved in shared preferences. onCreateView inflates the layout, runs initView and
 * wires pull-to-refresh, and each refresh runs initView again. initView finds the views, reads the
 * preferences and calls getNotices, which opens a progress dialog held in loading and enqueues the
 * request. A successful body goes to setUpView, which dismisses that dialog and attaches a fresh
 * adapter; an error or failure dismisses it and shows a toast.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zenrozo.mobile.app.mysociety.R;
import com.zenrozo.mobile.app.mysociety.adapter.NoticeBoardAccAdapter;
import com.zenrozo.mobile.app.mysociety.adapter.NoticeBoardAdapter;
import com.zenrozo.mobile.app.mysociety.adapter.NoticeBoardMemAdapter;
import com.zenrozo.mobile.app.mysociety.api.ApiClient;
import com.zenrozo.mobile.app.mysociety.api.ApiInterface;
import com.zenrozo.mobile.app.mysociety.constants.Constants;
import com.zenrozo.mobile.app.mysociety.model.Notice;
import com.zenrozo.mobile.app.mysociety.utility.Utility;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NoticeBoardAccountant extends Fragment {

    RecyclerView recyclerView;
    List<Notice> noticeArrayList;
    NoticeBoardAdapter noticeBoardAdapter;
    TextView nonotice, society_Name;
    String contnt, societyname;
    EditText content;
    Button sbmitNotice;
    ImageButton closeButtonDialog;
    FloatingActionButton fabs;
    ProgressDialog loading;
    AlertDialog.Builder builder;
    View view;
    SharedPreferences preferences;
    NoticeBoardAccAdapter noticeBoardAccAdapter;
    NoticeBoardMemAdapter noticeBoardMemAdapter;
    LinearLayoutManager linearLayoutManager;
    Call<List<Notice>> noticeListCall;
    ApiInterface apiInterface;
    ApiClient apiClient;
    Call<ResponseBody> uploadNotice;
    SwipeRefreshLayout swipeRefreshLayout;
    private Toolbar toolbar;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notice_board_accountant, container, false);
        initView(view);
        getSwipeDown(view);
        return view;
    }

    /**
     * Each pull reuses the root view from onCreateView and repeats the whole initView path: fresh
     * view lookups, a new dialog and a new request.
     */
    private void getSwipeDown(View view) {

        swipeRefreshLayout = view.findViewById(R.id.noticeRefreshAccountantlayout);

        // Reloads the notices and stops the refresh indicator after a second
        swipeRefreshLayout.setOnRefreshListener(() -> {
            initView(view);
            // The one-second timer runs apart from the request, so the spinner stops after 1000 ms
            // even if the notices are still loading or the call failed.
            new Handler().postDelayed(() -> {
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }, 1000);
        });
    }

    private void initView(View view) {

        fabs = view.findViewById(R.id.fabAccountant);
        nonotice = view.findViewById(R.id.notFragAccountant);
        recyclerView =  view.findViewById(R.id.noticeRecyclerViewAccountant);

        preferences = getActivity().getSharedPreferences(Constants.sharedPref, Context.MODE_PRIVATE);

        // initView runs on the main thread, so runOnUiThread calls getNotices at once instead of
        // queueing it.
        getActivity().runOnUiThread(this::getNotices);


    }


    private void getNotices() {


        // The dialog is indeterminate and cancelable, so the user can back out of it while the
        // request is pending.
        loading = ProgressDialog.show(getContext(), "Loading Notices", "Please wait...", true, true);

        ProgressBar progressBar = new ProgressBar(getContext());
        // mutate gives this drawable its own state, so the green tint does not reach other
        // progress bars; the throwaway ProgressBar only supplies the drawable.
        Drawable drawable = progressBar.getIndeterminateDrawable().mutate();
        drawable.setColorFilter(ContextCompat.getColor(getContext(),
                R.color.monogreen),
                PorterDuff.Mode.SRC_IN);
        loading.setIndeterminateDrawable(drawable);

        linearLayoutManager = new LinearLayoutManager(getContext());

        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        // With no saved society name, the empty default is still sent as the query.
        String name = preferences.getString(Constants.society_Name,"");

        apiInterface=ApiClient.getApiClient().create(ApiInterface.class);
        noticeListCall = apiInterface.getNoticeBySociety(name);

            noticeListCall.enqueue(new Callback<List<Notice>>() {
                @Override
                public void onResponse(Call<List<Notice>> call, Response<List<Notice>> response) {
                    // A reply that arrives after the fragment is detached is dropped before
                    // getContext or any view is touched.
                    if (!isAdded()) return;

                    if (response.isSuccessful() && response.body() != null) {

                        setUpView(response.body());

                    } else {

                        loading.dismiss();

                        // For example, a 404 reply shows "No Data :404".
                        Toast.makeText(getContext(), "No Data :" + response.code(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<List<Notice>> call, Throwable t) {

                    // Dismissed before the isAdded check, so the dialog closes even when the
                    // fragment is detached.
                    loading.dismiss();
                    if (!isAdded()) return;
                    Toast.makeText(getContext(), t.getMessage(), Toast.LENGTH_LONG).show();
                }
            });


        }


    private void setUpView(List<Notice> noticeList) {

        // Closes the dialog getNotices opened, so setUpView depends on getNotices having set
        // loading first.
        loading.dismiss();
        // Hidden for any successful body, an empty list included.
        nonotice.setVisibility(View.GONE);
        // Each load builds a new adapter, so a refresh replaces the whole list instead of updating
        // the old one.
        noticeBoardAccAdapter = new NoticeBoardAccAdapter(getContext(),noticeList);
        noticeBoardAccAdapter.notifyDataSetChanged();
        recyclerView.setAdapter(noticeBoardAccAdapter);

        Utility.showToast(getContext(), Constants.notice_load);


    }




}
