/*
 * Shows the society phone book as a vertical list: the view is built once, a floor spinner is
 * filled from a string array, and one fetch of all users for the society name kept in shared
 * preferences runs at start and again on each pull-to-refresh. The fetch runs asynchronously
 * through Retrofit, and its callback builds a new PhoneBookAdapter from the response list and
 * whatever floor the spinner last stored in the floors field. Choosing a floor fetches nothing by
 * itself; the choice reaches the list only when the next fetch completes. A progress dialog covers
 * each fetch until the callback dismisses it.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.zenrozo.mobile.app.mysociety.R;
import com.zenrozo.mobile.app.mysociety.adapter.PhoneBookAdapter;
import com.zenrozo.mobile.app.mysociety.api.ApiClient;
import com.zenrozo.mobile.app.mysociety.api.ApiInterface;
import com.zenrozo.mobile.app.mysociety.constants.Constants;
import com.zenrozo.mobile.app.mysociety.model.PhoneBook;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PhoneBookFragment extends Fragment {

    RecyclerView recyclerView;
    PhoneBookAdapter phoneBookAdapter;
    ProgressDialog loading;
    LinearLayoutManager linearLayoutManager;
    FirebaseUser user;
    FirebaseAuth firebaseAuth;
    TextView flat_no, role;
    TextView society_name;

    SharedPreferences preferences;

    SwipeRefreshLayout swipeRefreshLayout;

    ImageView phneICon;
    /**
     * Holds the first character of the spinner's current label, or null until the spinner reports
     * a selection; it is read when a fetch succeeds, not when the fetch starts.
     */
    String floors;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_phone_book, container, false);
        // initView must run first, because it assigns preferences and recyclerView before
        // getDropDownFloors starts the first fetch that uses them.
        initView(view);
        getSwipeDown(view);

        return view;

    }

    /**
     * A pull-to-refresh fetches again, keeping the chosen floor. The spinner is hidden after a
     * fixed 1000 ms whether or not the fetch has finished.
     */
    private void getSwipeDown(View view) {

        swipeRefreshLayout = view.findViewById(R.id.phoneBookMemReflayout);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            getAllUserInfo();

            new Handler().postDelayed(() -> {
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }, 1000);
        });
    }

    /**
     * getAllUserInfo reads the society name from preferences on every fetch, so a refresh picks up
     * a society name saved since the last load.
     */
    private void initView(View view) {

        // This must be assigned before getDropDownFloors runs below, since that call starts a
        // fetch that reads these preferences.
        preferences = getActivity().getSharedPreferences(Constants.sharedPref, Context.MODE_PRIVATE);

        recyclerView = view.findViewById(R.id.phoneBookRecyclerView);

        firebaseAuth = FirebaseAuth.getInstance();
        user = firebaseAuth.getCurrentUser();


        getDropDownFloors(view);
    }


    private void getDropDownFloors(View view) {

        String[] floorItems = getResources().getStringArray(R.array.floors);
        // The same simple item layout serves as both the closed spinner view and each dropdown
        // row.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.support_simple_spinner_dropdown_item, floorItems);

        adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        Spinner spinner = view.findViewById(R.id.floor);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // keeps only the first character of the selected floor label
                floors = parent.getItemAtPosition(position).toString().split("")[0];


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        spinner.setAdapter(adapter);

        // Starts the first load once the spinner has its items; the floors value goes to the
        // adapter only when this response arrives.
        getAllUserInfo();

    }

    private String getFloor(String floor) {


        return floor;
    }

    private void getAllUserInfo() {


        // The dialog is indeterminate and cancelable, so Back can close it early; the callbacks
        // dismiss it either way.
        loading = ProgressDialog.show(getContext(), "Loading Phonebook", "Please wait...", true, true);

        // mutate() gives this drawable its own state, so the green tint does not spread to other
        // progress bars that share the same drawable.
        Drawable progressDrawable = new ProgressBar(getContext()).getIndeterminateDrawable().mutate();
        progressDrawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.monogreen),
                PorterDuff.Mode.SRC_IN);
        loading.setIndeterminateDrawable(progressDrawable);

        // This runs on every fetch, so each refresh attaches a new vertical layout manager to the
        // list.
        linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);


        // If no society name has been saved, the request is still sent with an empty string.
        String societyName = preferences.getString(Constants.society_Name, "");


        ApiInterface apiInterface = ApiClient.getApiClient().create(ApiInterface.class);
        apiInterface.getAllUsers(societyName).enqueue(new Callback<List<PhoneBook>>() {
            @Override
            public void onResponse(Call<List<PhoneBook>> call, Response<List<PhoneBook>> response) {

                // Only a 2xx response with a parsed body fills the list; each success replaces the
                // adapter instead of updating the old one.
                if (response.isSuccessful() && response.body() != null) {

                    loading.dismiss();
                    phoneBookAdapter = new PhoneBookAdapter(getContext(), floors, response.body());
                    phoneBookAdapter.notifyDataSetChanged();
                    recyclerView.setAdapter(phoneBookAdapter);


                } else {

                    // The dialog is dismissed before the isAdded check, so it closes even after
                    // the fragment has been detached; only the toast needs an attached context,
                    // and it shows the HTTP status, for example "No Data :404".
                    loading.dismiss();
                    if (!isAdded()) return;
                    Toast.makeText(getContext(), "No Data :" + response.code(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<List<PhoneBook>> call, Throwable t) {

                // Reached on a network or conversion error; the dialog is closed first, then the
                // throwable's message is shown if the fragment is still attached.
                loading.dismiss();
                if (!isAdded()) return;
                Toast.makeText(getContext(), t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

    }
}
