/*
 * Loads the society's committee members from the server and lists them vertically in a
 * RecyclerView. The society name stored in shared preferences is sent with the API's getAllUsers
 * request. The call runs asynchronously while a cancelable progress dialog is shown. A successful
 * response with a body installs a new list adapter. An error status, a missing body or a network
 * failure is reported in a long toast instead.
 */
package com.zenrozo.mobile.app.mysociety.secretaryfragments;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class SocietyCommiteeAdmin extends Fragment {
    SharedPreferences preferences;
    ProgressDialog loading;
    RecyclerView recyclerView;
    SocietyCommiteeAdapter societyCommiteeAdapter;
    LinearLayoutManager linearLayoutManager;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_society_commitee_admin,container,false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        preferences = getActivity().getSharedPreferences(Constants.sharedPref, Context.MODE_PRIVATE);
        recyclerView = view.findViewById(R.id.societyCommiteerecyclerView);
        // onCreateView runs on the main thread, where runOnUiThread executes the action at once,
        // so the request starts before the view is returned.
        getActivity().runOnUiThread(() -> {
            getSocietyCommiteeInfo();
        });
    }

    private void getSocietyCommiteeInfo() {
        showProgressDialog();
        linearLayoutManager =new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        // The fixed-size flag tells the RecyclerView that adapter changes never alter its own
        // size.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        String societyname = preferences.getString(Constants.society_Name, "");
        Call<List<PhoneBook>> call = ApiClient.getApiClient()
                .create(ApiInterface.class).getAllUsers(societyname);
        call.enqueue(new Callback<List<PhoneBook>>() {
            @Override
            public void onResponse(Call<List<PhoneBook>> call, Response<List<PhoneBook>> response) {
                // Retrofit delivers this callback on the main thread, possibly after the fragment
                // is detached, when getContext would be null for the toast.
                if (!isAdded()) return;
                // A 2xx status with no body, such as 204, falls to the else branch and shows "No
                // Data :204".
                if (response.isSuccessful() && response.body() != null) {
                    loading.dismiss();
                    setUpView(response.body());
                } else {
                    loading.dismiss();
                    Toast.makeText(getContext(), "No Data :" + response.code(), Toast.LENGTH_LONG).show();

                }
            }

            @Override
            public void onFailure(Call<List<PhoneBook>> call, Throwable t) {
                // Here the dialog is dismissed before the attachment check, whereas onResponse
                // checks first.
                loading.dismiss();
                if (!isAdded()) return;
                Toast.makeText(getContext(), t.getMessage(), Toast.LENGTH_LONG).show();
            }

        });
    }

    private void setUpView(List<PhoneBook> body) {
        // A new adapter is built for each response and installed with setAdapter, which draws the
        // list from the new data.
        societyCommiteeAdapter = new SocietyCommiteeAdapter(getContext(),body);
        societyCommiteeAdapter.notifyDataSetChanged();
        recyclerView.setAdapter(societyCommiteeAdapter);

    }

    private void showProgressDialog() {
        // The final true makes the dialog cancelable with back; cancelling only hides it and
        // leaves the request running.
        loading = ProgressDialog.show(getContext(),
                "Loading Commitee Members", "Please wait...", true, true);
        Drawable drawable = new ProgressBar(getContext()).getIndeterminateDrawable().mutate();
        drawable.setColorFilter(ContextCompat.getColor(getContext(),R.color.monogreen), PorterDuff.Mode.SRC_IN);
        loading.setIndeterminateDrawable(drawable);
    }
}
