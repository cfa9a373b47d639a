/*
 * Shows the society's committee members, as PhoneBook records, in a vertical list. onCreateView
 * inflates the layout and passes it to initView, which opens the shared preferences, finds the
 * RecyclerView and runs getSocietyCommiteeInfo. That method first shows a progress dialog, then
 * sets up the list and asks the API for all users of the society named in preferences. The
 * Retrofit callback dismisses the dialog and either builds the adapter through setUpView or shows
 * a toast. The loading field links the dialog setup to the callbacks, so showProgressDialog has to
 * run before the request is enqueued.
 */
package com.zenrozo.mobile.app.mysociety.accountant;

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
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrozo.mobile.app.mysociety.R;
import com.zenrozo.mobile.app.mysociety.adapter.SocietyCommiteeAdapter;
import com.zenrozo.mobile.app.mysociety.api.ApiClient;
import com.zenrozo.mobile.app.mysociety.api.ApiInterface;
import com.zenrozo.mobile.app.mysociety.constants.Constants;
import com.zenrozo.mobile.app.mysociety.model.PhoneBook;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SocietyCommiteeFragment extends Fragment {
    RecyclerView recyclerView;
    SocietyCommiteeAdapter societyCommiteeAdapter;
    LinearLayoutManager linearLayoutManager;
    /**
     * Assigned by showProgressDialog and dismissed in every callback branch that gets past the
     * isAdded check, so it must exist before any response can arrive.
     */
    ProgressDialog loading;
    SharedPreferences preferences;

    public SocietyCommiteeFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_society_commitee,container,false);
        // initView also starts the network load, so the request is already in flight when the view
        // is returned.
        initView(v);
        return v;
    }

    private void initView(View v) {
        // getActivity() is non-null here because onCreateView only runs while the fragment is
        // attached.
        preferences = getActivity().getSharedPreferences(Constants.sharedPref, Context.MODE_PRIVATE);
        recyclerView = v.findViewById(R.id.societyCommiteerecyclerViewAcc);
        // onCreateView already runs on the main thread, so runOnUiThread executes the load at once
        // instead of posting it for later.
        getActivity().runOnUiThread(() -> getSocietyCommiteeInfo());
    }

    private void getSocietyCommiteeInfo() {
        showProgressDialog();
        linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Falls back to an empty name when none has been stored, and the request is still sent
        // with that value.
        String societyName = preferences.getString(Constants.society_Name, "");
        ApiInterface apiInterface = ApiClient.getApiClient().create(ApiInterface.class);
        // enqueue sends the request in the background; on Android, Retrofit delivers both
        // callbacks on the main thread, so they may touch views directly.
        apiInterface.getAllUsers(societyName).enqueue(new Callback<List<PhoneBook>>() {
            @Override
            public void onResponse(Call<List<PhoneBook>> call, Response<List<PhoneBook>> response) {
                // The reply can arrive after the user has left this screen; returning early avoids
                // calling getContext() on a detached fragment.
                if (!isAdded()) return;
                if (response.isSuccessful() && response.body() != null) {
                    loading.dismiss();
                    setUpView(response.body());
                } else {
                    loading.dismiss();
                    // Shows the HTTP status, for example "No Data :404"; a successful reply with
                    // no body also lands here, as "No Data :204".
                    Toast.makeText(getContext(), "No Data :"+response.code(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<List<PhoneBook>> call, Throwable t) {
                // Dismissed before the isAdded check, so the dialog closes even when the fragment
                // has already been detached.
                loading.dismiss();
                if (!isAdded()) return;
                Toast.makeText(getContext(), t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

    }

    private void setUpView(List<PhoneBook> body) {
        // A fresh adapter is built over the returned list on each load and replaces any earlier
        // one.
        societyCommiteeAdapter = new SocietyCommiteeAdapter(getContext(), body);
        societyCommiteeAdapter.notifyDataSetChanged();
        recyclerView.setAdapter(societyCommiteeAdapter);
    }

    private void showProgressDialog() {
        // The arguments make the dialog indeterminate and cancelable, so Back can close it while
        // the request keeps running.
        loading = ProgressDialog.show(getContext(), "Loading Commitee Members", "Please wait...", true, true);
        // The spinner drawable comes from a throwaway ProgressBar; mutate() gives it its own
        // state, so the monogreen tint does not spread to other progress bars that share the
        // drawable.
        Drawable d = new ProgressBar(getContext()).getIndeterminateDrawable().mutate();
        d.setColorFilter(ContextCompat.getColor(getContext(), R.color.monogreen),
                PorterDuff.Mode.SRC_IN);
        loading.setIndeterminateDrawable(d);
    }
}
